// Stand-in for the app server's paths of the profiles and profile editing.
package com.syratro.backend;

import static com.syratro.backend.BackendServer.Fail;

class ProfileRoutes extends Area {
    ProfileRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("POST user/follow", this::follow);
        user("DELETE user/follow", this::unfollow);
        // also SettingRoutes
        user("GET user/settings", r -> shapes.userInfo(r.user).get("settings"));
    }

    private Object follow(Request r) {
        User other = state.user(r.getInt("user_id", 0));
        if (other == null) throw new Fail(10070, "no such user");
        if (other == r.user) throw new Fail(10080, "you can't follow yourself");
        if (!r.user.following.contains(other.id)) r.user.following.add(other.id);
        return null;
    }

    private Object unfollow(Request r) {
        r.user.following.remove(Integer.valueOf(r.getInt("user_id", 0)));
        return null;
    }
}
