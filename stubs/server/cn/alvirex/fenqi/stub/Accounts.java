// Part of the backend's stand-in (not the real service): codes, users, messages, addresses, push tokens, coupons, invites and points.
package cn.alvirex.fenqi.stub;

import static cn.alvirex.fenqi.stub.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Routes of the account area. */
class Accounts {

    /** Failed logins of a phone after which login wants a right image code (514 until it comes). */
    static final int TRIES_BEFORE_IMAGE_CODE = 3;
    private static final int PAGE = 10;

    private final StubServer s;

    Accounts(StubServer server) {
        s = server;
        s.route("GET verify/image_code", s::newImageCode);
        s.route("POST verify/sms", this::sendSms);
        s.route("POST verify/phone", r -> {
            Integer type = s.lastSmsType.get(r.p("phone"));
            if (type == null || type > SMS_FIND_PASSWORD) {
                throw new Fail(512, "请先获取验证码");
            }
            s.checkSms(r.p("phone"), type, r.p("code"));
            s.verifiedPhones.put(r.p("phone"), type);
            return null;
        });
        s.route("POST users/login", this::login);
        s.route("POST users/register", this::register);
        s.route("POST users/reset_password", r -> {
            s.checkSms(r.p("phone"), SMS_FIND_PASSWORD, r.p("code"));
            JsonObject u = s.user(r.p("phone"));
            if (u == null) {
                throw new Fail(518, "手机号不存在");
            }
            u.addProperty("password", newPassword(r.p("password")));
            s.sms.remove(r.p("phone") + "/" + SMS_FIND_PASSWORD);
            s.loginFailures.remove(r.p("phone"));
            return null;
        });
        s.route("POST users/logout", r -> {
            r.user();
            s.tokens.remove(r.p("token"));
            return null;
        });
        s.route("POST users/verify_password", r -> {
            checkPassword(r.user(), r.p("password"));
            return null;
        });
        s.route("POST users/password", r -> {
            JsonObject u = r.user();
            checkPassword(u, r.p("old_password"));
            u.addProperty("password", newPassword(r.p("new_password")));
            return null;
        });
        s.route("POST users/phone/first", r -> {
            JsonObject u = r.user();
            checkImageCode(r);
            if (!str(u, "mobile_number").equals(r.p("phone"))) {
                throw new Fail(523, "原手机号错误");
            }
            s.sendSms(r.p("phone"), SMS_MODIFY_PHONE);
            u.addProperty("_phone_step", 1);
            return null;
        });
        s.route("POST users/phone/second", r -> {
            JsonObject u = r.user();
            String phone = str(u, "mobile_number");
            if (num(u, "_phone_step") < 1) {
                throw new Fail(1001, "请先验证原手机号");
            }
            s.checkSms(phone, SMS_MODIFY_PHONE, r.p("code"));
            s.sms.remove(phone + "/" + SMS_MODIFY_PHONE);
            u.addProperty("_phone_step", 2);
            return null;
        });
        s.route("POST users/phone/third", r -> {
            JsonObject u = r.user();
            String phone = r.p("phone");
            if (num(u, "_phone_step") < 2) {
                throw new Fail(1001, "请先验证原手机号");
            } else if (!validPhone(phone)) {
                throw new Fail(516, "手机号无效");
            } else if (phone.equals(str(u, "mobile_number"))) {
                throw new Fail(528, "新手机号与原手机号相同");
            } else if (s.user(phone) != null) {
                throw new Fail(529, "手机号已存在");
            }
            s.sendSms(phone, SMS_MODIFY_PHONE);
            u.addProperty("_phone_step", 3);
            u.addProperty("_new_phone", phone);
            return null;
        });
        s.route("POST users/phone/fourth", r -> {
            JsonObject u = r.user();
            String phone = r.p("phone");
            if (num(u, "_phone_step") != 3 || !phone.equals(str(u, "_new_phone"))) {
                throw new Fail(1001, "请先获取新手机号的验证码");
            }
            s.checkSms(phone, SMS_MODIFY_PHONE, r.p("code"));
            s.sms.remove(phone + "/" + SMS_MODIFY_PHONE);
            u.addProperty("mobile_number", phone);
            u.remove("_phone_step");
            u.remove("_new_phone");
            return loginShape(u, r.p("token"));
        });
        s.route("GET users/info", r -> {
            JsonObject u = r.user();
            double remain = 0;
            String next = "0";
            int overdue = 0;
            for (JsonObject b : Credit.bills(s, u)) {
                if (time(b, "repayed_at") == 0) {
                    remain += amount(str(b, "total_amount"));
                    next = next.equals("0") ? str(b, "total_amount") : next;
                    overdue = Math.max(overdue, num(b, "overdue_days"));
                }
            }
            return obj("total_remain_amount", money(remain), "next_amount", next, "overdue_days", overdue,
                    "coupon_count", usableCoupons(u).size());
        });
        s.route("POST users/nickname", r -> {
            JsonObject u = r.user();
            if (r.p("nickname").isEmpty() || r.p("nickname").length() > 20) {
                throw new Fail(1001, "昵称须为1-20个字");
            }
            u.addProperty("nickname", r.p("nickname"));
            return loginShape(u, r.p("token"));
        });
        s.route("GET users/invite", r -> invite(r.user()));
        s.route("POST users/invite", r -> {
            JsonObject u = r.user();
            JsonObject inviter = byInviteCode(r.p("invite_code"));
            if (inviter == null || inviter == u) {
                throw new Fail(524, "邀请码错误");
            } else if (num(u, "invited_by") != 0) {
                throw new Fail(525, "已填写过邀请码");
            }
            bindInvite(u, inviter);
            return invite(u);
        });
        s.route("GET users/accumulate", r -> obj("accumulate", num(r.user(), "points"), "gifts", s.data.get("gifts")));
        s.route("GET messages", r -> {
            List<JsonObject> all = list(r.user().getAsJsonArray("messages"));
            all.sort(Comparator.comparingLong((JsonObject m) -> time(m, "created_at")).reversed());
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject m : all) {
                views.add(messageView(m));
            }
            return page(views, r.i("page"), PAGE, "messages");
        });
        s.route("GET messages/{id}", r -> messageView(message(r)));
        s.route("POST messages/{id}/read", r -> {
            message(r).addProperty("read", true);
            return null;
        });
        s.route("POST messages/{id}/delete", r -> {
            r.user().getAsJsonArray("messages").remove(message(r));
            return null;
        });
        s.route("GET addresses", r -> {
            // the default address first, as the app's list expects; the rest in stored order
            List<JsonObject> all = list(r.user().getAsJsonArray("addresses"));
            all.sort(Comparator.comparing((JsonObject a) -> !bool(a, "is_default")));
            JsonArray out = new JsonArray();
            for (JsonObject a : all) {
                out.add(addressView(a));
            }
            return out;
        });
        s.route("POST addresses", r -> {
            JsonArray list = r.user().getAsJsonArray("addresses");
            JsonObject a = obj("id", s.nextId(), "is_default", list.size() == 0);
            fillAddress(a, r);
            list.add(a);
            return addressView(a);
        });
        s.route("POST addresses/{id}", r -> {
            JsonObject a = address(r);
            fillAddress(a, r);
            return addressView(a);
        });
        s.route("POST addresses/{id}/default", r -> {
            JsonObject a = address(r);
            for (JsonElement e : r.user().getAsJsonArray("addresses")) {
                e.getAsJsonObject().addProperty("is_default", e == a);
            }
            return addressView(a);
        });
        s.route("POST addresses/{id}/delete", r -> {
            JsonObject a = address(r);
            JsonArray list = r.user().getAsJsonArray("addresses");
            list.remove(a);
            if (bool(a, "is_default") && list.size() > 0) {
                list.get(0).getAsJsonObject().addProperty("is_default", true);
            }
            return null;
        });
        s.route("POST push/register", r -> {
            if (r.p("device_token").isEmpty()) {
                throw new Fail(1001, "device_token 不能为空");
            }
            s.pushTokens.put(r.p("device_token"), r.p("token").isEmpty() ? 0 : num(r.user(), "uid"));
            return null;
        });
        s.route("GET coupons", r -> {
            List<JsonObject> views = new ArrayList<>();
            JsonArray coupons = r.user().getAsJsonArray("coupons");
            for (int i = coupons.size() - 1; i >= 0; i--) {
                views.add(couponView(coupons.get(i).getAsJsonObject()));
            }
            return page(views, r.i("page"), PAGE, "coupons");
        });
        s.route("POST coupons/exchange", r -> {
            JsonObject u = r.user();
            String code = r.p("code").toUpperCase(Locale.US);
            JsonObject redeem = null;
            for (JsonElement e : s.data.getAsJsonArray("redeem_codes")) {
                redeem = str(e.getAsJsonObject(), "code").equals(code) ? e.getAsJsonObject() : redeem;
            }
            if (redeem == null) {
                throw new Fail(524, "兑换码错误");
            } else if (!s.usedRedeemCodes.add(code)) {
                throw new Fail(525, "兑换码已使用");
            }
            long now = System.currentTimeMillis();
            JsonObject c = obj("id", s.nextId(), "title", str(redeem, "title"), "amount", str(redeem, "amount"),
                    "cover_url", str(redeem, "cover_url"), "coupon_status", 0, "start_time", now,
                    "valid_time", now + num(redeem, "valid_days") * 86400000L);
            u.getAsJsonArray("coupons").add(c);
            return couponView(c);
        });
    }

    private Object sendSms(StubServer.Req r) {
        String phone = r.p("phone");
        int type = r.i("type");
        if (!validPhone(phone)) {
            throw new Fail(516, "手机号无效");
        }
        if (type == SMS_REGISTER) {
            if (s.user(phone) != null) {
                throw new Fail(517, "手机号已注册");
            }
        } else if (type == SMS_FIND_PASSWORD) {
            checkImageCode(r);
            if (s.user(phone) == null) {
                throw new Fail(518, "手机号不存在");
            }
        } else if (type == SMS_RESEND && s.lastSmsType.containsKey(phone)) {
            type = s.lastSmsType.get(phone);
        } else {
            throw new Fail(1001, "无法发送该类验证码");
        }
        s.sendSms(phone, type);
        return null;
    }

    private Object login(StubServer.Req r) {
        String phone = r.p("phone");
        int fails = s.loginFailures.getOrDefault(phone, 0);
        if (fails >= TRIES_BEFORE_IMAGE_CODE && !s.imageCodeOk(r.p("code"), r.p("vcode"))) {
            throw new Fail(514, "请输入正确的图片验证码");
        }
        JsonObject u = s.user(phone);
        if (u == null || !str(u, "password").equals(r.p("password"))) {
            s.loginFailures.put(phone, fails + 1);
            throw new Fail(515, "帐号或密码错误");
        }
        s.loginFailures.remove(phone);
        return loginShape(u, newToken(u));
    }

    private Object register(StubServer.Req r) {
        String phone = r.p("phone");
        if (!validPhone(phone)) {
            throw new Fail(516, "手机号无效");
        } else if (s.user(phone) != null) {
            throw new Fail(517, "手机号已注册");
        } else if (!Integer.valueOf(SMS_REGISTER).equals(s.verifiedPhones.get(phone))) {
            throw new Fail(512, "请先验证手机号");
        }
        JsonObject inviter = null;
        if (!r.p("invite_code").isEmpty() && (inviter = byInviteCode(r.p("invite_code"))) == null) {
            throw new Fail(524, "邀请码错误");
        }
        int uid = s.nextId();
        String service = String.format(Locale.US, "%06d", s.random.nextInt(1000000));
        JsonObject u = obj("uid", uid, "mobile_number", phone, "password", newPassword(r.p("password")),
                "nickname", "用户" + phone.substring(7), "avatar_url", "", "sex", 0, "invite_code", "FQ" + uid,
                "invited_by", 0, "points", 0, "service_password", service,
                "credit", obj("step1_finished", false, "step2_finished", false, "step3_finished", false,
                        "step4_finished", false, "step5_status", 0));
        for (String k : new String[]{"protocols", "addresses", "messages", "coupons", "orders", "installments", "bills"}) {
            u.add(k, new JsonArray());
        }
        s.users.add(u);
        s.verifiedPhones.remove(phone);
        System.out.println("[stub carrier] service password of " + phone + ": " + service);
        if (inviter != null) {
            bindInvite(u, inviter);
        }
        return loginShape(u, newToken(u));
    }

    private void checkImageCode(StubServer.Req r) {
        if (r.p("code").isEmpty()) {
            throw new Fail(514, "请输入图片验证码");
        } else if (!s.imageCodeOk(r.p("code"), r.p("vcode"))) {
            throw new Fail(513, "图片验证码错误");
        }
    }

    private static void checkPassword(JsonObject u, String password) {
        if (!str(u, "password").equals(password)) {
            throw new Fail(522, "密码错误");
        }
    }

    private static String newPassword(String password) {
        if (password.length() < 6 || password.length() > 16) {
            throw new Fail(1001, "密码须为6-16位");
        }
        return password;
    }

    private String newToken(JsonObject u) {
        String token = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE) + Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
        s.tokens.put(token, num(u, "uid"));
        return token;
    }

    /** The login answer UserApi stores: {user, coupon_count, has_new_messages}. */
    static JsonObject loginShape(JsonObject u, String token) {
        return obj("user", userView(u, token), "coupon_count", usableCoupons(u).size(), "has_new_messages", hasUnread(u));
    }

    static JsonObject userView(JsonObject u, String token) {
        return obj("uid", num(u, "uid"), "token", token, "nickname", str(u, "nickname"), "avatar_url", str(u, "avatar_url"),
                "mobile_number", str(u, "mobile_number"), "sex", num(u, "sex"));
    }

    static boolean hasUnread(JsonObject u) {
        for (JsonElement m : u.getAsJsonArray("messages")) {
            if (!bool(m.getAsJsonObject(), "read")) {
                return true;
            }
        }
        return false;
    }

    /** Coupon as CouponModel, coupon_status 0 usable, 1 used, 2 expired. */
    static JsonObject couponView(JsonObject c) {
        JsonObject v = c.deepCopy();
        if (num(c, "coupon_status") == 0 && time(c, "valid_time") < System.currentTimeMillis()) {
            v.addProperty("coupon_status", 2);
        }
        return v;
    }

    static List<JsonObject> usableCoupons(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonElement e : u.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (num(couponView(c), "coupon_status") == 0 && time(c, "start_time") <= now) {
                out.add(c);
            }
        }
        return out;
    }

    private JsonObject invite(JsonObject u) {
        String by = "";
        for (JsonObject o : s.users) {
            by = num(o, "uid") == num(u, "invited_by") ? str(o, "invite_code") : by;
        }
        return obj("invite_code", str(u, "invite_code"), "invited_by", by);
    }

    private JsonObject byInviteCode(String code) {
        for (JsonObject u : s.users) {
            if (str(u, "invite_code").equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    /** Links the user to the inviter, who earns the invite task's 50 points. */
    private static void bindInvite(JsonObject u, JsonObject inviter) {
        u.addProperty("invited_by", num(inviter, "uid"));
        inviter.addProperty("points", num(inviter, "points") + 50);
    }

    private static JsonObject messageView(JsonObject m) {
        return obj("id", num(m, "id"), "type", num(m, "type"), "title", str(m, "title"), "content", str(m, "content"),
                "created_at", time(m, "created_at"));
    }

    private static JsonObject message(StubServer.Req r) {
        JsonObject m = find(r.user().getAsJsonArray("messages"), r.id);
        if (m == null) {
            throw new Fail(519, "消息不存在");
        }
        return m;
    }

    private static JsonObject address(StubServer.Req r) {
        JsonObject a = find(r.user().getAsJsonArray("addresses"), r.id);
        if (a == null) {
            throw new Fail(520, "收货地址不存在");
        }
        return a;
    }

    private void fillAddress(JsonObject a, StubServer.Req r) {
        if (r.p("name").isEmpty() || r.p("mobile").isEmpty() || r.p("address").isEmpty()) {
            throw new Fail(1001, "收货人、手机号和详细地址不能为空");
        } else if (!validPhone(r.p("mobile"))) {
            throw new Fail(516, "手机号无效");
        } else if (s.region(r.i("district_id")) == null) {
            throw new Fail(1001, "请选择省市区");
        }
        a.addProperty("name", r.p("name"));
        a.addProperty("mobile", r.p("mobile"));
        a.addProperty("address", r.p("address"));
        a.addProperty("district_id", r.i("district_id"));
    }

    /** AddressModel: the address with its region's ids and names. */
    private JsonObject addressView(JsonObject a) {
        JsonObject v = a.deepCopy();
        JsonObject region = s.region(num(a, "district_id"));
        for (String k : new String[]{"province_id", "city_id", "district_id", "provinceAndMore"}) {
            v.addProperty(k, region == null ? "" : str(region, k));
        }
        return v;
    }
}
