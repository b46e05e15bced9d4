// Stand-in for the app server's paths of the profiles and profile editing.
package com.syratro.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.syratro.backend.BackendServer.Fail;
import static com.syratro.backend.Routes.obj;

class ProfileRoutes extends Area {
    /** Items of one page of the paged lists. */
    private static final int PAGE = 20;

    ProfileRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("POST user/follow", this::follow);
        user("DELETE user/follow", this::unfollow);
        // also SettingRoutes
        user("GET user/settings", r -> shapes.userInfo(r.user).get("settings"));
        user("GET user/profile/home", this::profileHome);
        user("GET user/status", r -> shapes.anchorInfo(r.user, other(r, "user_id")));
        user("GET user/blacklist/exists", r -> obj("in_blacklist", r.user.blacklist.contains(other(r, "black_user_id").id)));
        user("POST user/blacklist", this::block);
        user("DELETE user/blacklist", r -> {
            r.user.blacklist.remove(Integer.valueOf(other(r, "black_user_id").id));
            return null;
        });
        user("POST user/chat_up", this::chatUp);
        user("GET user/stats/social_summary", this::socialSummary);
        user("GET user/visitor/list", this::visitors);
        user("GET user/gift/list/receive", this::giftsReceived);
        user("GET user/rating/list", this::ratings);
        user("GET user/gallery/list", r -> gallery(other(r, "user_id")));
        user("DELETE user/gallery", this::deleteGallery);
        user("GET tag/user", r -> obj("beauty", state.list("beauty_tags"), "job", state.list("jobs"),
                "constellation", state.list("constellations")));
        user("POST user/info/modify", this::modify);
        user("GET user/level/glamour", r -> obj("score", other(r, "user_id").glamour));
        user("GET user/setting/charge", this::chargeSettings);
        user("POST user/setting/video/charge", r -> setPrice(r, "max_video_price"));
        user("POST user/setting/audio/charge", r -> setPrice(r, "max_audio_price"));
        user("POST user/setting/contact/charge", r -> setPrice(r, "max_contact_price"));
        user("POST user/setting/pm/charge", r -> {
            r.user.pm_charge_enabled = r.getBool("value") ? 1 : 0;
            return null;
        });
        user("GET zone/province", r -> zones(null));
        user("GET zone/children", r -> zones(r.get("zone_id", "")));
        // also FeedRoutes
        user("GET user/post/list", this::posts);
    }

    private User other(Request r, String param) {
        int id = r.getInt(param, 0);
        User user = id == 0 ? r.user : state.user(id);
        if (user == null) throw new Fail(10070, "no such user");
        return user;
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

    // ---- profiles ----

    /** entity/home/OtherAnchorInfo as the caller sees [u]; a look at another's profile counts as a visit. */
    private Object profileHome(Request r) {
        User me = r.user;
        User u = other(r, "user_id");
        if (u != me) u.visitors.put(me.id, State.now());
        Map<String, Object> info = shapes.userInfo(u);
        List<String> tags = new ArrayList<>();
        for (int value : u.beauty_tags) if (state.beautyTag(value) != null) tags.add(state.beautyTag(value).get("text").getAsString());
        for (int id : u.features) if (state.feature(id) != null) tags.add(state.feature(id).get("name").getAsString());
        int stars = 0;
        for (User.Rating rating : u.ratings) stars += rating.stars;
        info.putAll(obj("im_id", state.imId(u), "age", State.age(u.birthday), "is_followed", me.following.contains(u.id),
                "is_buy_contact", me.contacts_bought.contains(u.id), "is_anchor", u.anchor, "tags", tags,
                "settings", obj("video_price", u.video_price, "audio_price", u.audio_price, "contact_price", u.contact_price,
                        "free_called", me.trial_calls <= 0),
                "share", obj("url", state.host + "/share/" + u.id, "title", u.nick_name, "description", u.city, "image", u.avatar),
                "balance", obj("vip_level", obj("value", state.vipLevel(u), "icon", null, "avatar_frame", null)),
                "level", obj("glamour", obj("icon", ""), "rich", obj("icon", "")),
                "stats", obj("avg_stars", obj("value", u.ratings.isEmpty() ? 0 : stars / u.ratings.size())),
                "galleries", gallery(u)));
        info.putAll(MessageRoutes.contact(me, u));
        return info;
    }

    private Object block(Request r) {
        User other = other(r, "black_user_id");
        if (other == r.user) throw new Fail(10090, "you can't block yourself");
        if (!r.user.blacklist.contains(other.id)) r.user.blacklist.add(other.id);
        return null;
    }

    private Object chatUp(Request r) {
        User other = other(r, "user_id");
        if (other == r.user) throw new Fail(10091, "you can't greet yourself");
        if (other.blacklist.contains(r.user.id)) throw new Fail(10092, "this user doesn't accept your greetings");
        if (r.user.chat_ups.contains(other.id)) throw new Fail(10093, "you have greeted this user already");
        r.user.chat_ups.add(other.id);
        return null;
    }

    private Object socialSummary(Request r) {
        User me = r.user;
        int followers = 0;
        for (User u : state.users.values()) if (u.following.contains(me.id)) followers++;
        int newVisitors = 0;
        for (long time : me.visitors.values()) if (time > me.visitors_seen) newVisitors++;
        return obj("follower", obj("total_records", followers, "total_new", 0),
                "following", obj("total_records", me.following.size(), "total_new", 0),
                "visitor", obj("total_records", me.visitors.size(), "total_new", newVisitors));
    }

    /** The visitors, latest first; the ones since the last look are new. */
    private Object visitors(Request r) {
        User me = r.user;
        List<Map.Entry<Integer, Long>> visits = new ArrayList<>(me.visitors.entrySet());
        visits.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> records = new ArrayList<>();
        for (Map.Entry<Integer, Long> visit : page(r, visits)) {
            Map<String, Object> info = shapes.anchorInfo(me, state.user(visit.getKey()));
            info.put("time_visitted", visit.getValue());
            info.put("is_new", visit.getValue() > me.visitors_seen);
            records.add(info);
        }
        if (r.getInt("page", 1) == 1) me.visitors_seen = State.now();
        return paged(records, visits.size(), r);
    }

    private Object giftsReceived(Request r) {
        User u = other(r, "user_id");
        List<Object> all = new ArrayList<>();
        for (JsonElement element : state.list("gifts")) {
            JsonObject gift = element.getAsJsonObject();
            Integer qty = u.gifts_received.get(gift.get("id").getAsInt());
            if (qty != null) all.add(obj("gift", obj("name", gift.get("name").getAsString(), "icon", gift.get("icon").getAsString()), "qty", qty));
        }
        return paged(page(r, all), all.size(), r);
    }

    private Object ratings(Request r) {
        User u = other(r, "user_id");
        List<Object> all = new ArrayList<>();
        for (int i = u.ratings.size() - 1; i >= 0; i--) {
            User.Rating rating = u.ratings.get(i);
            User by = state.user(rating.user_id);
            all.add(obj("user", obj("id", by.id, "nick_name", by.nick_name, "avatar", by.avatar, "age", State.age(by.birthday),
                    "gender", obj("value", by.gender, "text", by.isGirl() ? "Female" : "Male")), "tags", rating.tags));
        }
        return paged(page(r, all), all.size(), r);
    }

    private <T> List<T> page(Request r, List<T> all) {
        int from = Math.max(0, (r.getInt("page", 1) - 1) * PAGE);
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
    }

    private static Object paged(List<?> records, int total, Request r) {
        return obj("records", records, "total_records", total, "has_more", r.getInt("page", 1) * PAGE < total);
    }

    /** One user's posts, newest first: all but avatars, or those of one type (1 pictures, 2 videos). */
    private Object posts(Request r) {
        User u = other(r, "user_id");
        int type = r.getInt("type", 0);
        List<Object> all = new ArrayList<>();
        for (int i = state.posts.size() - 1; i >= 0; i--) {
            State.Post post = state.posts.get(i);
            if (post.user_id == u.id && post.type != 3 && (type == 0 || post.type == type) && (post.status == 1 || u == r.user)) all.add(shapes.postInfo(r.user, post));
        }
        return obj("records", page(r, all));
    }

    // ---- gallery and profile editing ----

    /** entity/user/UserGalleryInfo: the pictures (type 1) and videos (type 3) of [u]'s gallery. */
    private List<Object> gallery(User u) {
        List<Object> items = new ArrayList<>();
        for (State.StoredFile file : state.files.values()) {
            if (file.user_id != u.id || !file.gallery) continue;
            String url = state.fileUrl(file.id);
            items.add(obj("id", file.id, "url", url, "thumbnail", url,
                    "type", obj("value", file.contentType.startsWith("video") ? 3 : 1), "status", obj("value", 1)));
        }
        return items;
    }

    private Object deleteGallery(Request r) {
        State.StoredFile file = state.files.get(r.getInt("gallery_id", 0));
        if (file == null || file.user_id != r.user.id || !file.gallery) throw new Fail(10100, "no such picture");
        file.gallery = false;
        return gallery(r.user);
    }

    private Object modify(Request r) {
        User u = r.user;
        String nick = r.get("nick_name");
        if (nick != null && (nick.trim().isEmpty() || !shapes.passes(nick))) throw new Fail(10013, "nickname is not allowed");
        String birthday = r.get("birthday");
        if (birthday != null && State.age(birthday) < 18) throw new Fail(10014, "you must be 18 or older");
        String[] zone = r.get("zone_id") == null ? null : state.zone(r.get("zone_id"));
        if (r.get("zone_id") != null && zone == null) throw new Fail(10101, "no such city");
        Double height = number(r.get("height"));
        Double weight = number(r.get("weight"));
        if (nick != null) u.nick_name = nick.trim();
        if (birthday != null) u.birthday = birthday;
        if (zone != null) {
            u.province = zone[0];
            u.city = zone[1];
        }
        if (r.get("weixin") != null) u.weixin = r.get("weixin");
        if (r.get("qq") != null) u.qq = r.get("qq");
        if (height != null) u.height = height;
        if (weight != null) u.weight = weight;
        if (r.get("job") != null) u.job = tagText("jobs", r.getInt("job", 0));
        if (r.get("constellation") != null) u.constellation = tagText("constellations", r.getInt("constellation", 0));
        if (r.get("beauty_tags") != null) {
            List<Integer> tags = new ArrayList<>();
            for (String tag : r.get("beauty_tags").split(",")) {
                if (tag.trim().matches("\\d+") && state.beautyTag(Integer.parseInt(tag.trim())) != null) tags.add(Integer.parseInt(tag.trim()));
            }
            u.beauty_tags = tags;
        }
        return null;
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw new Fail(10103, "not a number: " + text);
        }
    }

    private String tagText(String list, int value) {
        for (JsonElement tag : state.list(list)) {
            if (tag.getAsJsonObject().get("value").getAsInt() == value) return tag.getAsJsonObject().get("text").getAsString();
        }
        throw new Fail(10102, "no such choice");
    }

    // ---- prices ----

    private Object chargeSettings(Request r) {
        User u = r.user;
        return obj("levels", state.list("charge_levels"), "settings", obj("video_price", u.video_price,
                "audio_price", u.audio_price, "contact_price", u.contact_price, "pm_charge_enabled", u.pm_charge_enabled));
    }

    /** A price is one level's top price ([cap]) of a level the user's glamour has reached. */
    private Object setPrice(Request r, String cap) {
        int value = r.getInt("value", -1);
        for (JsonElement element : state.list("charge_levels")) {
            JsonObject level = element.getAsJsonObject();
            if (level.get(cap).getAsInt() != value) continue;
            if (level.get("score").getAsInt() > r.user.glamour) throw new Fail(10110, "your glamour is too low for this price");
            if (cap.equals("max_video_price")) r.user.video_price = value;
            else if (cap.equals("max_audio_price")) r.user.audio_price = value;
            else r.user.contact_price = value;
            return null;
        }
        throw new Fail(10111, "no such price");
    }

    /** The provinces, or the cities of one province. */
    private Object zones(String provinceId) {
        List<Object> zones = new ArrayList<>();
        for (JsonElement element : state.list("zones")) {
            JsonObject province = element.getAsJsonObject();
            if (provinceId == null) {
                zones.add(obj("id", province.get("id").getAsString(), "name", province.get("name").getAsString()));
            } else if (province.get("id").getAsString().equals(provinceId)) {
                for (JsonElement city : province.getAsJsonArray("cities")) {
                    zones.add(obj("id", city.getAsJsonObject().get("id").getAsString(), "name", city.getAsJsonObject().get("name").getAsString(),
                            "province", province.get("name").getAsString()));
                }
            }
        }
        if (provinceId != null && zones.isEmpty()) throw new Fail(10101, "no such province");
        return zones;
    }
}
