// Stand-in for the app server's API paths (model/api/ApiService.kt): each answer computed from State and the request.
package com.syratro.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.syratro.backend.BackendServer.Fail;

class Routes extends Area {
    Routes(State state) {
        super(state, null);
    }

    @Override
    void add() {
        open("GET launch_v2", this::launch);
        open("GET check_upgrade/android", r -> state.seed.get("upgrade"));
        open("POST sms/send_register_verify_code", this::sendCode);
        open("POST user/login/mobile/callback", this::mobileLogin);
        open("POST user/login/callback", this::socialLogin);
        user("POST user/info/init", this::initInfo);
        user("POST user/avatar/upload", this::uploadAvatar);
        user("POST content_safe/text_scan", r -> obj("pass", passes(r.get("content", ""))));
        user("GET user/feature/all", this::featureAll);
        user("POST user/feature", this::setFeatures);
        user("GET tag/beauty", r -> state.list("beauty_tags"));
        user("POST post/new", this::newPost);
        user("POST user/verify_video", this::submitVerify);
        user("GET user/profile/summary", r -> userInfo(r.user));
        user("GET user/level/vip", r -> vipInfo(other(r)));
        user("POST pm/launch", r -> obj("user_id", state.imId(r.user), "sign", State.imSign(state.imId(r.user))));
        user("POST push/refresh_token", this::refreshRtmToken);
        user("POST heartbeat", r -> null);
        user("GET callme/prices", r -> state.list("call_prices"));
        user("GET user/post/latest", this::latestPost);
        user("GET guide/users", this::guideUsers);
        user("GET game/sign/check", r -> obj("sign", today().equals(r.user.sign_date)));
        user("POST game/sign", this::sign);
        user("POST user/bind_mobile", this::bindMobile);
    }

    // ---- launch and login ----

    private Object launch(Request r) {
        return state.launch;
    }

    private Object sendCode(Request r) {
        String mobile = r.get("mobile", "").trim();
        if (!mobile.matches("\\d{6,15}")) throw new Fail(10001, "invalid mobile number");
        state.sendSms(mobile);
        return null;
    }

    private Object mobileLogin(Request r) {
        String mobile = r.get("mobile", "").trim();
        if (!state.useSms(mobile, r.get("verify_code", "").trim())) throw new Fail(10002, "wrong verification code");
        User user = state.userByMobile(mobile);
        if (user == null) {
            user = state.createUser();
            user.mobile = mobile;
            user.channel_id = r.get("channel_id");
        }
        return login(user);
    }

    // userinfo is the sign-in service's profile map as JSON (uid, name, iconurl, gender ...).
    private Object socialLogin(Request r) {
        String type = r.get("social_type", "");
        JsonObject info;
        try {
            info = new Gson().fromJson(r.get("userinfo", ""), JsonObject.class);
        } catch (RuntimeException e) {
            info = null;
        }
        String uid = info == null ? null : text(info, "uid", text(info, "openid", null));
        if (type.isEmpty() || uid == null) throw new Fail(10003, "social sign-in failed");
        User user = state.userBySocial(type, uid);
        if (user == null) {
            user = state.createUser();
            user.social.put(type, uid);
            user.nick_name = text(info, "name", null);
            user.avatar = text(info, "iconurl", null);
            user.channel_id = r.get("channel_id");
        }
        return login(user);
    }

    private Map<String, Object> login(User user) {
        state.newSession(user);
        user.last_active = State.now();
        return obj("userId", user.id, "authorized_key", user.token,
                "push", obj("token", rtmToken(user)),
                "name", user.nick_name, "headimg", user.avatar, "mobile", user.mobile,
                "mobile_bind_completed", user.mobile != null,
                "profile_completed", user.profile_completed,
                "gender", user.gender == null ? -1 : user.gender,
                "birthday", user.birthday, "verify", user.verify);
    }

    private Map<String, Object> rtmToken(User user) {
        return obj("cname", String.valueOf(user.id), "expire_in", 86400, "token", user.rtm_token);
    }

    private Object refreshRtmToken(Request r) {
        r.user.rtm_token = state.newRtmToken(r.user);
        return obj("token", r.user.rtm_token, "cname", String.valueOf(r.user.id));
    }

    private Object bindMobile(Request r) {
        String mobile = r.get("mobile", "").trim();
        if (!state.useSms(mobile, r.get("verify_code", "").trim())) throw new Fail(10002, "wrong verification code");
        User other = state.userByMobile(mobile);
        if (other != null && other != r.user) throw new Fail(10004, "this number belongs to another account");
        r.user.mobile = mobile;
        return null;
    }

    // ---- profile completion ----

    private Object initInfo(Request r) {
        User user = r.user;
        if (user.profile_completed) throw new Fail(10010, "profile already completed");
        int gender = r.getInt("gender", -1);
        String nick = r.get("nick_name", "").trim();
        String birthday = r.get("birthday", "");
        if (gender != 0 && gender != 1) throw new Fail(10011, "choose a gender");
        if (nick.isEmpty()) throw new Fail(10012, "nickname is empty");
        if (!passes(nick)) throw new Fail(10013, "nickname is not allowed");
        if (State.age(birthday) < 18) throw new Fail(10014, "you must be 18 or older");
        user.gender = gender;
        user.nick_name = nick;
        user.birthday = birthday;
        user.profile_completed = true;
        user.verify = 0;
        return null;
    }

    boolean passes(String text) {
        String lower = text.toLowerCase();
        for (JsonElement word : state.list("text_scan_words")) {
            if (lower.contains(word.getAsString().toLowerCase())) return false;
        }
        return true;
    }

    private Object uploadAvatar(Request r) {
        if (r.files.isEmpty()) throw new Fail(10020, "no file");
        State.StoredFile file = state.store(r.user, r.files.get(0), false);
        r.user.avatar = state.fileUrl(file.id);
        return obj("id", file.id, "url", r.user.avatar);
    }

    private Object featureAll(Request r) {
        List<Object> groups = new ArrayList<>();
        List<Object> flat = new ArrayList<>();
        int type = 0;
        for (JsonElement group : state.list("features")) {
            type++;
            List<Object> items = new ArrayList<>();
            for (JsonElement element : group.getAsJsonArray()) {
                JsonObject feature = element.getAsJsonObject();
                int id = feature.get("id").getAsInt();
                int total = 0;
                for (User user : state.users.values()) if (user.features.contains(id)) total++;
                items.add(obj("id", id, "name", feature.get("name").getAsString(), "type", type, "total_users", total));
            }
            groups.add(items);
            flat.addAll(items);
        }
        return r.getBool("to_list") ? groups : flat;
    }

    private Object setFeatures(Request r) {
        List<Integer> ids = new ArrayList<>();
        for (String id : r.get("feature_ids", "").split(",")) {
            try {
                int value = Integer.parseInt(id.trim());
                if (state.feature(value) != null && !ids.contains(value)) ids.add(value);
            } catch (NumberFormatException ignored) {
                // not a feature id
            }
        }
        if (ids.isEmpty()) throw new Fail(10030, "choose at least one label");
        if (ids.size() > state.rule("max_features")) throw new Fail(10031, "too many labels");
        r.user.features = ids;
        List<Object> chosen = new ArrayList<>();
        for (int id : ids) chosen.add(obj("value", id, "text", state.feature(id).get("name").getAsString()));
        return chosen;
    }

    // Female verification: profile details, beauty tags and three or more selfies; review starts.
    private Object submitVerify(Request r) {
        User user = r.user;
        if (user.verify == 1 || user.verify == 2) throw new Fail(10040, "verification already submitted");
        String nick = r.get("nick_name", "").trim();
        if (nick.isEmpty() || !passes(nick)) throw new Fail(10013, "nickname is not allowed");
        List<Integer> tags = new ArrayList<>();
        for (String tag : r.get("beauty_tags", "").split(",")) {
            if (tag.trim().matches("\\d+") && state.beautyTag(Integer.parseInt(tag.trim())) != null) {
                tags.add(Integer.parseInt(tag.trim()));
            }
        }
        if (tags.isEmpty()) throw new Fail(10041, "choose a label");
        if (r.files.size() < 3) throw new Fail(10042, "upload three selfies");
        String[] zone = state.zone(r.get("zone_id", ""));
        if (zone != null) {
            user.province = zone[0];
            user.city = zone[1];
        }
        user.nick_name = nick;
        if (State.age(r.get("birthday", "")) >= 18) user.birthday = r.get("birthday");
        if (r.get("weixin") != null) user.weixin = r.get("weixin");
        if (r.get("qq") != null) user.qq = r.get("qq");
        user.beauty_tags = tags;
        boolean gallery = r.getBool("is_gallery");
        for (Request.Part part : r.files) state.store(user, part, gallery);
        user.verify = 1;
        return null;
    }

    // A post with its files: an avatar (is_avatar, also becomes the user's avatar), gallery pictures
    // (is_gallery) or a plain post.
    private Object newPost(Request r) {
        if (r.files.isEmpty() && r.get("content", "").isEmpty()) throw new Fail(10050, "nothing to publish");
        boolean avatar = r.getBool("is_avatar");
        boolean gallery = r.getBool("is_gallery");
        List<State.StoredFile> stored = new ArrayList<>();
        for (Request.Part part : r.files) stored.add(state.store(r.user, part, gallery));
        boolean video = !stored.isEmpty() && stored.get(0).contentType.startsWith("video");
        State.Post post = state.addPost(r.user, avatar ? 3 : video ? 2 : 1, r.get("content"), stored);
        post.city = r.get("city");
        post.location = r.get("location");
        if (avatar && !stored.isEmpty()) r.user.avatar = state.fileUrl(stored.get(0).id);
        List<Object> galleries = new ArrayList<>();
        for (State.StoredFile file : stored) galleries.add(obj("id", file.id, "url", state.fileUrl(file.id)));
        return obj("id", post.id, "galleries", galleries);
    }

    private Object latestPost(Request r) {
        State.Post post = state.latestPost(r.user, r.getInt("type", 1));
        return post == null || post.files.isEmpty() ? null : postInfo(r.user, post);
    }

    // ---- main screen ----

    // The welfare draw: men with trial calls left get online women who passed verification.
    private Object guideUsers(Request r) {
        List<Object> users = new ArrayList<>();
        User me = r.user;
        if (!me.isGirl() && me.trial_calls > 0) {
            for (User other : state.users.values()) {
                if (other.isGirl() && other.verify == 2 && state.isOnline(other) && users.size() < 6) {
                    users.add(anchorInfo(me, other));
                }
            }
        }
        return obj("users", users, "beauty", users, "continue", !users.isEmpty(),
                "times", me.trial_calls, "next_time", 0);
    }

    private Object sign(Request r) {
        if (today().equals(r.user.sign_date)) throw new Fail(10060, "already signed in today");
        int coins = state.rule("sign_award_coins");
        r.user.sign_date = today();
        r.user.balance += coins;
        return obj("award", Collections.singletonList(obj("type", true, "text", "+" + coins + " coins", "extra", obj())));
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private User other(Request r) {
        int id = r.getInt("user_id", 0);
        User user = id == 0 ? r.user : state.user(id);
        if (user == null) throw new Fail(10070, "no such user");
        return user;
    }

    // ---- JSON shapes (the app's entity classes) ----

    /** entity/user/UserInfo.kt */
    Map<String, Object> userInfo(User u) {
        List<Object> tags = new ArrayList<>();
        for (int value : u.beauty_tags) if (state.beautyTag(value) != null) tags.add(state.beautyTag(value));
        return obj("id", u.id, "nick_name", nz(u.nick_name), "avatar", nz(u.avatar), "mobile", u.mobile,
                "birthday", u.birthday, "gender", gender(u), "verify", obj("status", verifyStatus(u)),
                "settings", obj("video_price", u.video_price, "audio_price", u.audio_price,
                        "contact_price", u.contact_price, "pm_charge_enabled", u.pm_charge_enabled,
                        "invisible", u.invisible, "invisible_other", u.invisible_other, "invisible_me", u.invisible_me,
                        "video_enabled", u.video_enabled, "audio_enabled", u.audio_enabled, "live_chat", u.live_chat),
                "balance", balance(u),
                "zone", obj("province", obj("name", u.province), "city", obj("name", u.city)),
                "weixin", u.weixin, "qq", u.qq, "weight", u.weight, "height", u.height,
                "job", obj("text", u.job), "constellation", obj("text", u.constellation),
                "beauty_tags", tags,
                "level", obj("glamour", obj("score", u.glamour), "rich", obj("score", u.rich)),
                "type", obj("anchor", u.anchor));
    }

    /** entity/user/UserInfo.kt BalanceBean */
    Map<String, Object> balance(User u) {
        JsonObject vip = state.vipLevelEntry(state.vipLevel(u));
        return obj("balance", u.balance, "withdraw_balance", u.withdraw_balance,
                "vip_level", obj("value", state.vipLevel(u), "text", vip.get("text").getAsString(), "icon", null));
    }

    /** entity/user/UserVipInfo.kt: the current level (0 when not VIP or expired) and the next one. */
    Map<String, Object> vipInfo(User u) {
        int level = state.vipLevel(u);
        JsonObject next = state.vipLevelEntry(level + 1);
        return obj("score", u.vip_score, "current", vipLevel(state.vipLevelEntry(level), level == 0 ? 0 : u.vip_expire),
                "next", vipLevel(next, 0));
    }

    private Map<String, Object> vipLevel(JsonObject entry, long expire) {
        return obj("value", entry.get("value").getAsInt(), "text", entry.get("text").getAsString(),
                "icon", null, "avatar_frame", null, "background", null, "chat_bubble", null, "badge", "",
                "expire", expire, "score_level", obj("score", entry.get("score").getAsInt(), "name", entry.get("text").getAsString()));
    }

    /** entity/home/AnchorInfo.kt as [me] sees [u]: status 10 online, 3 invisible, 0 offline; vstatus ignores invisibility. */
    Map<String, Object> anchorInfo(User me, User u) {
        boolean online = state.isOnline(u);
        Map<String, Object> status = online ? u.invisible ? obj("value", 3, "text", "Invisible") : obj("value", 10, "text", "Online")
                : obj("value", 0, "text", "Offline");
        List<Object> videos = new ArrayList<>();
        for (State.StoredFile file : state.files.values()) {
            if (file.user_id == u.id && file.gallery && file.contentType.startsWith("video")) {
                videos.add(obj("url", state.fileUrl(file.id), "cover", nz(u.avatar)));
            }
        }
        return obj("id", u.id, "nick_name", nz(u.nick_name), "avatar", nz(u.avatar), "age", State.age(u.birthday),
                "gender", gender(u), "vip", obj("value", state.vipLevel(u)),
                "stats", obj("glamour", obj("icon", ""), "rich", obj("icon", "")),
                "status", status, "vstatus", online ? obj("value", 10, "text", "Online") : obj("value", 0, "text", "Offline"),
                "last_online", lastOnline(u), "is_followed", me.following.contains(u.id), "has_video", state.hasVideo(u),
                "is_new", State.now() - u.time_created < 7 * 86400, "time_visitted", 0,
                "gallery", obj("video", videos),
                "settings", obj("video_price", String.valueOf(u.video_price), "audio_price", String.valueOf(u.audio_price)));
    }

    /** entity/dynamic/DynamicInfo.kt as [me] sees it. */
    Map<String, Object> postInfo(User me, State.Post post) {
        User u = state.user(post.user_id);
        List<Object> files = new ArrayList<>();
        for (int id : post.files) files.add(obj("url", state.fileUrl(id), "cover", obj("thumb", state.fileUrl(id))));
        String[] types = {"", "Picture", "Video", "Avatar"};
        return obj("id", post.id,
                "user", obj("id", u.id, "nick_name", u.nick_name, "avatar", u.avatar, "age", State.age(u.birthday),
                        "gender", gender(u), "vip", obj("value", state.vipLevel(u), "avatar_frame", null),
                        "stats", obj("glamour", obj("icon", ""), "rich", obj("icon", ""))),
                "status", obj("value", post.status, "text", post.status == 1 ? "Approved" : "Under review"),
                "type", obj("value", post.type, "text", types[post.type]),
                "content", post.content, "total_likes", post.likes.size(), "liked", post.likes.contains(me.id), "time_created", post.time_created,
                "geo", post.city == null ? null : obj("city", post.city, "location", post.location), "files", files);
    }

    private Map<String, Object> gender(User u) {
        int value = u.gender == null ? -1 : u.gender;
        return obj("value", value, "text", value == 0 ? "Female" : value == 1 ? "Male" : "");
    }

    private static Map<String, Object> verifyStatus(User u) {
        String[] texts = {"Not submitted", "Under review", "Verified", "Failed"};
        return obj("value", u.verify, "text", u.verify >= 0 && u.verify < texts.length ? texts[u.verify] : "");
    }

    private String lastOnline(User u) {
        if (state.isOnline(u)) return "Online";
        if (u.last_active == 0) return "Offline";
        long minutes = (State.now() - u.last_active) / 60;
        return minutes < 60 ? minutes + " min ago" : minutes < 1440 ? minutes / 60 + " h ago" : minutes / 1440 + " d ago";
    }

    private static String nz(String text) {
        return text == null ? "" : text;
    }

    private static String text(JsonObject json, String name, String fallback) {
        JsonElement value = json == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
