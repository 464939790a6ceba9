// Part of the backend's stand-in (not the real service): home data, regions, products, hospitals, orders and refunds.
package cn.alvirex.fenqi.stub;

import static cn.alvirex.fenqi.stub.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Routes of the shopping area. */
class Shop {

    private static final int PRODUCT_PAGE = 4, ORDER_PAGE = 10;

    private final StubServer s;

    Shop(StubServer server) {
        s = server;
        s.route("GET home", this::home);
        s.route("GET regions/provinces", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("provinces")) {
                JsonObject p = e.getAsJsonObject();
                JsonArray cities = new JsonArray();
                for (JsonElement c : p.getAsJsonArray("cities")) {
                    cities.add(obj("id", num(c.getAsJsonObject(), "id"), "name", str(c.getAsJsonObject(), "name")));
                }
                out.add(obj("id", num(p, "id"), "name", str(p, "name"), "cities", cities));
            }
            return out;
        });
        s.route("GET regions/counties", r -> {
            for (JsonElement p : s.data.getAsJsonArray("provinces")) {
                JsonObject city = find(p.getAsJsonObject().getAsJsonArray("cities"), r.i("city_id"));
                if (city != null) {
                    return city.get("counties");
                }
            }
            throw new Fail(1001, "城市不存在");
        });
        s.route("GET products", r -> page(products(r.i("city_id"), r.i("category_id"), r.i("sort")), r.i("page"), PRODUCT_PAGE, "products"));
        s.route("GET products/popular/{id}", r -> {
            JsonObject popular = find(s.data.getAsJsonArray("popular"), r.id);
            if (popular == null) {
                throw new Fail(1001, "榜单不存在");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : popular.getAsJsonArray("products")) {
                list.add(product(id.getAsInt()));
            }
            return page(list, 1, Math.max(1, list.size()), "products");
        });
        s.route("GET products/{id}", r -> product(r.id));
        s.route("GET products/{id}/express", r -> {
            JsonObject p = product(r.id);
            return new Html(html(str(p, "title"), "<p>尊享价 ¥" + esc(str(p, "price")) + "（原价 ¥" + esc(str(p, "original_price"))
                    + "）</p><p>" + esc(str(p.getAsJsonObject("hospital"), "name")) + "</p><p>" + esc(str(p, "detail")) + "</p>"));
        });
        s.route("GET products/{id}/coupons", r -> {
            JsonObject u = r.user();
            product(r.id);
            JsonArray coupons = new JsonArray();
            for (JsonObject c : Accounts.usableCoupons(u)) {
                coupons.add(Accounts.couponView(c));
            }
            return obj("product_id", r.id, "coupons", coupons);
        });
        s.route("GET hospitals", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("hospitals")) {
                if (str(e.getAsJsonObject(), "name").contains(r.p("key_word"))) {
                    out.add(s.hospital(num(e.getAsJsonObject(), "id")));
                }
            }
            return out;
        });
        s.route("GET orders/refund_reasons", r -> s.data.get("refund_reasons"));
        s.route("POST orders", this::createOrder);
        s.route("GET orders", r -> {
            JsonObject u = r.user();
            List<JsonObject> all = list(u.getAsJsonArray("orders"));
            all.sort(Comparator.comparingLong((JsonObject o) -> time(o, "created_at")).reversed());
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject o : all) {
                views.add(orderView(u, o));
            }
            return page(views, r.i("page"), ORDER_PAGE, "orders");
        });
        s.route("GET orders/{id}", r -> orderView(r.user(), order(r)));
        s.route("POST orders/{id}/pay", r -> {
            JsonObject u = r.user(), o = order(r);
            if (num(o, "order_status") != 0 || time(o, "valid_time") < System.currentTimeMillis()) {
                throw new Fail(1001, "订单不是待付款状态");
            }
            JsonObject t = s.trades.get(num(o, "trade_id"));
            if (t == null) {
                t = s.newTrade(u, "order", num(o, "id"), str(o, "pay_amount"), 0);
                o.addProperty("trade_id", num(t, "id"));
            }
            s.charge(str(o, "pay_amount"));
            s.settle(t);
            return orderView(u, o);
        });
        s.route("POST orders/{id}/cancel", r -> {
            JsonObject u = r.user(), o = changeStatus(r, 4, 0);
            JsonObject coupon = find(u.getAsJsonArray("coupons"), num(o, "coupon_id"));
            if (coupon != null) {
                coupon.addProperty("coupon_status", 0);
            }
            return orderView(u, o);
        });
        s.route("POST orders/{id}/delete", r -> {
            JsonObject o = order(r);
            int status = num(o, "order_status");
            if (status != 2 && status != 3 && status != 4 && status != 7) {
                throw new Fail(1001, "该订单不能删除");
            }
            r.user().getAsJsonArray("orders").remove(o);
            return null;
        });
        s.route("POST orders/{id}/refund", r -> {
            if (find(s.data.getAsJsonArray("refund_reasons"), r.i("reason_id")) == null) {
                throw new Fail(1001, "请选择退款原因");
            }
            JsonObject o = order(r);
            int before = num(o, "order_status");
            changeStatus(r, 6, 1, 3);
            o.addProperty("prev_status", before);
            o.addProperty("apply_refund_at", System.currentTimeMillis());
            o.addProperty("refund_reason_id", r.i("reason_id"));
            return orderView(r.user(), o);
        });
        s.route("POST orders/{id}/cancel_refund", r -> {
            JsonObject o = order(r);
            changeStatus(r, num(o, "prev_status"), 6);
            o.addProperty("apply_refund_at", 0);
            return orderView(r.user(), o);
        });
    }

    private Object home(StubServer.Req r) {
        Integer uid = s.tokens.get(r.p("token"));
        JsonArray cities = s.data.getAsJsonArray("cities");
        JsonObject city = find(cities, r.i("city_id"));
        if (city == null) {
            city = cities.get(0).getAsJsonObject();
            try {
                double lat = Double.parseDouble(r.p("lat")), lng = Double.parseDouble(r.p("lng")), best = Double.MAX_VALUE;
                for (JsonElement e : cities) {
                    JsonObject c = e.getAsJsonObject();
                    double d = Math.pow(c.get("lat").getAsDouble() - lat, 2) + Math.pow(c.get("lng").getAsDouble() - lng, 2);
                    if (d < best) {
                        best = d;
                        city = c;
                    }
                }
            } catch (NumberFormatException noFix) {
                // no location yet: the first city
            }
        }
        JsonArray popular = new JsonArray(), cityList = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("popular")) {
            JsonObject p = e.getAsJsonObject();
            popular.add(obj("name", str(p, "name"), "subtitle", str(p, "subtitle"), "icon", str(p, "icon"),
                    "link", r.base + "products/popular/" + num(p, "id")));
        }
        for (JsonElement e : cities) {
            cityList.add(obj("id", num(e.getAsJsonObject(), "id"), "name", str(e.getAsJsonObject(), "name")));
        }
        return obj("categories", s.data.get("categories"), "focus_pictures", s.data.get("focus_pictures"),
                "season_popular", popular, "season_title", str(s.data, "season_title"), "cities", cityList,
                "products", page(products(num(city, "id"), 0, 3), 1, PRODUCT_PAGE, "products"),
                "has_new_messages", uid != null && Accounts.hasUnread(s.userByUid(uid)), "current_city_id", num(city, "id"));
    }

    /** Products of a city (and the nationwide ones) and category (<= 0: any), sorted: 1 price up, 2 price down, 4 sales, 5 newest, else default. */
    private List<JsonObject> products(int cityId, int categoryId, int sort) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if ((cityId <= 0 || num(p, "city_id") == cityId || num(p, "city_id") == 0)
                    && (categoryId <= 0 || num(p, "category_id") == categoryId)) {
                out.add(p.deepCopy());
            }
        }
        Comparator<JsonObject> price = Comparator.comparingDouble(p -> amount(str(p, "price")));
        if (sort == 1) {
            out.sort(price);
        } else if (sort == 2) {
            out.sort(price.reversed());
        } else if (sort == 4) {
            out.sort(Comparator.comparingInt((JsonObject p) -> num(p, "sales")).reversed());
        } else if (sort == 5) {
            out.sort(Comparator.comparingInt((JsonObject p) -> num(p, "id")).reversed());
        }
        return out;
    }

    private JsonObject product(int id) {
        JsonObject p = find(s.data.getAsJsonArray("products"), id);
        if (p == null) {
            throw new Fail(1001, "商品不存在");
        }
        return p.deepCopy();
    }

    private Object createOrder(StubServer.Req r) {
        JsonObject u = r.user(), p = product(r.i("product_id")), coupon = null;
        if (num(p, "product_status") != 0) {
            throw new Fail(1001, "商品已抢光");
        }
        if (r.i("coupon_id") > 0) {
            coupon = find(u.getAsJsonArray("coupons"), r.i("coupon_id"));
            if (coupon == null || !Accounts.usableCoupons(u).contains(coupon)) {
                throw new Fail(1001, "优惠券不可用");
            }
        }
        String mobile = r.p("mobile").isEmpty() ? str(u, "mobile_number") : r.p("mobile");
        if (!validPhone(mobile)) {
            throw new Fail(516, "手机号无效");
        }
        double down = amount(str(p, "downpayment"));
        int payType = down >= 1 ? 2 : 1;
        double pay = Math.max(0, (payType == 2 ? down : amount(str(p, "price"))) - (coupon == null ? 0 : amount(str(coupon, "amount"))));
        long now = System.currentTimeMillis();
        JsonObject o = obj("id", s.nextId(), "product_id", num(p, "id"), "product_price", str(p, "price"), "pay_type", payType,
                "pay_amount", money(pay), "order_status", 0, "valid_time", now + 30 * 86400000L, "reservation_code", "",
                "created_at", now, "mobile_number", mobile, "apply_refund_at", 0, "coupon_id", coupon == null ? 0 : num(coupon, "id"));
        if (coupon != null) {
            coupon.addProperty("coupon_status", 1);
        }
        o.addProperty("trade_id", num(s.newTrade(u, "order", num(o, "id"), money(pay), 0), "id"));
        u.getAsJsonArray("orders").add(o);
        return orderView(u, o);
    }

    private static JsonObject order(StubServer.Req r) {
        JsonObject o = find(r.user().getAsJsonArray("orders"), r.id);
        if (o == null) {
            throw new Fail(526, "订单不存在");
        }
        return o;
    }

    /** Moves the order to status `to` when it is in one of the statuses `from`; 1001 otherwise. */
    private static JsonObject changeStatus(StubServer.Req r, int to, int... from) {
        JsonObject o = order(r);
        for (int f : from) {
            if (num(o, "order_status") == f) {
                o.addProperty("order_status", to);
                return o;
            }
        }
        throw new Fail(1001, "订单状态不允许此操作");
    }

    /** OrderModel: the order with its product, coupon and trade. */
    private JsonObject orderView(JsonObject u, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.add("product", product(num(o, "product_id")));
        JsonObject coupon = find(u.getAsJsonArray("coupons"), num(o, "coupon_id"));
        if (coupon != null) {
            v.add("coupon", coupon.deepCopy());
        }
        JsonObject t = s.trades.get(num(o, "trade_id"));
        if (t != null) {
            v.add("trading", s.tradeView(t));
        }
        return v;
    }
}
