// Stand-in for the app server's paths of the speed chat and order grabbing.
package com.syratro.backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import static com.syratro.backend.BackendServer.Fail;

/**
 * Keeps the speed-chat queue as SpeedOrder entries in State. Enqueue checks the balance against
 * the call type's rule price and replaces the caller's open order. Anchors list open orders ten
 * per page and grab one by id. Cancel removes only unaccepted orders. Auto-accept only records the
 * anchor's price, bounded by the seed's first and last call price.
 */
class SpeedRoutes extends Area {
    private static final int PAGE = 10;

    SpeedRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("GET callme/v2/price", r -> Routes.obj("audio", state.rule("audio_price"), "video", state.rule("video_price")));
        user("POST callme/v2/enqueue", this::enqueue);
        user("POST callme/v2/cancel", r -> {
            cancel(r.user);
            return null;
        });
        user("POST callme/enable_auto_accept", this::autoAccept);
        user("GET callme/order/acceptable", this::acceptable);
        user("POST callme/order/accept", this::accept);
    }

    // A man waiting for a speed match is an open order that anchors can grab; he needs a minute's coins.
    private Object enqueue(Request r) {
        int type = r.getInt("call_type", 0);
        if (type != 1 && type != 2) throw new Fail(10601, "unknown call type");
        int amount = state.rule(type == 1 ? "video_price" : "audio_price");
        if (r.user.balance < amount) throw new Fail(10164, "not enough coins, please recharge");
        cancel(r.user);
        State.SpeedOrder order = new State.SpeedOrder();
        order.id = state.nextOrderId++;
        order.user_id = r.user.id;
        order.call_type = type;
        order.amount = amount;
        state.speedOrders.add(order);
        return null;
    }

    private void cancel(User user) {
        state.speedOrders.removeIf(o -> o.user_id == user.id && o.accepted_by == 0);
    }

    private Object autoAccept(Request r) {
        if (!r.getBool("enabled")) {
            state.autoAccept.remove(r.user.id);
            return null;
        }
        anchorOnly(r.user);
        int amount = r.getInt("amount", 0);
        List<Integer> prices = new ArrayList<>();
        for (JsonElement price : state.list("call_prices")) prices.add(price.getAsInt());
        if (amount < prices.get(0) || amount > prices.get(prices.size() - 1)) throw new Fail(10702, "price out of range");
        state.autoAccept.put(r.user.id, amount);
        return null;
    }

    private Object acceptable(Request r) {
        anchorOnly(r.user);
        List<Object> records = new ArrayList<>();
        int skip = (Math.max(r.getInt("page", 1), 1) - 1) * PAGE;
        for (State.SpeedOrder order : state.speedOrders) {
            if (order.accepted_by != 0 || skip-- > 0) continue;
            if (records.size() == PAGE) break;
            User u = state.user(order.user_id);
            records.add(Routes.obj("id", order.id, "amount", order.amount, "call_type", order.call_type,
                    "user", Routes.obj("id", u.id, "nick_name", u.nick_name, "avatar", u.avatar, "age", State.age(u.birthday))));
        }
        return Routes.obj("records", records);
    }

    private Object accept(Request r) {
        anchorOnly(r.user);
        int id = r.getInt("order_id", 0);
        for (State.SpeedOrder order : state.speedOrders) {
            if (order.id == id && order.accepted_by == 0) {
                order.accepted_by = r.user.id;
                return null;
            }
        }
        throw new Fail(10703, "the order was taken or cancelled");
    }

    private void anchorOnly(User user) {
        if (!user.anchor || !user.isGirl()) throw new Fail(10701, "only anchors can take orders");
    }
}
