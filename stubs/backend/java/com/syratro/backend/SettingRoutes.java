// Stand-in for the app server's paths of the settings, account, feedback and about.
package com.syratro.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.syratro.backend.BackendServer.Fail;
import static com.syratro.backend.Routes.obj;

/**
 * Registers signed-in user routes on the shared in-memory State: settings, feedback, logout,
 * account deletion, social bindings and a blacklist paged 20 at a time. It also has static helpers
 * that build the seed's welcome page and update package for file serving. Here logout only nulls
 * the token, and deletion only drops the user from the map. The package is a zip whose one entry,
 * version.txt, holds the seed's upgrade version.
 */
class SettingRoutes extends Area {
    SettingRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("POST user/settings", this::changeSettings);
        user("POST feedback/submit", this::feedback);
        user("POST user/logout", r -> {
            r.user.token = null;
            return null;
        });
        user("POST user/delete_myself", r -> {
            state.users.remove(r.user.id);
            return null;
        });
        user("GET user/social/binded", r -> obj("weixin", r.user.social.containsKey("WEIXIN"), "qq", r.user.social.containsKey("QQ")));
        // also ProfileRoutes
        user("GET user/blacklist", this::blacklist);
        // also CallRoutes
    }

    private User other(Request r) {
        User user = r.getInt("user_id", 0) == 0 ? r.user : state.user(r.getInt("user_id", 0));
        if (user == null) throw new Fail(10070, "no such user");
        return user;
    }

    // Only the switches sent change.
    private Object changeSettings(Request r) {
        User u = r.user;
        if (r.get("invisible") != null) u.invisible = r.getBool("invisible");
        if (r.get("video_enabled") != null) u.video_enabled = r.getBool("video_enabled");
        if (r.get("audio_enabled") != null) u.audio_enabled = r.getBool("audio_enabled");
        if (r.get("invisible_other") != null) u.invisible_other = r.getBool("invisible_other");
        if (r.get("invisible_me") != null) u.invisible_me = r.getBool("invisible_me");
        return null;
    }

    private Object feedback(Request r) {
        String content = r.get("content", "").trim();
        if (content.isEmpty()) throw new Fail(12001, "feedback is empty");
        if (content.length() > 200) throw new Fail(12002, "feedback is too long");
        state.feedback.add(obj("user_id", r.user.id, "content", content, "time", State.now()));
        return null;
    }

    private Object blacklist(Request r) {
        List<Object> users = new ArrayList<>();
        for (int id : r.user.blacklist) {
            User u = state.user(id);
            if (u != null) users.add(obj("id", u.id, "nick_name", u.nick_name, "avatar", u.avatar));
        }
        int page = Math.max(1, r.getInt("page", 1));
        int from = Math.min((page - 1) * 20, users.size());
        return obj("records", users.subList(from, Math.min(from + 20, users.size())), "has_more", from + 20 < users.size());
    }

    // ---- the seed's files that are not pictures (BackendServer.serveFile) ----

    static String contentType(String name) {
        return name.equals("seed-welcome.html") ? "text/html; charset=utf-8"
                : name.equals("seed-app.apk") ? "application/vnd.android.package-archive" : null;
    }

    /** The welcome page (its buttons call the app's goTask commands) and the update's package. */
    static byte[] seedFile(State state, String name) {
        if (name.equals("seed-welcome.html")) {
            StringBuilder page = new StringBuilder("<html><body><h1>Welcome</h1>");
            for (String task : new String[] {"POST_NEW", "POST_LIST", "RECHARGE_AMOUNT", "LOGIN_OUT", "HOME", "MESSAGE", "USER_MODIFY_PROFILE"}) {
                page.append("<button onclick=\"Android.goTask('").append(task).append("')\">").append(task).append("</button>");
            }
            return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                ZipEntry entry = new ZipEntry("version.txt");
                entry.setTime(0); // the same bytes on each download
                zip.putNextEntry(entry);
                zip.write(state.seed.getAsJsonObject("upgrade").get("version").getAsString().getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
