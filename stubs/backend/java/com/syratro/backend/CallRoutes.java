// Stand-in for the app server's paths of the calls and the guide flows.
package com.syratro.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.syratro.backend.BackendServer.Fail;
import static com.syratro.backend.Routes.obj;

class CallRoutes extends Area {
    /** Seconds between token refreshes of a call; each refresh is one more paid minute. */
    static final int MINUTE = 60;

    CallRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("POST call/v2/local/send", this::send);
        user("POST call/v2/local/received_by_peer", r -> status(mine(r, "callee_id", true), "received"));
        user("POST call/v2/local/accepted", r -> accept(r, mine(r, "callee_id", true)));
        user("POST call/v2/local/refused", r -> status(mine(r, "callee_id", true), "refused"));
        user("POST call/v2/local/canceled", r -> status(mine(r, "callee_id", true), "canceled"));
        user("POST call/v2/local/failure", r -> status(mine(r, "callee_id", true), "failure"));
        user("POST call/v2/remote/received", this::received);
        user("POST call/v2/remote/accepted", r -> accept(r, mine(r, "caller_id", false)));
        user("POST call/v2/remote/refused", r -> status(mine(r, "caller_id", false), "refused"));
        user("POST call/v2/remote/canceled", r -> status(mine(r, "caller_id", false), "canceled"));
        user("POST call/v2/remote/failure", r -> status(mine(r, "caller_id", false), "failure"));
        user("POST call/v2/hangup", this::hangUp);
        user("POST call/v2/refresh_token", this::refreshToken);
        user("GET call/rating", r -> state.list("call_rating_tags"));
        user("POST call/rating", this::rate);
        user("GET user/search/detail", r -> callUser(other(r, "user_id")));
        user("GET guide/users/call", this::guideCall);
        user("GET guide/users/dispatch_call", r -> callUser(guideUser(r.user, false)));
        user("POST guide/users/pm", this::guidePmUsers);
        user("POST guide/pm/request", this::guidePm);
        user("POST guide/call/hangup", r -> r.user.guide_hangups.put(other(r, "user_id").id, r.getInt("action", 0)));
        // also ProfileRoutes (the person centre that places calls)
    }

    // ---- calls ----

    // Checks the callee and the caller's funds: 90001 when the coins don't cover a minute, 90011 when
    // the free trial is used up.
    private Object send(Request r) {
        User me = r.user;
        User callee = other(r, "callee_id");
        int type = r.getInt("call_type", 0);
        if (type < 1 || type > 4 || callee == me) throw new Fail(90002, "invalid call");
        if (me.gender != null && me.gender.equals(callee.gender)) throw new Fail(90003, "same gender can't call");
        if (current(callee) != null) throw new Fail(90004, "the user is busy");
        if (type > 2 && me.trial_calls <= 0) throw new Fail(90011, "the free call is used up");
        Call call = Call.open(state, me, callee, type);
        if (call.payer == me.id && me.balance < call.amount) {
            state.calls.remove(call);
            throw new Fail(90001, "insufficient balance");
        }
        return calleeInfo(call, me);
    }

    private Object received(Request r) {
        Call call = mine(r, "caller_id", false);
        if (!call.open()) throw new Fail(90020, "the call has ended");
        status(call, "received");
        return calleeInfo(call, r.user);
    }

    private Object accept(Request r, Call call) {
        if (!call.open()) throw new Fail(90020, "the call has ended");
        if (call.accepted_at == 0) {
            User payer = state.user(call.payer);
            if (payer != null && payer.balance < call.amount) throw new Fail(90001, "insufficient balance");
            if (call.trial()) state.user(call.caller).trial_calls--;
            call.status = "accepted";
            call.accepted_at = State.now();
            charge(call);
        }
        return acceptInfo(call);
    }

    // Every MINUTE the payer's app renews the token and pays the next minute; the other side only renews.
    // A trial call's first renewal (half-way) tells that the free call is used up.
    private Object refreshToken(Request r) {
        Call call = current(r.user);
        if (call == null || !call.status.equals("accepted")) throw new Fail(90020, "no call in progress");
        if (call.trial()) {
            Fail fail = new Fail(90011, "the free call is used up");
            fail.data = obj("free_call_used", true);
            throw fail;
        }
        if (call.payer == r.user.id) {
            if (r.user.balance < call.amount) {
                end(call, r.user, State.now() - call.accepted_at);
                throw new Fail(90001, "insufficient balance");
            }
            charge(call);
        }
        return acceptInfo(call);
    }

    private Object hangUp(Request r) {
        Call call = current(r.user);
        if (call != null) end(call, r.user, r.getInt("duration", 0));
        return null;
    }

    private Object rate(Request r) {
        int stars = r.getInt("stars", 0);
        if (stars < 1 || stars > 5) throw new Fail(90030, "rate with 1 to 5 stars");
        User.Rating rating = new User.Rating();
        rating.user_id = r.user.id;
        rating.stars = stars;
        for (String tag : r.get("tags", "").split(",")) if (!tag.trim().isEmpty()) rating.tags.add(tag.trim());
        other(r, "user_id").ratings.add(rating);
        return null;
    }

    private void charge(Call call) {
        User payer = state.user(call.payer);
        if (payer == null) return;
        payer.balance -= call.amount;
        call.charged += call.amount;
        User earner = state.user(call.payer == call.caller ? call.callee : call.caller);
        earner.withdraw_balance += call.amount;
    }

    /** Ended by [by]: a call not yet accepted is refused by its callee or canceled by its caller. */
    private void end(Call call, User by, long duration) {
        call.status = call.accepted_at != 0 ? "ended" : call.callee == by.id ? "refused" : "canceled";
        call.duration = duration;
    }

    private static Object status(Call call, String status) {
        if (call.open() && !call.status.equals("accepted")) call.status = status;
        return null;
    }

    /** The latest call between r.user and the user named by the parameter, r.user being the caller or callee. */
    private Call mine(Request r, String param, boolean caller) {
        int other = r.getInt(param, 0);
        for (int i = state.calls.size() - 1; i >= 0; i--) {
            Call call = state.calls.get(i);
            if (caller ? call.caller == r.user.id && call.callee == other : call.callee == r.user.id && call.caller == other) {
                return call;
            }
        }
        throw new Fail(90020, "no such call");
    }

    /** The call that [user] is in (ringing or talking), or null. */
    private Call current(User user) {
        for (Call call : state.calls) {
            if (call.open() && (call.caller == user.id || call.callee == user.id)) return call;
        }
        return null;
    }

    /** entity/CalleeInfo.kt as [me] sees the call. */
    private Map<String, Object> calleeInfo(Call call, User me) {
        return obj("callee", callUser(state.user(call.callee)), "caller", callUser(state.user(call.caller)),
                "call_type", call.type, "is_pay_user", call.payer == me.id, "amount", call.amount);
    }

    /** common/tttcallback/CallAcceptInfo.kt: the RTC token of the call's channel. */
    private Map<String, Object> acceptInfo(Call call) {
        User payer = state.user(call.payer);
        return obj("token", "rtc-" + call.channel + "-" + call.charged, "channel_id", call.channel, "expire_in", MINUTE * 2,
                "next_refresh_token", payer == null || call.amount == 0 ? 99 : payer.balance / call.amount,
                "timeout_seconds", call.trial() ? MINUTE / 2 : MINUTE, "free_call_used", call.trial());
    }

    /** entity/CallUserInfo.kt */
    Map<String, Object> callUser(User u) {
        Map<String, Object> info = shapes.anchorInfo(u, u);
        return obj("id", u.id, "nick_name", info.get("nick_name"), "avatar", info.get("avatar"), "age", info.get("age"),
                "is_verified", u.verify == 2, "gender", info.get("gender"), "settings", info.get("settings"),
                "gallery", info.get("gallery"));
    }

    // ---- guide flows ----

    /** The newest online user of the other gender who is in no call: an anchor for men's guide calls, a man for women. */
    private User guideUser(User me, boolean anchor) {
        List<User> users = new ArrayList<>(state.users.values());
        for (int i = users.size() - 1; i >= 0; i--) {
            User u = users.get(i);
            if (u != me && u.gender != null && !u.gender.equals(me.gender) && state.isOnline(u)
                    && (!anchor || u.anchor) && current(u) == null) {
                return u;
            }
        }
        throw new Fail(90040, "nobody to call");
    }

    // An anchor's call that the man's app shows as incoming (it can't be answered without coins).
    private Object guideCall(Request r) {
        User anchor = guideUser(r.user, true);
        Call.open(state, anchor, r.user, 1).status = "received";
        return callUser(anchor);
    }

    // Online users of the other gender who are not among the user's friends and got no guide message yet.
    private Object guidePmUsers(Request r) {
        List<String> friends = Arrays.asList(r.get("friend_ids", "").split(","));
        List<Integer> ids = new ArrayList<>();
        for (User u : state.users.values()) {
            if (u != r.user && u.gender != null && !u.gender.equals(r.user.gender) && state.isOnline(u)
                    && !friends.contains(String.valueOf(u.id)) && !r.user.guide_pms.containsKey(u.id)) {
                ids.add(u.id);
            }
        }
        return ids;
    }

    private Object guidePm(Request r) {
        User to = other(r, "user_id");
        String bean = r.get("bean", "");
        if (bean.isEmpty()) throw new Fail(90041, "nothing to send");
        r.user.guide_pms.put(to.id, bean);
        return null;
    }

    /** The seed's speechcraft under /files/speechcraft/: its index (a version, the files' URLs) or a file, a type line and texts. */
    static byte[] speechcraft(State state, String name) {
        JsonObject speechcraft = state.seed.getAsJsonObject("speechcraft");
        if (name.equals("index.json")) return speechcraft.get("index").toString().getBytes(StandardCharsets.UTF_8);
        List<String> lines = new ArrayList<>();
        for (JsonElement line : speechcraft.getAsJsonArray(name)) lines.add(line.getAsString());
        return String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
    }

    private User other(Request r, String param) {
        User user = state.user(r.getInt(param, 0));
        if (user == null) throw new Fail(10070, "no such user");
        return user;
    }
}
