/*
 * Builds Volley requests for the server but does not send them; the caller adds each one to a
 * RequestQueue. Each public method maps its arguments to named parameters and passes them to get,
 * post or MultipartRequest. Parameters are given as alternating name and value varargs, which
 * toMap turns into strings. Any pair whose value is null is dropped, so an optional field can be
 * passed as null. The listener and error listener are passed through unchanged.
 */
package cn.alvirex.fenqi.http.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import cn.alvirex.fenqi.constants.Constants;

/**
 * 服务器接口。每个方法返回一个请求，由调用者加入队列：读取用 GET（参数在查询串中），修改用 POST（表单字段），
 * apply 用 multipart/form-data 上传两张图片。所有路径都在 getBaseUrl() 之下。
 */
public class HttpApi {

    private static HttpApi instance;

    /**
     * Synchronized, so two threads that call it first at the same moment cannot create two
     * instances. Later calls return the same object.
     */
    public static synchronized HttpApi getInstance() {
        if (instance == null) {
            instance = new HttpApi();
        }
        return instance;
    }

    /**
     * Relative paths below are appended to this value directly, so it has to end with a slash for
     * a path like "home" to form a valid URL.
     */
    public String getBaseUrl() {
        return Constants.HTTP_BASE_URL;
    }

    /**
     * GET baseUrl+path (or path itself when it is a full URL) with the key/value pairs as query
     * parameters; null values are left out.
     */
    private Request<String> get(String path, Response.Listener<String> l, Response.ErrorListener e, Object... kv) {
        // A path that already begins with "http" is used whole, which lets productPopListRequest
        // pass a complete link. Any other path is made relative to the base URL.
        StringBuilder url = new StringBuilder(path.startsWith("http") ? path : getBaseUrl() + path);
        Map<String, String> params = toMap(kv);
        // If the path already has a query string, the first added parameter joins it with '&'
        // instead of a second '?'. For example, "a?x=1" with page 2 gives "a?x=1&page=2".
        char sep = url.indexOf("?") < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> p : params.entrySet()) {
                // Only values are URL-encoded in UTF-8, so "a b" becomes "a+b"; names are appended
                // as written. Parameter order follows the HashMap and is not fixed, so homeRequest
                // could produce "home?lat=30.2&token=t1&city_id=5&lng=120.1".
                url.append(sep).append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException ex) {
            // The Java platform always supports UTF-8, so this branch is not expected to run.
            // Wrapping the exception as unchecked means callers need no throws clause.
            throw new IllegalStateException(ex);
        }
        StringRequest request = new StringRequest(Request.Method.GET, url.toString(), l, e);
        // With Volley's response cache off, each GET reaches the server instead of being answered
        // from a stored response.
        request.setShouldCache(false);
        return request;
    }

    /** POST baseUrl+path with the key/value pairs as form fields; null values are left out. */
    private Request<String> post(String path, Response.Listener<String> l, Response.ErrorListener e, Object... kv) {
        // The map is built once and captured as final so the anonymous request can return it.
        // StringRequest encodes whatever getParams returns as a URL-encoded form body.
        final Map<String, String> params = toMap(kv);
        return new StringRequest(Request.Method.POST, getBaseUrl() + path, l, e) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
    }

    /**
     * Reads kv as name, value, name, value. The i + 1 bound ignores a trailing name that has no
     * value. A null value drops its pair, and other values go through String.valueOf, so ("page",
     * 2, "full_time", true, "code", null) gives {page=2, full_time=true}. A name that is not a
     * String throws ClassCastException, and a repeated name keeps its last value.
     */
    private static Map<String, String> toMap(Object... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
        return map;
    }

    /** A POST whose body is multipart/form-data: the text fields, then each file under its name. */
    private static class MultipartRequest extends StringRequest {
        /**
         * Static, so the boundary is computed once when the class loads and shared by all
         * multipart requests. It must not appear inside any field value or file content.
         */
        private static final String BOUNDARY = "----fenqi" + System.currentTimeMillis();
        private final Map<String, String> fields;
        private final Map<String, File> files;

        MultipartRequest(String url, Map<String, String> fields, Map<String, File> files,
                         Response.Listener<String> l, Response.ErrorListener e) {
            super(Request.Method.POST, url, l, e);
            this.fields = fields;
            this.files = files;
        }

        @Override
        public String getBodyContentType() {
            // The header names the same boundary that getBody writes between parts, which is how
            // the receiver splits the body.
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // The whole body, file contents included, is built in memory before it is returned.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                for (Map.Entry<String, String> f : fields.entrySet()) {
                    // Each text part is "--" plus the boundary, a Content-Disposition line naming
                    // the field, a blank line, then the value and CRLF, all encoded as UTF-8. Text
                    // fields are written before any file.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                            + "\"\r\n\r\n" + f.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> f : files.entrySet()) {
                    // A file part's header adds the file's own name and a generic binary content
                    // type. The header is written before the file bytes are copied.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                            + "\"; filename=\"" + f.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(f.getValue());
                    try {
                        byte[] buf = new byte[8192];
                        // Copies until read returns -1 at end of file, writing only the n bytes
                        // actually filled on each pass.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        // Closing in finally releases the file handle even when reading fails
                        // partway through.
                        in.close();
                    }
                    // CRLF ends the file data before the next boundary line.
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The final delimiter is the boundary followed by "--", which closes the multipart
                // body.
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            } catch (IOException ex) {
                // A read or encoding failure is rethrown as the one checked type getBody may
                // throw, and keeps the cause's message.
                throw new AuthFailureError("multipart body: " + ex.getMessage());
            }
            return out.toByteArray();
        }
    }

    // ---- 系统 ----

    public Request<String> checkUpdate(String versionCode, Response.Listener<String> l, Response.ErrorListener e) {
        return get("about/update", l, e, "version_code", versionCode);
    }

    public Request<String> requestNotice(Response.Listener<String> l, Response.ErrorListener e) {
        return get("about/notice", l, e);
    }

    public Request<String> register_push(String deviceToken, Response.Listener<String> l, Response.ErrorListener e) {
        return post("push/register", l, e, "device_token", deviceToken);
    }

    /**
     * Uses the same path as register_push, with the login token added as a second field.
     */
    public Request<String> register_push_account(String token, String deviceToken, Response.Listener<String> l, Response.ErrorListener e) {
        return post("push/register", l, e, "token", token, "device_token", deviceToken);
    }

    /**
     * cityId is an int, so it is always sent. The String arguments are sent only when they are not
     * null.
     */
    public Request<String> homeRequest(String token, String lng, String lat, int cityId, Response.Listener<String> l, Response.ErrorListener e) {
        return get("home", l, e, "token", token, "lng", lng, "lat", lat, "city_id", cityId);
    }

    // ---- 验证码 ----

    public Request<String> imageCode(Response.Listener<String> l, Response.ErrorListener e) {
        return get("verify/image_code", l, e);
    }

    public Request<String> requestPhoneSMS(String phone, int type, Response.Listener<String> l, Response.ErrorListener e) {
        return post("verify/sms", l, e, "phone", phone, "type", type);
    }

    /**
     * Posts to the same path as the shorter overload and adds the code fields. With null code and
     * vcode, it produces the same request as the shorter form.
     */
    public Request<String> requestPhoneSMS(String phone, int type, String code, String vcode, Response.Listener<String> l, Response.ErrorListener e) {
        return post("verify/sms", l, e, "phone", phone, "type", type, "code", code, "vcode", vcode);
    }

    public Request<String> verifyPhone(String phone, String code, Response.Listener<String> l, Response.ErrorListener e) {
        return post("verify/phone", l, e, "phone", phone, "code", code);
    }

    // ---- 用户 ----

    public Request<String> login(String phone, String password, String code, String vcode, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/login", l, e, "phone", phone, "password", password, "code", code, "vcode", vcode);
    }

    public Request<String> register(String phone, String inviteCode, String password, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/register", l, e, "phone", phone, "invite_code", inviteCode, "password", password);
    }

    public Request<String> resetPassword(String phone, String password, String code, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/reset_password", l, e, "phone", phone, "password", password, "code", code);
    }

    public Request<String> logout(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/logout", l, e, "token", token);
    }

    public Request<String> verifyPassword(String token, String password, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/verify_password", l, e, "token", token, "password", password);
    }

    public Request<String> modifyPassword(String token, String oldPassword, String newPassword, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/password", l, e, "token", token, "old_password", oldPassword, "new_password", newPassword);
    }

    /**
     * The phone-change steps post to first, second, third and fourth under users/phone. Each step
     * is a separate request, and the caller decides when each one is sent.
     */
    public Request<String> modifyPhonefirst(String token, String phone, String code, String vcode, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/phone/first", l, e, "token", token, "phone", phone, "code", code, "vcode", vcode);
    }

    public Request<String> modifyPhoneSecond(String token, String code, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/phone/second", l, e, "token", token, "code", code);
    }

    public Request<String> modifyPhonethird(String token, String phone, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/phone/third", l, e, "token", token, "phone", phone);
    }

    public Request<String> modifyPhonefourth(String token, String phone, String code, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/phone/fourth", l, e, "token", token, "phone", phone, "code", code);
    }

    public Request<String> user_info(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return get("users/info", l, e, "token", token);
    }

    public Request<String> modifyNickname(String token, String nickname, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/nickname", l, e, "token", token, "nickname", nickname);
    }

    public Request<String> requestInvite(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return get("users/invite", l, e, "token", token);
    }

    public Request<String> submitInviteCode(String token, String inviteCode, Response.Listener<String> l, Response.ErrorListener e) {
        return post("users/invite", l, e, "token", token, "invite_code", inviteCode);
    }

    public Request<String> requestAccumulate(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return get("users/accumulate", l, e, "token", token);
    }

    // ---- 消息 ----

    public Request<String> requestMessageList(String token, int page, Response.Listener<String> l, Response.ErrorListener e) {
        return get("messages", l, e, "token", token, "page", page);
    }

    public Request<String> requestMessage(String token, String id, Response.Listener<String> l, Response.ErrorListener e) {
        // The id is placed into the path as given, without URL encoding. The same holds for the
        // other id-based paths below.
        return get("messages/" + id, l, e, "token", token);
    }

    public Request<String> readMessage(String token, String id, Response.Listener<String> l, Response.ErrorListener e) {
        return post("messages/" + id + "/read", l, e, "token", token);
    }

    public Request<String> deleteMessage(String token, String id, Response.Listener<String> l, Response.ErrorListener e) {
        return post("messages/" + id + "/delete", l, e, "token", token);
    }

    // ---- 收货地址、地区 ----

    public Request<String> requestAddressList(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return get("addresses", l, e, "token", token);
    }

    public Request<String> createAddress(String token, String name, String phone, String detail, int regionId, Response.Listener<String> l, Response.ErrorListener e) {
        return post("addresses", l, e, "token", token, "name", name, "mobile", phone, "address", detail, "district_id", regionId);
    }

    public Request<String> updateAddress(String id, String token, String name, String phone, int regionId, String detail, Response.Listener<String> l, Response.ErrorListener e) {
        // Sends the same fields as createAddress, with the address id in the path. Note that
        // regionId comes before detail here, the reverse of createAddress's argument order.
        return post("addresses/" + id, l, e, "token", token, "name", name, "mobile", phone, "district_id", regionId, "address", detail);
    }

    public Request<String> defaultAddress(String id, String token, Response.Listener<String> l, Response.ErrorListener e) {
        return post("addresses/" + id + "/default", l, e, "token", token);
    }

    public Request<String> deleteAddress(String id, String token, Response.Listener<String> l, Response.ErrorListener e) {
        return post("addresses/" + id + "/delete", l, e, "token", token);
    }

    public Request<String> requestProvinceList(Response.Listener<String> l, Response.ErrorListener e) {
        return get("regions/provinces", l, e);
    }

    public Request<String> requestCountyList(int cityId, Response.Listener<String> l, Response.ErrorListener e) {
        return get("regions/counties", l, e, "city_id", cityId);
    }

    // ---- 商品 ----

    public Request<String> productListRequest(String page, String cityId, String categoryId, int sort, Response.Listener<String> l, Response.ErrorListener e) {
        // page, cityId and categoryId are Strings and are left out when null, while sort is an int
        // and is always sent.
        return get("products", l, e, "page", page, "city_id", cityId, "category_id", categoryId, "sort", sort);
    }

    /** url is the popular entry's link as the home data gives it. */
    public Request<String> productPopListRequest(String url, Response.Listener<String> l, Response.ErrorListener e) {
        return get(url, l, e);
    }

    public Request<String> productDetailRequest(String id, Response.Listener<String> l, Response.ErrorListener e) {
        return get("products/" + id, l, e);
    }

    public Request<String> requestProductCoupons(String token, String productId, Response.Listener<String> l, Response.ErrorListener e) {
        return get("products/" + productId + "/coupons", l, e, "token", token);
    }

    public Request<String> requestHospitalList(String keyWord, Response.Listener<String> l, Response.ErrorListener e) {
        return get("hospitals", l, e, "key_word", keyWord);
    }

    // ---- 订单 ----

    public Request<String> createOrder(String token, String productId, String couponId, String mobile, Response.Listener<String> l, Response.ErrorListener e) {
        // couponId may be null, in which case no coupon_id field is sent.
        return post("orders", l, e, "token", token, "product_id", productId, "coupon_id", couponId, "mobile", mobile);
    }

    public Request<String> requestOrderList(String token, int page, Response.Listener<String> l, Response.ErrorListener e) {
        return get("orders", l, e, "token", token, "page", page);
    }

    public Request<String> requestOrder(String token, String orderId, Response.Listener<String> l, Response.ErrorListener e) {
        return get("orders/" + orderId, l, e, "token", token);
    }

    public Request<String> payOrder(String token, String orderId, Response.Listener<String> l, Response.ErrorListener e) {
        return post("orders/" + orderId + "/pay", l, e, "token", token);
    }

    public Request<String> cancelOrder(String token, String orderId, Response.Listener<String> l, Response.ErrorListener e) {
        return post("orders/" + orderId + "/cancel", l, e, "token", token);
    }

    public Request<String> deleteOrder(String token, String orderId, Response.Listener<String> l, Response.ErrorListener e) {
        return post("orders/" + orderId + "/delete", l, e, "token", token);
    }

    public Request<String> refundOrder(String token, String orderId, String reasonId, Response.Listener<String> l, Response.ErrorListener e) {
        return post("orders/" + orderId + "/refund", l, e, "token", token, "reason_id", reasonId);
    }

    public Request<String> cancelRefund(String token, String orderId, Response.Listener<String> l, Response.ErrorListener e) {
        return post("orders/" + orderId + "/cancel_refund", l, e, "token", token);
    }

    public Request<String> requestRefundReasons(Response.Listener<String> l, Response.ErrorListener e) {
        return get("orders/refund_reasons", l, e);
    }

    // ---- 优惠券 ----

    public Request<String> requestCouponList(String token, int page, Response.Listener<String> l, Response.ErrorListener e) {
        return get("coupons", l, e, "token", token, "page", page);
    }

    public Request<String> exchangeCoupon(String token, String code, Response.Listener<String> l, Response.ErrorListener e) {
        return post("coupons/exchange", l, e, "token", token, "code", code);
    }

    // ---- 信用认证 ----

    public Request<String> requestOptionsList(Response.Listener<String> l, Response.ErrorListener e) {
        return get("credits/options", l, e);
    }

    public Request<String> creditPage(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return get("credits", l, e, "token", token);
    }

    public Request<String> myCredit(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return get("credits/mine", l, e, "token", token);
    }

    public Request<String> creditPersonInfo(String token, String name, String idcardNumber, String mail, int districtId, String address, Response.Listener<String> l, Response.ErrorListener e) {
        return post("credits/person", l, e, "token", token, "name", name, "idcard_number", idcardNumber, "mail", mail,
                "district_id", districtId, "address", address);
    }

    public Request<String> creditWorkInfo(String token, int occupation, int position, String companyName, String companyTelephone, int companyDistrictId,
                                          String companyAddress, int houseType, int educationalDegree, Response.Listener<String> l, Response.ErrorListener e) {
        // Every int argument is always sent. Only the String fields can be left out by passing
        // null.
        return post("credits/work", l, e, "token", token, "occupation", occupation, "position", position, "company_name", companyName,
                "company_telephone", companyTelephone, "company_district_id", companyDistrictId, "company_address", companyAddress,
                "house_type", houseType, "educational_degree", educationalDegree);
    }

    public Request<String> creditEducationInfo(String token, String universityName, String college, String major, int educationalDegree, int enrollmentYear,
                                               String studentId, boolean fullTime, int graduationYear, int studyingTime, Response.Listener<String> l, Response.ErrorListener e) {
        // fullTime goes through String.valueOf, so it is sent as "true" or "false".
        return post("credits/education", l, e, "token", token, "university_name", universityName, "college", college, "major", major,
                "educational_degree", educationalDegree, "enrollment_year", enrollmentYear, "student_id", studentId,
                "full_time", fullTime, "graduation_year", graduationYear, "studying_time", studyingTime);
    }

    public Request<String> requestBankList(Response.Listener<String> l, Response.ErrorListener e) {
        return get("credits/banks", l, e);
    }

    public Request<String> creditBankCardInfo(String token, String cardOwner, String cardNumber, int bankId, String depositBank, String cardMobile, Response.Listener<String> l, Response.ErrorListener e) {
        return post("credits/bank_card", l, e, "token", token, "card_owner", cardOwner, "card_number", cardNumber, "bank_id", bankId,
                "deposit_bank", depositBank, "card_mobile", cardMobile);
    }

    public Request<String> creditContactsInfo(String token, String name, String mobile, int relation, Response.Listener<String> l, Response.ErrorListener e) {
        // The form names carry a contact_ prefix that the method's parameter names lack.
        return post("credits/contacts", l, e, "token", token, "contact_name", name, "contact_mobile", mobile, "contact_relation", relation);
    }

    public Request<String> mobileService(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return get("credits/mobile_service", l, e, "token", token);
    }

    public Request<String> submitMobileService(String token, String password, String code, Response.Listener<String> l, Response.ErrorListener e) {
        return post("credits/mobile_service", l, e, "token", token, "password", password, "code", code);
    }

    public Request<String> mobileServiceSMS(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return post("credits/mobile_service/sms", l, e, "token", token);
    }

    public Request<String> reSetServicePassword(String token, String password, String code, Response.Listener<String> l, Response.ErrorListener e) {
        return post("credits/mobile_service/password", l, e, "token", token, "password", password, "code", code);
    }

    // ---- 分期申请 ----

    public Request<String> apply(String token, String counselorNumber, String hospitalId, String projectName, String money, String periodId,
                                 File planPhoto, File shopPhoto, Response.Listener<String> l, Response.ErrorListener e) {
        // The HashMap sets no order between the two file parts. Both are written after all text
        // fields.
        Map<String, File> files = new HashMap<>();
        files.put("plan_photo", planPhoto);
        files.put("shop_photo", shopPhoto);
        // The URL is built from getBaseUrl directly, so unlike get, this path cannot be a full
        // link. toMap drops null text fields here as it does elsewhere.
        return new MultipartRequest(getBaseUrl() + "installments/apply", toMap("token", token, "counselor_number", counselorNumber,
                "hospital_id", hospitalId, "project_name", projectName, "money", money, "period_id", periodId), files, l, e);
    }

    public Request<String> requestInstallment(String token, String id, Response.Listener<String> l, Response.ErrorListener e) {
        return get("installments/" + id, l, e, "token", token);
    }

    public Request<String> selectPeriodPlan(String token, String id, String planId, Response.Listener<String> l, Response.ErrorListener e) {
        return post("installments/" + id + "/plan", l, e, "token", token, "plan_id", planId);
    }

    /** Creates the trade that pays an approved installment's down payment (answer: TradeModel). */
    public Request<String> downpaymentTrade(String token, String id, Response.Listener<String> l, Response.ErrorListener e) {
        // The installment id goes into the path and only the token is posted. The answer's shape
        // is given in the comment above.
        return post("installments/" + id + "/trade", l, e, "token", token);
    }

    // ---- 账单与快捷还款 ----

    public Request<String> requestBills(String token, Response.Listener<String> l, Response.ErrorListener e) {
        return get("bills", l, e, "token", token);
    }

    /** Creates the trade that repays one bill (answer: TradeModel). */
    public Request<String> billTrade(String token, String billId, Response.Listener<String> l, Response.ErrorListener e) {
        // Works like downpaymentTrade, but for a single bill id.
        return post("bills/" + billId + "/trade", l, e, "token", token);
    }

    public Request<String> fastPayCode(String token, String tradeId, String protocolId, Response.Listener<String> l, Response.ErrorListener e) {
        // fastPayCode and fastPaySubmitCode take the same trade id and protocol id. The first
        // posts to the trade's sms path, and the second adds the received code and posts to its
        // pay path.
        return post("trades/" + tradeId + "/sms", l, e, "token", token, "protocol_id", protocolId);
    }

    public Request<String> fastPaySubmitCode(String token, String tradeId, String protocolId, String code, Response.Listener<String> l, Response.ErrorListener e) {
        return post("trades/" + tradeId + "/pay", l, e, "token", token, "protocol_id", protocolId, "code", code);
    }
}
