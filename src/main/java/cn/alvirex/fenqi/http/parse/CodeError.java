/*
 * Maps numeric server error codes to user-facing Chinese messages and shows them as short toasts.
 * The two-argument form picks a fixed message for each known code and falls back to a generic
 * retry message. The three-argument form shows only a message the caller supplies, and only for
 * code 530. Both show the toast at once, so they need a Context and a thread on which Toast can
 * run.
 */
package cn.alvirex.fenqi.http.parse;

import android.content.Context;
import android.widget.Toast;

public class CodeError {

    /**
     * Codes 512 to 531 skip 527, and the save and fast-pay failures sit apart at 1001 and 1003.
     */
    public static final int SMS_CODE_ERROR = 512;
    public static final int VERIFY_CODE_ERROR = 513;
    public static final int VERIFY_CODE_EMPTY = 514;
    public static final int USER_ERROR = 515;
    public static final int PHONE_NUMBER_ERROR = 516;
    public static final int PHONE_HAD_ERROR = 517;
    public static final int NO_PHONE_ERROR = 518;
    public static final int MESSGE_NOT_EXIST = 519;
    public static final int ADDRESS_NOT_EXIST = 520;
    public static final int USER_NOT_EXIST = 521;
    public static final int PASSWORD_ERROR = 522;
    public static final int PHONE_ERROR = 523;
    public static final int EXCHANGE_CODE_ERROR = 524;
    public static final int EXCHANGE_CODE_HAD_USED = 525;
    public static final int ORDER_NOT_EXIST = 526;
    public static final int CHANGE_SAME_PHONE_NUMBER = 528;
    public static final int CHANGE_EXIST_PHONE_NUMBER = 529;
    /**
     * Has no case in the two-argument method, so it gets its own text only through the
     * three-argument overload.
     */
    public static final int PHONE_SERVICE_CODE_ERROR = 530;
    public static final int PHONE_SERVICE_SMS_ERROR = 531;
    public static final int SAVE_ERROR = 1001;
    public static final int FAST_PAY_FAIL = 1003;

    /**
     * The message starts as a generic "data error, try again later" text, and each matched case
     * replaces it. Any code without a case, e.g. 530 or 999, keeps that fallback, so this method
     * shows a toast for every code.
     */
    public static void errorToast(Context c, int code) {
        String msg = "数据获取异常，请稍后再试";
        switch (code) {
            case SMS_CODE_ERROR:
                msg = "亲爱的，短信验证码输入错误啦，请重新输入一下下";
                break;
            // An empty image code and a wrong one fall through to the same message.
            case VERIFY_CODE_EMPTY:
            case VERIFY_CODE_ERROR:
                msg = "亲爱的，图片验证码错误啦，请返回重新输入吧";
                break;
            case USER_ERROR:
                msg = "亲爱的，您输入的帐号密码不匹配哦";
                break;
            case PHONE_NUMBER_ERROR:
                msg = "亲爱的，请输入11位有效手机号码好么";
                break;
            case PHONE_HAD_ERROR:
                msg = "亲爱的，手机号已注册了哟";
                break;
            case NO_PHONE_ERROR:
                msg = "亲爱的，手机号不存在哦，请重新输入一下下";
                break;
            case MESSGE_NOT_EXIST:
                msg = "这条消息不存在了呢";
                break;
            case ADDRESS_NOT_EXIST:
                msg = "亲爱的，收货地址不存在呢";
                break;
            case USER_NOT_EXIST:
                msg = "亲爱的，这个用户不存在";
                break;
            case PASSWORD_ERROR:
                msg = "亲爱的，密码错误，在重新试试吧";
                break;
            case PHONE_ERROR:
                msg = "亲爱的，原手机号错误了";
                break;
            case EXCHANGE_CODE_ERROR:
                msg = "亲爱的，兑换码错误了";
                break;
            case EXCHANGE_CODE_HAD_USED:
                msg = "亲爱的，兑换码已经使用了";
                break;
            case ORDER_NOT_EXIST:
                msg = "亲爱的，这个订单不存在";
                break;
            case CHANGE_SAME_PHONE_NUMBER:
                msg = "亲爱的，更改的手机号码与原手机号码相同";
                break;
            case CHANGE_EXIST_PHONE_NUMBER:
                msg = "亲爱的，更改的手机号码已经存在了";
                break;
            case PHONE_SERVICE_SMS_ERROR:
                msg = "请输入动态验证码";
                break;
            case SAVE_ERROR:
                msg = "保存失败，请稍后重试";
                break;
            case FAST_PAY_FAIL:
                msg = "支付失败了呢,不如重试一下";
                break;
        }
        // Toast.makeText needs a thread with a Looper; called from a background thread without
        // one, it throws.
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows msg as given only when code is PHONE_SERVICE_CODE_ERROR. Every other code does
     * nothing, including the ones the other overload handles, so callers with those codes must use
     * the two-argument form.
     */
    public static void errorToast(Context c, int code, String msg) {
        switch (code) {
            case PHONE_SERVICE_CODE_ERROR:
                Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
