// Part of the backend's stand-in (not the real service): credit steps, card binding pages, carrier check, uploads, installments, bills and fast pay.
package cn.alvirex.fenqi.stub;

import static cn.alvirex.fenqi.stub.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Routes of the credit area. */
class Credit {

    private static final long DAY = 86400000L;

    private final StubServer s;

    Credit(StubServer server) {
        s = server;
        s.route("GET credits/options", r -> s.data.get("options"));
        s.route("GET credits/banks", r -> s.data.get("banks"));
        s.route("GET credits", r -> {
            JsonObject u = r.user(), c = u.getAsJsonObject("credit");
            List<JsonObject> list = list(u.getAsJsonArray("installments"));
            list.sort(Comparator.comparingLong((JsonObject i) -> time(i, "created_at")).reversed());
            JsonArray installments = new JsonArray();
            list.forEach(installments::add);
            return obj("credit", obj("step1_finished", bool(c, "step1_finished"), "step2_finished", bool(c, "step2_finished"),
                    "step3_finished", bool(c, "step3_finished"), "step4_finished", bool(c, "step4_finished"),
                    "step5_status", num(c, "step5_status")), "installments", installments);
        });
        s.route("GET credits/mine", r -> r.user().getAsJsonObject("credit"));
        s.route("POST credits/upload_idcard", r -> {
            JsonObject c = r.user().getAsJsonObject("credit");
            for (String side : new String[]{"idcard_front", "idcard_back"}) {
                if (!r.p(side).isEmpty()) {
                    c.addProperty(side, r.p(side));
                    return obj("path", r.p(side));
                }
            }
            throw new Fail(1001, "没有收到照片");
        });
        s.route("POST credits/person", r -> {
            JsonObject c = r.user().getAsJsonObject("credit"), region = s.region(r.i("district_id"));
            require(!r.p("name").isEmpty(), "请填写姓名");
            require(r.p("idcard_number").matches("\\d{17}[\\dXx]"), "请填写正确身份证号码");
            require(r.p("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "请填写正确邮箱");
            require(region != null, "请选择省市区");
            require(!r.p("address").isEmpty(), "请填写居住地址");
            require(!str(c, "idcard_front").isEmpty() && !str(c, "idcard_back").isEmpty(), "请上传身份证正反面照片");
            copy(r, c, "name", "idcard_number", "mail", "address");
            for (String k : new String[]{"province_id", "city_id", "district_id", "provinceAndMore"}) {
                c.addProperty(k, str(region, k));
            }
            c.addProperty("step1_finished", true);
            return c;
        });
        s.route("POST credits/work", r -> {
            JsonObject c = r.user().getAsJsonObject("credit"), region = s.region(r.i("company_district_id"));
            require(option("occupations", r.i("occupation")) && option("positions", r.i("position"))
                    && option("house_types", r.i("house_type")) && option("working_educational_degrees", r.i("educational_degree")), "请选择完整的工作信息");
            require(!r.p("company_name").isEmpty() && !r.p("company_telephone").isEmpty() && !r.p("company_address").isEmpty(), "请填写单位名称、电话和地址");
            require(region != null, "请选择单位地址");
            copy(r, c, "company_name", "company_telephone", "company_address");
            for (String k : new String[]{"occupation", "position", "house_type", "educational_degree"}) {
                c.addProperty(k, r.i(k));
            }
            for (String k : new String[]{"province", "city", "district"}) {
                c.addProperty("company_" + k + "_id", str(region, k + "_id"));
                c.addProperty("company_" + k + "_name", str(region, k + "_name"));
            }
            c.addProperty("working", true);
            c.addProperty("step2_finished", true);
            return c;
        });
        s.route("POST credits/education", r -> {
            JsonObject c = r.user().getAsJsonObject("credit");
            int in = r.i("enrollment_year"), out = r.i("graduation_year");
            require(option("studying_educational_degrees", r.i("educational_degree")) && option("studying_times", r.i("studying_time")), "请选择学历和学制");
            require(!r.p("university_name").isEmpty() && !r.p("college").isEmpty() && !r.p("major").isEmpty() && !r.p("student_id").isEmpty(), "请填写学校、院系、专业和学号");
            require(option("enrollment_years", in / 100) && in % 100 >= 1 && in % 100 <= 12, "请选择入学年份");
            require(option("graduation_years", out / 100) && out % 100 >= 1 && out % 100 <= 12 && out > in, "请选择毕业年份");
            copy(r, c, "university_name", "college", "major", "student_id");
            for (String k : new String[]{"educational_degree", "studying_time", "enrollment_year", "graduation_year"}) {
                c.addProperty(k, r.i(k));
            }
            c.addProperty("full_time", Boolean.parseBoolean(r.p("full_time")));
            c.addProperty("working", false);
            c.addProperty("step2_finished", true);
            return c;
        });
        s.route("POST credits/bank_card", r -> {
            JsonObject u = r.user(), c = u.getAsJsonObject("credit"), bank = s.bank(r.i("bank_id"));
            require(bank != null, "请选择银行");
            require(!r.p("card_owner").isEmpty() && !r.p("deposit_bank").isEmpty(), "请填写持卡人和开户行");
            // The card already bound and verified in the record counts as bound, so an edit need not bind it again.
            JsonObject had = c.getAsJsonObject("card_bank");
            boolean bound = bool(c, "card_protocol_verify") && had != null && num(had, "id") == r.i("bank_id")
                    && str(c, "card_number").equals(r.p("card_number")) && str(c, "card_mobile").equals(r.p("card_mobile"));
            for (JsonObject b : s.bindings.values()) {
                bound |= bool(b, "confirmed") && num(b, "uid") == num(u, "uid") && num(b, "bank_id") == r.i("bank_id")
                        && str(b, "card_number").equals(r.p("card_number")) && str(b, "card_mobile").equals(r.p("card_mobile"));
            }
            require(bound, "请先绑定银行卡");
            copy(r, c, "card_owner", "card_number", "deposit_bank", "card_mobile");
            c.add("card_bank", bank.deepCopy());
            c.addProperty("card_protocol_verify", true);
            c.addProperty("step3_finished", true);
            JsonArray protocols = new JsonArray();
            String number = r.p("card_number");
            protocols.add(obj("id", s.nextId(), "bank", bank.deepCopy(), "card_number_last4", number.substring(number.length() - 4),
                    "card_mobile", r.p("card_mobile")));
            u.add("protocols", protocols);
            return c;
        });
        s.route("POST credits/contacts", r -> {
            JsonObject c = r.user().getAsJsonObject("credit");
            require(!r.p("contact_name").isEmpty(), "请填写联系人姓名");
            if (!validPhone(r.p("contact_mobile"))) {
                throw new Fail(516, "联系人手机号无效");
            }
            require(option("contact_relations", r.i("contact_relation")), "请选择与联系人的关系");
            copy(r, c, "contact_name", "contact_mobile");
            c.addProperty("contact_relation", r.i("contact_relation"));
            c.addProperty("step4_finished", true);
            return c;
        });
        s.route("GET credits/zhongjin", this::bindPage);
        s.route("GET credits/zhongjin_result", r -> {
            JsonObject b = s.bindings.get(r.i("bind_id"));
            boolean ok = "0".equals(r.p("result")) && b != null;
            if (ok) {
                b.addProperty("confirmed", true);
            }
            return new Html(html(ok ? "绑定成功" : "绑定失败", ok ? "<p>银行卡已绑定，请返回继续。</p>" : "<p>银行卡未能绑定，请返回重试。</p>"));
        });
        s.route("GET credits/mobile_service", r -> {
            JsonObject carrier = s.data.getAsJsonObject("carrier").deepCopy();
            carrier.addProperty("mobile_number", str(r.user(), "mobile_number"));
            return carrier;
        });
        s.route("POST credits/mobile_service", r -> {
            JsonObject u = r.user();
            String phone = str(u, "mobile_number");
            if (!str(u, "service_password").equals(r.p("password"))) {
                throw new Fail(530, "服务密码错误，请重新输入");
            } else if (r.p("code").isEmpty()) {
                s.sendSms(phone, SMS_CARRIER);
                throw new Fail(531, "请输入动态验证码");
            }
            s.checkSms(phone, SMS_CARRIER, r.p("code"));
            s.sms.remove(phone + "/" + SMS_CARRIER);
            u.getAsJsonObject("credit").addProperty("step5_status", 1);
            return null;
        });
        s.route("POST credits/mobile_service/sms", r -> {
            JsonObject u = r.user();
            String code = s.sendSms(str(u, "mobile_number"), SMS_SERVICE_PASSWORD);
            if (num(s.data.getAsJsonObject("carrier"), "reset_pwd_method") == 1) {
                u.addProperty("service_password", code);
            }
            return null;
        });
        s.route("POST credits/mobile_service/password", r -> {
            JsonObject u = r.user();
            String phone = str(u, "mobile_number");
            s.checkSms(phone, SMS_SERVICE_PASSWORD, r.p("code"));
            if (!r.p("password").matches("\\d{6}")) {
                throw new Fail(530, "服务密码须为6位数字");
            }
            s.sms.remove(phone + "/" + SMS_SERVICE_PASSWORD);
            u.addProperty("service_password", r.p("password"));
            return null;
        });
        s.route("POST installments/apply", this::apply);
        s.route("GET installments/{id}", r -> installment(r));
        s.route("POST installments/{id}/plan", r -> {
            JsonObject inst = installment(r), plan = find(inst.getAsJsonArray("period_plans"), r.i("plan_id"));
            require(num(inst, "installment_status") == 1 && plan != null, "该分期方案不可选择");
            inst.addProperty("selected_period_plan_id", num(plan, "id"));
            inst.addProperty("selected_period_number", num(plan, "period_number"));
            inst.addProperty("selected_period_amount", str(plan, "period_amount"));
            inst.addProperty("first_period_amount", str(plan, "period_amount"));
            return inst;
        });
        s.route("POST installments/{id}/trade", r -> {
            JsonObject u = r.user(), inst = installment(r);
            require(num(inst, "installment_status") == 1 && num(inst, "selected_period_plan_id") > 0
                    && num(inst, "downpayment_status") == 0, "请先选择分期方案");
            return newTrade(u, "downpayment", r.id, str(inst, "approved_downpayment"), 0);
        });
        s.route("GET bills", r -> {
            JsonArray months = new JsonArray();
            JsonObject month = null;
            for (JsonObject b : bills(s, r.user())) {
                if (month == null || num(month, "year") != num(b, "year") || num(month, "month") != num(b, "month")) {
                    month = obj("year", num(b, "year"), "month", num(b, "month"), "remain_amount", "0.00", "time_status", 0,
                            "overdue_days", 0, "bills", new JsonArray());
                    months.add(month);
                }
                month.getAsJsonArray("bills").add(b);
                month.addProperty("remain_amount", money(amount(str(month, "remain_amount")) + amount(str(b, "remain_amount"))));
                month.addProperty("overdue_days", Math.max(num(month, "overdue_days"), num(b, "overdue_days")));
            }
            return months;
        });
        s.route("POST bills/{id}/trade", r -> {
            JsonObject u = r.user(), bill = null;
            for (JsonObject b : bills(s, u)) {
                bill = num(b, "id") == r.id ? b : bill;
            }
            require(bill != null && time(bill, "repayed_at") == 0, "账单不存在或已还清");
            return newTrade(u, "bill", r.id, str(bill, "total_amount"), num(bill, "current_period"));
        });
        s.route("POST trades/{id}/sms", r -> {
            s.sendSms(str(protocol(r), "card_mobile"), SMS_FAST_PAY);
            return null;
        });
        s.route("POST trades/{id}/pay", r -> {
            JsonObject t = trade(r);
            String phone = str(protocol(r), "card_mobile");
            s.checkSms(phone, SMS_FAST_PAY, r.p("code"));
            s.sms.remove(phone + "/" + SMS_FAST_PAY);
            s.charge(str(t, "money"));
            s.settle(t);
            return s.tradeView(t);
        });
    }

    /** Fills in what the seed gives by id (banks, hospitals) and the bills of each loaned installment. */
    static void seed(StubServer s, JsonObject u) {
        JsonObject c = u.getAsJsonObject("credit");
        if (c.has("bank_id")) {
            c.add("card_bank", s.bank(num(c, "bank_id")).deepCopy());
        }
        for (JsonElement p : u.getAsJsonArray("protocols")) {
            p.getAsJsonObject().add("bank", s.bank(num(p.getAsJsonObject(), "bank_id")).deepCopy());
        }
        JsonArray bills = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : u.getAsJsonArray("installments")) {
            JsonObject inst = e.getAsJsonObject();
            inst.add("hospital", s.hospital(num(inst, "hospital_id")));
            if (num(inst, "installment_status") != 4) {
                continue;
            }
            ZonedDateTime loan = date(now - num(inst, "loan_days_ago") * DAY);
            for (int k = 1; k <= num(inst, "selected_period_number"); k++) {
                long due = loan.plusMonths(k).toInstant().toEpochMilli();
                bills.add(obj("id", num(inst, "id") * 100 + k, "installment_id", num(inst, "id"), "current_period", k,
                        "period_number", num(inst, "selected_period_number"), "repay_date", due,
                        "amount", str(inst, "selected_period_amount"), "repayed_at", k <= num(inst, "repaid_periods") ? due - 2 * DAY : 0));
            }
        }
        u.add("bills", bills);
    }

    /**
     * The user's bills as BillsContentModel, by due date: bill_status 1 to pay, 2 overdue (0.05% a day
     * added), 4 repaid ahead (over a month early), 5 repaid.
     */
    static List<JsonObject> bills(StubServer s, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonElement e : u.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject(), inst = find(u.getAsJsonArray("installments"), num(b, "installment_id"));
            long due = time(b, "repay_date"), paidAt = time(b, "repayed_at");
            double amount = amount(str(b, "amount"));
            int overdue = paidAt == 0 && now > due ? (int) ((now - due) / DAY) : 0;
            double total = amount + amount * 0.0005 * overdue;
            int status = paidAt > 0 ? (due - paidAt > 31 * DAY ? 4 : 5) : overdue > 0 ? 2 : 1;
            ZonedDateTime d = date(due);
            out.add(obj("id", num(b, "id"), "installment", obj("id", num(inst, "id"), "product_name", str(inst, "product_name"),
                    "period_number", num(inst, "period_number")), "year", d.getYear(), "month", d.getMonthValue(),
                    "bill_status", status, "repay_date", due, "amount", money(amount), "repay_amount", money(paidAt > 0 ? total : 0),
                    "remain_amount", money(paidAt > 0 ? 0 : total), "total_amount", money(total), "overdue_amount", money(total - amount),
                    "overdue_days", overdue, "repayed_at", paidAt, "period_number", num(b, "period_number"),
                    "current_period", num(b, "current_period"), "repayed_mode", 1));
        }
        out.sort(Comparator.comparingLong(b -> time(b, "repay_date")));
        return out;
    }

    /** The card gateway's binding page: a card it accepts leads to the result page with result=0, others with result=1. */
    private Object bindPage(StubServer.Req r) {
        String number = r.p("card_number"), phone = r.p("card_mobile");
        JsonObject bank = s.bank(r.i("bank_id"));
        boolean user = false;
        for (JsonObject u : s.users) {
            user |= String.valueOf(num(u, "uid")).equals(r.p("uid"));
        }
        if (bank == null || !user || !validPhone(phone) || !number.matches("\\d{12,19}") || !luhn(number)) {
            return new Html(html("绑定银行卡", "<p>该银行卡无法绑定，请核对卡号、银行和预留手机号。</p>"
                    + "<p><a id=\"result\" href=\"{base}credits/zhongjin_result?result=1\">返回</a></p>"));
        }
        int id = s.nextId();
        s.bindings.put(id, obj("id", id, "uid", r.i("uid"), "bank_id", r.i("bank_id"), "card_number", number, "card_mobile", phone, "confirmed", false));
        return new Html(html("绑定银行卡", "<p>" + esc(str(bank, "name")) + " 尾号" + number.substring(number.length() - 4)
                + "</p><p>预留手机号 " + esc(phone) + "</p><p><a id=\"result\" href=\"{base}credits/zhongjin_result?result=0&amp;bind_id="
                + id + "\">确认绑定</a></p>"));
    }

    private Object apply(StubServer.Req r) {
        JsonObject u = r.user(), c = u.getAsJsonObject("credit"), hospital = s.hospital(r.i("hospital_id"));
        require(bool(c, "step1_finished") && bool(c, "step2_finished") && bool(c, "step3_finished") && bool(c, "step4_finished")
                && num(c, "step5_status") == 1, "请先完成信用认证");
        require(hospital != null, "请选择医院");
        require(!r.p("project_name").isEmpty(), "请填写项目名称");
        require(r.p("money").matches("\\d{1,5}") && r.i("money") >= 1 && r.i("money") <= 50000, "申请金额须为1-50000元的整数");
        require(option("period_numbers", r.i("period_id")), "请选择分期数");
        require(!r.p("plan_photo").isEmpty() && !r.p("shop_photo").isEmpty(), "请上传方案照片和到店照片");
        JsonObject inst = obj("id", s.nextId(), "product_name", r.p("project_name"), "total_amount", money(r.i("money")),
                "period_number", r.i("period_id"), "hospital", hospital, "installment_status", 0, "consultant", r.p("counselor_number"),
                "created_at", System.currentTimeMillis(), "plan_photo", r.p("plan_photo"), "shop_photo", r.p("shop_photo"),
                "period_plans", new JsonArray(), "downpayment_status", 0);
        u.getAsJsonArray("installments").add(inst);
        return inst;
    }

    /** A trade paid with the user's card protocols; 1001 when the user has no bound card. */
    private JsonObject newTrade(JsonObject u, String kind, int relateId, String money, int tradingType) {
        require(u.getAsJsonArray("protocols").size() > 0, "请先绑定银行卡");
        return s.tradeView(s.newTrade(u, kind, relateId, money, tradingType));
    }

    private JsonObject trade(StubServer.Req r) {
        JsonObject t = s.trades.get(r.id);
        require(t != null && num(t, "uid") == num(r.user(), "uid") && num(t, "trading_status") == 0, "交易不存在或已完成");
        return t;
    }

    /** The card protocol the trade is paid with, checked against the trade and the user. */
    private JsonObject protocol(StubServer.Req r) {
        trade(r);
        JsonObject p = find(r.user().getAsJsonArray("protocols"), r.i("protocol_id"));
        require(p != null, "银行卡协议不存在");
        return p;
    }

    private static JsonObject installment(StubServer.Req r) {
        JsonObject inst = find(r.user().getAsJsonArray("installments"), r.id);
        require(inst != null, "分期申请不存在");
        return inst;
    }

    private boolean option(String list, int id) {
        return find(s.data.getAsJsonObject("options").getAsJsonArray(list), id) != null;
    }

    private static void copy(StubServer.Req r, JsonObject into, String... keys) {
        for (String k : keys) {
            into.addProperty(k, r.p(k));
        }
    }

    private static void require(boolean ok, String text) {
        if (!ok) {
            throw new Fail(1001, text);
        }
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }
}
