/*
 * Holds the app's fixed values: a server base address that a system property can override, page
 * addresses built from it, and integer codes for SMS purposes, selection lists, order,
 * down-payment, installment and bill states, and order actions. Two static helpers build request
 * addresses from caller values. All fields are computed once, when the class is first loaded.
 */
package cn.alvirex.fenqi.constants;

public class Constants {

    /**
     * Read once at class load, so the property must be set before anything touches this class;
     * otherwise the default stays for the whole run. The value must end with a slash because the
     * paths below are appended directly, e.g. base plus "about/protocol_show".
     */
    public static final String HTTP_BASE_URL = System.getProperty("fenqi.base_url", "https://api.lending-app.example/");
    public static final String HTTP_BASE_URL_NO_S = "http://api.lending-app.example/";
    public static final String HTTP_BASE_TEST_URL = "https://api.lending-app.example/";

    /**
     * These page addresses are fixed during class initialisation, so they follow whatever
     * HTTP_BASE_URL held at that moment and do not change later.
     */
    public static final String URL_REGISTER_PROTOCOL = HTTP_BASE_URL + "about/protocol_show";
    public static final String URL_IPAY_PROTOCOL = HTTP_BASE_URL + "about/fentenix";
    /**
     * Ends at "token=" so the caller appends the token value directly; on its own the address is
     * incomplete.
     */
    public static final String URL_FENQI_PROTOCOL = HTTP_BASE_URL + "about/installment_agreement?token=";
    public static final String URL_OPERATOR_PROTOCOL = HTTP_BASE_URL + "about/operator_protocol";

    //短信验证码发送间隔
    public static final int SMS_TIME = 60;

    /**
     * SMS purpose codes run 0 to 3, one per flow that requests a code.
     */
    public static final int TYPE_SMS_REGISTER = 0;
    public static final int TYPE_SMS_FIND_PASSWORD = 1;
    public static final int TYPE_SMS_MODIFY_PHONE = 2;
    public static final int TYPE_SMS_RETRY = 3;

    /**
     * Lower and upper bounds for password length, meant to be checked as a pair.
     */
    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 16;

    public static final int VIEW_PAGER_MAX_INDEX = 100000;

    //选择（职业、职位、房型）
    public static final int SELECT_TYPE_OCCUPATIONS = 1;
    /**
     * Together with occupations (1), the selection codes run 1 to 11 with no gaps or repeats, so
     * each value picks exactly one list.
     */
    public static final int SELECT_TYPE_POSITIONS = 2;
    public static final int SELECT_TYPE_HOUSE_TYPES = 3;
    public static final int SELECT_TYPE_WORKING_DEGREES = 4;
    public static final int SELECT_TYPE_STUDYING_DEGREES = 5;
    public static final int SELECT_TYPE_STUDYING_TIMES = 6;
    public static final int SELECT_TYPE_ENROLLMENT = 7;
    public static final int SELECT_TYPE_GRADUATION = 8;
    public static final int SELECT_TYPE_PERIOD_NUMBERS = 9;
    public static final int SELECT_TYPE_CITY = 10;
    public static final int SELECT_TYPE_CONTACT_RELATIONS = 11;

    /**
     * Order state codes are not listed in numeric order and 5 is absent, so code that switches on
     * them should use these names rather than a numeric range.
     */
    public static final int TYPE_ORDER_CLOSE = 4;   //交易关闭
    public static final int TYPE_ORDER_NO_PAY = 0;  //待付款
    public static final int TYPE_ORDER_PAY = 1;     //已付款
    public static final int TYPE_ORDER_USED = 2;    //已使用
    public static final int TYPE_ORDER_OUT_DATE = 3;
    public static final int TYPE_ORDER_REFUND = 6;
    public static final int TYPE_ORDER_HAD_REFUND = 7;

    //首付状态
    public static final int DOWN_PAYMENT_STATUS_NO_PAY = 0;
    /**
     * 0 means the down payment is unpaid; 1 and 2 tell the payment channels apart.
     */
    public static final int DOWN_PAYMENT_STATUS_ONLINE = 1;
    public static final int DOWN_PAYMENT_STATUS_SHOP = 2;

    /**
     * Two scales share this prefix: 0 to 4 for application and loan progress, then 0 to 3 for
     * repayment. The values overlap (0 is both APPLYING and NORMAL_NO_PAY), so a code only has
     * meaning alongside the field it came from.
     */
    public static final int INSTALLMENT_STATUS_APPLYING = 0;
    public static final int INSTALLMENT_STATUS_APPLY_SUCCESS = 1;
    public static final int INSTALLMENT_STATUS_APPLY_FAIL = 2;
    public static final int INSTALLMENT_STATUS_LOANING = 3;
    public static final int INSTALLMENT_STATUS_LOAN_SUCCESS = 4;
    public static final int INSTALLMENT_STATUS_NORMAL_NO_PAY = 0;
    public static final int INSTALLMENT_STATUS_TIME_OUT_NO_PAY = 1;
    public static final int INSTALLMENT_STATUS_CURRENT_PAY = 2;
    public static final int INSTALLMENT_STATUS_AHEAD_FINISH_PAY = 3;

    //账单状态 1正常未还款  2超时未还款 3当前账单 4提前完成还款 5正常完成还款
    public static final int BILLS_STATUS_NORMAL_NO_PAY = 1;
    /**
     * Bill codes start at 1 while the matching installment repayment codes start at 0, e.g.
     * overdue is 2 here but 1 above, so the two sets cannot be compared directly.
     */
    public static final int BILLS_STATUS_TIME_OUT_NO_PAY = 2;
    public static final int BILLS_STATUS_CURRENT_PAY = 3;
    public static final int BILLS_STATUS_AHEAD_FINISH_PAY = 4;
    public static final int BILLS_STATUS_NORMAL_FINISH_PAY = 5;

    //订单操作   0付款  1申请退款  2取消退款  3删除订单 4取消订单
    public static final int ORDER_OPERATE_PAY = 0;
    public static final int ORDER_OPERATE_REQUIRE_REFUND = 1;
    public static final int ORDER_OPERATE_CANCEL_REFUND = 2;
    public static final int ORDER_OPERATE_DELETE = 3;
    public static final int ORDER_OPERATE_CANCEL = 4;

    /**
     * Splices the id between fixed segments, e.g. id "42" gives base + "products/42/express"; a
     * null id becomes the text "null" through string concatenation.
     */
    public static String getUrlProductDetail(String productId) {
        return HTTP_BASE_URL + "products/" + productId + "/express";
    }

    /**
     * Appends the four values as query parameters in this order with no escaping, so they must
     * already be safe in a URL; e.g. bankId 3 ends the address with "&bank_id=3".
     */
    public static String getUrlBindBank(String phone, String cardNumber, String uid, int bankId) {
        return HTTP_BASE_URL + "credits/zhongjin?card_mobile="
                + phone + "&card_number=" + cardNumber + "&uid=" + uid + "&bank_id=" + bankId;
    }
}
