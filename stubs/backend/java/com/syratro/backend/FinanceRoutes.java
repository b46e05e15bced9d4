// Stand-in for the app server's paths of the wallet, recharge and VIP.
package com.syratro.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.syratro.backend.BackendServer.Fail;
import static com.syratro.backend.Routes.obj;

class FinanceRoutes extends Area {
    FinanceRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("GET finance/balance", r -> shapes.balance(r.user));
        user("GET finance/recharge/plan_v2", this::coinPlans);
        user("GET finance/recharge/vip/plan", this::vipPlans);
        user("POST finance/recharge/request", this::request);
        user("POST finance/recharge/check", this::check);
        user("GET finance/recharge/list", this::records);
        user("GET finance/withdraw/list", this::withdrawals);
    }

    private Object coinPlans(Request r) {
        List<Object> plans = new ArrayList<>();
        for (JsonElement element : state.list("recharge_plans")) {
            JsonObject plan = element.getAsJsonObject();
            int bonus = plan.get("bonus").getAsInt();
            plans.add(obj("index", plan.get("id").getAsInt(), "amount", plan.get("coins").getAsInt(),
                    "money", plan.get("price").getAsString(), "additional", bonus, "is_hot", bonus > 0, "extra", obj("vip", null)));
        }
        boolean first = firstOffer(r.user);
        JsonObject offer = state.seed.getAsJsonObject("first_recharge");
        Object firstPlan = !first ? null : obj("index", offer.get("index").getAsInt(), "money", offer.get("price").getAsString(),
                "surplus", 1, "amount", offer.get("coins").getAsString(), "explain", offer.get("explain"));
        return obj("plan", plans, "payway", payways(), "first_plan", firstPlan,
                "extra_explain", "Coins are for calls, messages and gifts.", "is_first", first);
    }

    /** The first-recharge offer stands until the user's first paid coin order. */
    private boolean firstOffer(User user) {
        for (Order order : state.orders) if (order.user_id == user.id && order.paid && !order.vip) return false;
        return true;
    }

    private List<Object> payways() {
        List<Object> list = new ArrayList<>();
        for (JsonElement way : state.list("payways")) list.add(obj("type", way, "enabled", true));
        return list;
    }

    /** One plan per VIP level of the seed's vip_plans, each with its prices by days. */
    private List<Map<String, Object>> vipPlanList() {
        List<Map<String, Object>> plans = new ArrayList<>();
        int lastLevel = -1;
        List<Object> money = null;
        for (JsonElement element : state.list("vip_plans")) {
            JsonObject plan = element.getAsJsonObject();
            int level = plan.get("level").getAsInt();
            if (level != lastLevel) {
                JsonObject entry = state.vipLevelEntry(level);
                List<Integer> granted = new ArrayList<>();
                for (JsonElement p : state.list("vip_privileges")) {
                    if (p.getAsJsonObject().get("level").getAsInt() <= level) granted.add(p.getAsJsonObject().get("value").getAsInt());
                }
                money = new ArrayList<>();
                plans.add(obj("level", obj("value", level, "text", entry.get("text").getAsString(),
                        "score_level", obj("score", entry.get("score").getAsInt()), "privileges", granted, "badge", ""), "money", money));
                lastLevel = level;
            }
            money.add(obj("days", plan.get("days").getAsInt(), "money", plan.get("price").getAsString()));
        }
        return plans;
    }

    private Object vipPlans(Request r) {
        List<Object> privileges = new ArrayList<>();
        for (JsonElement p : state.list("vip_privileges")) {
            privileges.add(obj("value", p.getAsJsonObject().get("value").getAsInt(), "text", p.getAsJsonObject().get("text").getAsString(),
                    "description", "", "icon", null, "disabled_icon", null));
        }
        return obj("plan", vipPlanList(), "privileges", privileges, "payway", payways());
    }

    // An order for coins (plan = a plan's index, or the first-recharge offer's) or VIP (plan = "<level index>:<days>").
    private Object request(Request r) {
        String payway = r.get("payway", "");
        JsonObject way = null;
        for (JsonElement w : state.list("payways")) if (w.getAsJsonObject().get("tag").getAsString().equals(payway)) way = w.getAsJsonObject();
        if (way == null) throw new Fail(11001, "unknown pay way");
        Order order = new Order();
        order.user_id = r.user.id;
        order.payway = payway;
        order.vip = r.getBool("vip");
        String plan = r.get("plan", "");
        if (order.vip) {
            String[] parts = plan.split(":");
            List<Map<String, Object>> plans = vipPlanList();
            int index = parts.length == 2 && parts[0].matches("\\d+") ? Integer.parseInt(parts[0]) : -1;
            if (index < 0 || index >= plans.size()) throw new Fail(11002, "no such plan");
            order.level = (Integer) ((Map<?, ?>) plans.get(index).get("level")).get("value");
            for (Object m : (List<?>) plans.get(index).get("money")) {
                Map<?, ?> money = (Map<?, ?>) m;
                if (String.valueOf(money.get("days")).equals(parts[1])) {
                    order.days = (Integer) money.get("days");
                    order.price = Integer.parseInt((String) money.get("money"));
                }
            }
            if (order.days == 0) throw new Fail(11002, "no such plan");
            order.guide_user_id = r.get("guide_user_id");
        } else {
            JsonObject offer = state.seed.getAsJsonObject("first_recharge");
            if (plan.equals(offer.get("index").getAsString()) && firstOffer(r.user)) {
                order.first = true;
                order.coins = offer.get("coins").getAsInt();
                order.price = offer.get("price").getAsInt();
            }
            for (JsonElement element : state.list("recharge_plans")) {
                JsonObject p = element.getAsJsonObject();
                if (!order.first && p.get("id").getAsString().equals(plan)) {
                    order.coins = p.get("coins").getAsInt() + p.get("bonus").getAsInt();
                    order.price = p.get("price").getAsInt();
                }
            }
            if (order.coins == 0) throw new Fail(11002, "no such plan");
        }
        order.id = "T" + (10000 + state.orders.size());
        order.time_created = State.now();
        state.orders.add(order);
        return obj("transaction_id", order.id, "transaction_data", payData(order));
    }

    // What the pay way's SDK is handed: Alipay an order string, WeChat a pay request, Meizu its pay info.
    private Object payData(Order order) {
        String title = order.vip ? "VIP " + order.days + " days" : order.coins + " coins";
        // Unlike a real WeChat pay request, whose sign is a hash made with the merchant key, this
        // one uses the order id as its sign, so the real WeChat SDK would refuse it.
        if (order.payway.equals("wechat")) {
            return obj("appid", "wx-app", "partnerid", "stand-in", "prepayid", "prepay-" + order.id, "package", "Sign=WXPay",
                    "noncestr", order.id, "timestamp", String.valueOf(order.time_created), "sign", order.id);
        }
        if (order.payway.equals("meizu")) {
            return obj("buyAmount", 1, "createTime", order.time_created * 1000, "notifyUrl", state.host + "/pay/notify",
                    "perPrice", (double) order.price, "productBody", title, "productId", order.vip ? "vip" : "coins",
                    "productName", title, "productUnit", "1", "totalFee", (double) order.price, "tradeNo", order.id);
        }
        // Unlike the signed order string that the Alipay SDK expects, this one has no app_id,
        // biz_content or sign fields, so the real SDK cannot pay with it.
        return "out_trade_no=" + order.id + "&subject=" + title + "&total_amount=" + order.price;
    }

    private Object check(Request r) {
        Order order = null;
        for (Order o : state.orders) if (o.id.equals(r.get("tran_id")) && o.user_id == r.user.id) order = o;
        if (order == null) throw new Fail(11003, "no such order");
        order.checks++;
        if (!order.paid) throw new Fail(11004, "not paid");
        return obj("transaction_id", order.id, "transaction_data", null);
    }

    /** The payment provider's notice that an order is paid: coins or VIP days go to the user. */
    static void paid(State state, Order order) {
        if (order.paid) return;
        order.paid = true;
        User user = state.user(order.user_id);
        if (!order.vip) {
            user.balance += order.coins;
            return;
        }
        long from = user.vip_expire > State.now() && user.vip_level == order.level ? user.vip_expire : State.now();
        user.vip_level = Math.max(order.level, state.vipLevel(user));
        user.vip_expire = from + order.days * 86400L;
    }

    // "pay": the user's paid orders; "income": the seed's diamond income records.
    private Object records(Request r) {
        List<Object> records = new ArrayList<>();
        if (r.get("type", "pay").equals("income")) {
            for (JsonElement e : state.list("wallet_records")) {
                JsonObject record = e.getAsJsonObject();
                if (record.get("user_id").getAsInt() != r.user.id) continue;
                records.add(obj("type", obj("text", record.get("text").getAsString()), "time_created", record.get("time").getAsLong(),
                        "balance_change", record.get("change").getAsString(), "cause", null));
            }
        } else {
            for (int i = state.orders.size() - 1; i >= 0; i--) {
                Order order = state.orders.get(i);
                if (order.user_id != r.user.id || !order.paid) continue;
                records.add(order.vip
                        ? obj("type", obj("text", "VIP"), "time_created", order.time_created, "balance_change", null,
                                "cause", state.vipLevelEntry(order.level).get("text").getAsString() + " " + order.days + " days")
                        : obj("type", obj("text", "Recharge"), "time_created", order.time_created, "balance_change", "+" + order.coins, "cause", null));
            }
        }
        return page(r, records, "records");
    }

    private Object withdrawals(Request r) {
        List<Object> records = new ArrayList<>();
        for (JsonElement e : state.list("withdrawals")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("user_id").getAsInt() != r.user.id) continue;
            records.add(obj("money_actual", w.get("money").getAsString(), "time_created", w.get("time").getAsLong(),
                    "status", obj("value", w.get("status").getAsInt(), "text", w.get("text").getAsString())));
        }
        return page(r, records, "records");
    }

    /** Page [page] (from 1) of 20; an empty page past the end is "no more" (code 1). */
    static Object page(Request r, List<Object> all, String key) {
        int page = Math.max(1, r.getInt("page", 1));
        int from = (page - 1) * 20;
        if (from >= all.size() && page > 1) throw new Fail(1, "no more");
        return obj(key, all.subList(Math.min(from, all.size()), Math.min(from + 20, all.size())));
    }
}
