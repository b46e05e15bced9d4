// Stand-in for the app server's paths of the home tab, search and the video feed.
package com.syratro.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.syratro.backend.BackendServer.Fail;
import static com.syratro.backend.Routes.obj;

class HomeRoutes extends Area {
    HomeRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("GET user/list/following", r -> page(r, following(r.user)));
        user("GET user/list/recommend", r -> page(r, recommended(r.user, r.getBool("exclude_follow"))));
        user("GET user/gallery/video/feed", this::videoFeed);
        user("GET user/gallery/exists", this::galleryExists);
        user("GET callme/onekey", r -> obj("records", cards(r.user, greetable(r.user), home("onekey_size"))));
        user("GET callme/onekey/times", r -> oneKeyTimes(r.user));
        user("GET callme/onekey/texts", r -> obj("text", state.seed.getAsJsonObject("home").get("onekey_texts")));
        user("POST callme/onekey", this::sayHello);
        user("GET rank", this::rank);
        user("GET rank/user", this::myRank);
        user("GET user/search/recommend", this::searchRecommend);
        user("GET user/search", this::search);
    }

    private int home(String name) {
        return state.seed.getAsJsonObject("home").get(name).getAsInt();
    }

    private List<Object> cards(User me, List<User> users, int max) {
        List<Object> list = new ArrayList<>();
        for (User u : users) if (list.size() < max) list.add(shapes.anchorInfo(me, u));
        return list;
    }

    /** One page (page, 1-based) of the users as the app's BasePageResponse. */
    private Object page(Request r, List<User> users) {
        int size = home("page_size");
        int from = Math.max(0, (r.getInt("page", 1) - 1) * size);
        List<User> rows = users.subList(Math.min(from, users.size()), Math.min(from + size, users.size()));
        return obj("records", cards(r.user, rows, size), "total_records", users.size(), "has_more", from + size < users.size());
    }

    private List<User> following(User me) {
        List<User> list = new ArrayList<>();
        for (int id : me.following) if (state.user(id) != null) list.add(state.user(id));
        return list;
    }

    /** Users of the other gender with a completed profile, online ones first; exclude_follow leaves out those followed. */
    private List<User> recommended(User me, boolean excludeFollowed) {
        List<User> list = new ArrayList<>();
        for (User u : state.users.values()) {
            if (u != me && u.profile_completed && u.gender != null && u.isGirl() != me.isGirl()
                    && !(excludeFollowed && me.following.contains(u.id))) list.add(u);
        }
        list.sort(Comparator.comparing((User u) -> !state.isOnline(u)));
        return list;
    }

    // The feed after the user it starts from: page n is the n-th other user with a gallery video.
    private Object videoFeed(Request r) {
        int start = r.getInt("user_id", 0);
        int page = r.getInt("page", 1);
        for (User u : recommended(r.user, r.getBool("exclude_follow"))) {
            if (u.id != start && state.hasVideo(u) && --page == 0) return shapes.anchorInfo(r.user, u);
        }
        return null;
    }

    // type 3: the user's image video; other types: any gallery file.
    private Object galleryExists(Request r) {
        User u = state.user(r.getInt("user_id", r.user.id));
        if (u == null) throw new Fail(10070, "no such user");
        boolean video = r.getInt("type", 0) == 3;
        boolean exists = false;
        for (State.StoredFile file : state.files.values()) {
            if (file.user_id == u.id && file.gallery && (!video || file.contentType.startsWith("video"))) exists = true;
        }
        return obj("exists", exists);
    }

    // ---- one-key hello: free uses a day, then coins; men who aren't VIP meet the VIP gate ----

    private List<User> greetable(User me) {
        List<User> list = new ArrayList<>();
        for (User u : recommended(me, false)) if (state.isOnline(u) && !me.greeted.contains(u.id)) list.add(u);
        return list;
    }

    private int freeLeft(User me) {
        if (!LocalDate.now().toString().equals(me.hello_date)) return home("onekey_free_times");
        return Math.max(0, home("onekey_free_times") - me.hello_uses);
    }

    private Object oneKeyTimes(User me) {
        return obj("times", freeLeft(me), "can_buy", me.balance >= home("onekey_coins"), "amount", home("onekey_coins"));
    }

    private Object sayHello(Request r) {
        User me = r.user;
        if (!me.isGirl() && state.vipLevel(me) == 0 && state.setting("enabled_vip_threshold")) {
            throw new Fail(10221, "Become a VIP，then say hello to many at once");
        }
        List<User> to = new ArrayList<>();
        for (String id : r.get("user_id", "").split(",")) {
            User u = id.trim().matches("\\d+") ? state.user(Integer.parseInt(id.trim())) : null;
            if (u != null && u != me && !to.contains(u)) to.add(u);
        }
        if (to.isEmpty()) throw new Fail(10222, "choose whom to greet");
        if (!LocalDate.now().toString().equals(me.hello_date)) me.hello_uses = 0;
        boolean paid = me.hello_uses >= home("onekey_free_times");
        if (paid && me.balance < home("onekey_coins")) throw new Fail(10223, "not enough coins");
        if (paid) me.balance -= home("onekey_coins");
        me.hello_uses++;
        me.hello_date = LocalDate.now().toString();
        String text = r.get("text", "").isEmpty() ? state.seed.getAsJsonObject("home").getAsJsonArray("onekey_texts").get(0).getAsString() : r.get("text");
        for (User u : to) {
            if (!me.greeted.contains(u.id)) me.greeted.add(u.id);
            state.hellos.add(obj("from", me.id, "to", u.id, "text", text, "time", State.now()));
        }
        return obj("records", cards(me, to, to.size()));
    }

    // ---- ranking: rich (men, coins spent) and glamour (women, gifts received) ----

    private List<User> ranked(String type) {
        List<User> list = new ArrayList<>();
        for (User u : state.users.values()) {
            if (u.gender != null && u.isGirl() == "glamour".equals(type) && score(u, type) > 0) list.add(u);
        }
        list.sort(Comparator.comparingInt((User u) -> -score(u, type)));
        return list;
    }

    private static int score(User u, String type) {
        return "glamour".equals(type) ? u.glamour : u.rich;
    }

    private Map<String, Object> rankUser(User u) {
        return obj("id", u.id, "nick_name", u.nick_name, "avatar", u.avatar,
                "gender", obj("value", u.gender, "text", u.isGirl() ? "Female" : "Male"));
    }

    private Object rank(Request r) {
        String type = r.get("rank_type", "");
        if (!type.equals("rich") && !type.equals("glamour")) throw new Fail(10100, "no such ranking");
        List<Object> list = new ArrayList<>();
        for (User u : ranked(type)) if (list.size() < home("rank_size")) list.add(obj("user", rankUser(u), "rank_value", score(u, type)));
        return list;
    }

    private Object myRank(Request r) {
        String type = r.get("rank_type", "");
        User u = state.user(r.getInt("user_id", r.user.id));
        if (u == null) throw new Fail(10070, "no such user");
        int ranking = ranked(type).indexOf(u) + 1;
        return obj("user", rankUser(u), "rank_value", score(u, type), "ranking", ranking > home("rank_size") ? 0 : ranking);
    }

    // ---- search ----

    private Object searchRecommend(Request r) {
        List<User> list = new ArrayList<>();
        for (User u : recommended(r.user, r.getBool("exclude_follow"))) if (state.isOnline(u)) list.add(u);
        Collections.shuffle(list);
        return obj("records", cards(r.user, list, home("search_recommend_size")));
    }

    // word: part of the nickname or the id; age "18-22" / "30以上"; gender "男" / "女"; zone a province; "不限" / "全国" all.
    private Object search(Request r) {
        String word = r.get("word", "").trim().toLowerCase();
        String age = r.get("age", "不限");
        String gender = r.get("gender", "不限");
        String zone = r.get("zone", "不限");
        int[] ages = {0, 200};
        if (age.matches("\\d+-\\d+")) ages = new int[] {Integer.parseInt(age.split("-")[0]), Integer.parseInt(age.split("-")[1])};
        if (age.matches("\\d+以上")) ages[0] = Integer.parseInt(age.replace("以上", ""));
        List<User> list = new ArrayList<>();
        for (User u : state.users.values()) {
            if (u == r.user || !u.profile_completed || u.gender == null) continue;
            if (!word.isEmpty() && !String.valueOf(u.id).equals(word) && (u.nick_name == null || !u.nick_name.toLowerCase().contains(word))) continue;
            int years = State.age(u.birthday);
            if (years < ages[0] || years > ages[1]) continue;
            if (gender.equals("男") && u.isGirl() || gender.equals("女") && !u.isGirl()) continue;
            if (!zone.equals("不限") && !zone.equals("全国") && !zone.equals(u.province)) continue;
            list.add(u);
        }
        return page(r, list);
    }
}
