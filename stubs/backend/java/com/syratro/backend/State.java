// Stand-in for the app server's data store: users, SMS codes, files and posts in memory, seeded from seed.json.
package com.syratro.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.syratro.android.utils.MD5Util;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class State {
    public static class Post {
        public int id;
        public int user_id;
        /** 1 picture post, 2 video post, 3 avatar. */
        public int type;
        /** 0 under review, 1 approved. */
        public int status;
        public String content;
        public List<Integer> files = new ArrayList<>();
        public long time_created;
        /** Ids of the users who like it. */
        public List<Integer> likes = new ArrayList<>();
        // feed
        /** Where it was posted from (geo.city, geo.location), or null. */
        public String city;
        public String location;
    }

    public static class SpeedOrder {
        public int id;
        public int user_id;
        public int call_type;
        public int amount;
        /** The anchor who grabbed it, 0 while open. */
        public int accepted_by;
    }

    public static class StoredFile {
        public int id;
        public int user_id;
        public String contentType;
        public byte[] bytes;
        public boolean gallery;
    }

    public final String host;
    public final JsonObject seed;
    /** launch_v2's data: prefix, settings, banner, heartbeat, push. Tests may change settings here. */
    public final JsonObject launch;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, StoredFile> files = new LinkedHashMap<>();
    public final List<Post> posts = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> smsSent = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId;
    private int nextFileId = 1;
    private int nextPostId = 1;
    // finance (pay)
    public final List<Order> orders = new ArrayList<>();
    // feed
    /** Reports (report/submit): user_id, type, content, source, reported_id, files. */
    public final List<Map<String, Object>> reports = new ArrayList<>();
    // live chat
    /** Ids of the users on air in the live chat. */
    public final List<Integer> broadcasters = new ArrayList<>();
    // speed chat
    /** The speed-chat queue: each waiting user's order (anchors grab them); accepted ones stay, marked. */
    public final List<SpeedOrder> speedOrders = new ArrayList<>();
    /** Anchors taking orders automatically: user id to the price they set. */
    public final Map<Integer, Integer> autoAccept = new LinkedHashMap<>();
    int nextOrderId = 1;
    // settings (pay)
    public final List<Object> feedback = new ArrayList<>();
    // calls
    public final List<Call> calls = new ArrayList<>();
    // home: one-key hellos sent (from, to, text, time)
    public final List<Map<String, Object>> hellos = new ArrayList<>();

    State(String seedText, String host) {
        this.host = host;
        seed = new Gson().fromJson(seedText.replace("{host}", host), JsonObject.class);
        launch = seed.getAsJsonObject("launch");
        List<User> seeded = new Gson().fromJson(seed.get("users"), new TypeToken<List<User>>() {}.getType());
        for (User user : seeded) {
            if (user.video_price == null) user.video_price = rule("video_price");
            if (user.audio_price == null) user.audio_price = rule("audio_price");
            if (user.contact_price == null) user.contact_price = rule("contact_price");
            users.put(user.id, user);
            nextUserId = Math.max(nextUserId, user.id + 1);
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public int rule(String name) {
        return seed.getAsJsonObject("rules").get(name).getAsInt();
    }

    public JsonObject settings() {
        return launch.getAsJsonObject("settings");
    }

    public boolean setting(String name) {
        JsonElement value = settings().get(name);
        return value != null && value.getAsBoolean();
    }

    public JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    // ---- users ----

    public User user(int id) {
        return users.get(id);
    }

    public User userByMobile(String mobile) {
        for (User user : users.values()) if (mobile.equals(user.mobile)) return user;
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User user : users.values()) if (token.equals(user.token)) return user;
        return null;
    }

    public User userBySocial(String type, String uid) {
        for (User user : users.values()) if (uid.equals(user.social.get(type))) return user;
        return null;
    }

    /** A new account as the server's rules make it: no profile, not VIP, the rules' coins and trial calls. */
    public User createUser() {
        User user = new User();
        user.id = nextUserId++;
        user.balance = rule("new_user_coins");
        user.trial_calls = rule("new_user_trial_calls");
        user.video_price = rule("video_price");
        user.audio_price = rule("audio_price");
        user.contact_price = rule("contact_price");
        user.time_created = now();
        users.put(user.id, user);
        return user;
    }

    /** A fresh session: the old token of this user stops working. */
    public void newSession(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.rtm_token = newRtmToken(user);
    }

    public String newRtmToken(User user) {
        return "rtm-" + MD5Util.getMD5String(user.id + ":" + UUID.randomUUID());
    }

    public String imId(User user) {
        return launch.get("prefix").getAsString() + "_" + user.id;
    }

    /** The IM sign for an IM id: what an in-process IM can recompute to check a login. */
    public static String imSign(String imId) {
        return MD5Util.getMD5String("im-sign:" + imId);
    }

    public boolean isOnline(User user) {
        return user.online || now() - user.last_active <= rule("online_seconds");
    }

    public int vipLevel(User user) {
        return user.vip_expire > now() ? user.vip_level : 0;
    }

    public static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- SMS codes ----

    public String sendSms(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        smsSent.put(mobile, now());
        return code;
    }

    /** True (and the code used up) when the code was sent to this mobile and has not expired. */
    public boolean useSms(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code) || now() - smsSent.get(mobile) > rule("sms_code_seconds")) return false;
        smsCodes.remove(mobile);
        return true;
    }

    // ---- files and posts ----

    public StoredFile store(User user, Request.Part part, boolean gallery) {
        StoredFile file = new StoredFile();
        file.id = nextFileId++;
        file.user_id = user.id;
        file.contentType = part.contentType == null ? "application/octet-stream" : part.contentType;
        file.bytes = part.bytes;
        file.gallery = gallery;
        files.put(file.id, file);
        return file;
    }

    public String fileUrl(int fileId) {
        return host + "/files/" + fileId;
    }

    public Post addPost(User user, int type, String content, List<StoredFile> stored) {
        Post post = new Post();
        post.id = nextPostId++;
        post.user_id = user.id;
        post.type = type;
        post.status = 1;
        post.content = content;
        for (StoredFile file : stored) post.files.add(file.id);
        post.time_created = now();
        posts.add(post);
        return post;
    }

    public boolean hasVideo(User user) {
        for (StoredFile file : files.values()) {
            if (file.user_id == user.id && file.gallery && file.contentType.startsWith("video")) return true;
        }
        return false;
    }

    public Post latestPost(User user, int type) {
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            if (post.user_id == user.id && post.type == type) return post;
        }
        return null;
    }

    // ---- lookups in the seed ----

    public JsonObject beautyTag(int value) {
        for (JsonElement tag : list("beauty_tags")) {
            if (tag.getAsJsonObject().get("value").getAsInt() == value) return tag.getAsJsonObject();
        }
        return null;
    }

    public JsonObject feature(int id) {
        for (JsonElement group : list("features")) {
            for (JsonElement feature : group.getAsJsonArray()) {
                if (feature.getAsJsonObject().get("id").getAsInt() == id) return feature.getAsJsonObject();
            }
        }
        return null;
    }

    /** The province and city names of a city zone id, or null. */
    public String[] zone(String cityId) {
        for (JsonElement province : list("zones")) {
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("id").getAsString().equals(cityId)) {
                    return new String[] {province.getAsJsonObject().get("name").getAsString(),
                            city.getAsJsonObject().get("name").getAsString()};
                }
            }
        }
        return null;
    }

    /** The VIP level table entry of a level value (the top one if beyond the table). */
    public JsonObject vipLevelEntry(int value) {
        JsonObject found = null;
        for (JsonElement level : list("vip_levels")) {
            if (level.getAsJsonObject().get("value").getAsInt() <= value) found = level.getAsJsonObject();
        }
        return found;
    }
}
