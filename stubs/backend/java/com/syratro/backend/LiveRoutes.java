// Stand-in for the app server's paths of the live chat.
package com.syratro.backend;

import com.syratro.android.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.syratro.backend.BackendServer.Fail;

public class LiveRoutes extends Area {
    LiveRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("GET livechat/broadcaster/ids", this::ids);
        user("GET livechat/broadcaster/token", this::token);
        user("POST livechat/broadcaster/leave", r -> {
            state.broadcasters.remove(Integer.valueOf(r.user.id));
            return null;
        });
    }

    /** The RTC channel a broadcaster publishes to (audiences join it). */
    public static String liveChannel(int userId) {
        return "live_" + userId;
    }

    // The broadcasters on air now, but not the caller.
    private Object ids(Request r) {
        List<Integer> ids = new ArrayList<>();
        for (int id : state.broadcasters) if (id != r.user.id) ids.add(id);
        return Routes.obj("ids", ids, "time", State.now());
    }

    // Without user_id: the caller goes on air (anchors only). With it: an audience's tokens for that broadcaster.
    private Object token(Request r) {
        int id = r.getInt("user_id", 0);
        User u = id == 0 ? r.user : state.user(id);
        if (id == 0 || id == r.user.id) {
            if (!u.anchor || !u.isGirl()) throw new Fail(403, "only anchors can go live");
            if (u.verify != 2) throw new Fail(10501, "verification not passed");
            if (!state.broadcasters.contains(u.id)) state.broadcasters.add(u.id);
        } else if (u == null || !state.broadcasters.contains(id)) {
            throw new Fail(10502, "the broadcaster is not live");
        }
        return Routes.obj("live", rtcToken(r.user, liveChannel(u.id)), "live_chat", rtcToken(r.user, "live_chat_" + u.id),
                "user", r.getBool("include_user_info") ? shapes.anchorInfo(r.user, u) : null);
    }

    private Map<String, Object> rtcToken(User me, String channel) {
        return Routes.obj("expire_in", 3600, "token", "rtc-" + MD5Util.getMD5String(me.id + ":" + channel), "channel_id", channel);
    }
}
