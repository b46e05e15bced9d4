// Stand-in for the app server's paths of the messages, chat, contacts, gifts, follows, and for its IM callback
// that checks each private message before the IM delivers it (the VIP threshold, free messages, message charges).
package com.syratro.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMClient;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.syratro.backend.BackendServer.Fail;
import static com.syratro.backend.Routes.obj;

class MessageRoutes extends Area {
    MessageRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("GET user/total/follower", r -> obj("total_followers", fans(other(r)).size()));
        user("GET user/list/follower", r -> page(r, fans(other(r))));
        user("GET pm/message_cost", this::messageCost);
        user("GET user/contact_info", r -> contact(r.user, other(r)));
        user("POST finance/buy/contact", this::buyContact);
        user("GET gift/all", r -> obj("gifts", giftTypes()));
        user("GET user/gift_box", this::giftBox);
        user("POST gift/present", this::present);
        user("GET guild/anchor/detail", r -> guildInfo(r.user));
        user("POST guild/anchor/accept_invite", this::acceptGuild);
        TIMClient.setBeforeSend(this::beforeSend);
    }

    private int rule(String name) {
        return state.seed.getAsJsonObject("message_rules").get(name).getAsInt();
    }

    private User other(Request r) {
        User user = state.user(r.getInt("user_id", r.user.id));
        if (user == null) throw new Fail(10070, "no such user");
        return user;
    }

    // ---- follows and fans ----

    private List<User> fans(User u) {
        List<User> list = new ArrayList<>();
        for (User other : state.users.values()) if (other.following.contains(u.id)) list.add(other);
        return list;
    }

    /** BasePageResponse of AnchorInfo: the page'th slice of users as r.user sees them. */
    private Map<String, Object> page(Request r, List<User> users) {
        int size = rule("page_size");
        int from = Math.max(0, (r.getInt("page", 1) - 1) * size);
        List<Object> records = new ArrayList<>();
        for (int i = from; i < Math.min(users.size(), from + size); i++) records.add(shapes.anchorInfo(r.user, users.get(i)));
        return obj("records", records, "total_records", users.size(), "has_more", from + size < users.size());
    }

    // ---- contacts ----

    /** The user's WeChat and QQ, masked unless me is that user or bought them. */
    static Map<String, Object> contact(User me, User u) {
        boolean open = me == u || me.contacts_bought.contains(u.id);
        return obj("weixin", open ? nz(u.weixin) : mask(u.weixin), "qq", open ? nz(u.qq) : mask(u.qq));
    }

    private static String mask(String text) {
        return text == null || text.isEmpty() ? "" : text.substring(0, Math.min(2, text.length())) + "****";
    }

    private static String nz(String text) {
        return text == null ? "" : text;
    }

    private Object buyContact(Request r) {
        User u = other(r);
        if (nz(u.weixin).isEmpty() && nz(u.qq).isEmpty()) throw new Fail(10310, "this user has no contact details");
        if (u != r.user && !r.user.contacts_bought.contains(u.id)) {
            pay(r.user, u, u.contact_price);
            r.user.contacts_bought.add(u.id);
        }
        return contact(r.user, u);
    }

    /** Moves coins from the payer to the payee's withdrawable balance; 10164 when the payer has too few. */
    private static void pay(User payer, User payee, int coins) {
        if (payer.balance < coins) throw new Fail(10164, "insufficient balance");
        payer.balance -= coins;
        payee.withdraw_balance += coins;
    }

    // ---- private messages ----

    private boolean charges(User u) {
        return u.pm_charge_enabled > 0;
    }

    private int freeLeft(User me) {
        String today = LocalDate.now().toString();
        return today.equals(me.pm_free_date) ? rule("free_messages_per_day") - me.pm_free_used : rule("free_messages_per_day");
    }

    private void useFree(User me) {
        String today = LocalDate.now().toString();
        if (!today.equals(me.pm_free_date)) me.pm_free_used = 0;
        me.pm_free_date = today;
        me.pm_free_used++;
    }

    // A user that no longer exists charges nothing (the IM then refuses the message).
    private Object messageCost(Request r) {
        User peer = state.user(r.getInt("user_id", 0));
        boolean charged = peer != null && charges(peer);
        return obj("has_free", r.user.isGirl() || !charged || freeLeft(r.user) > 0, "amount", charged ? rule("pm_price") : 0);
    }

    private User byImId(String imId) {
        String prefix = state.launch.get("prefix").getAsString() + "_";
        if (imId == null || !imId.startsWith(prefix)) return null;
        try {
            return state.user(Integer.parseInt(imId.substring(prefix.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The IM's callback before a C2C message from one user to another: 0 lets it through, else the error code.
     * Custom messages (gifts, calls, invitations) pass. Men pay for messages to users who charge (free ones first,
     * then coins; 90001 without coins); a man who is not VIP gets 10130 while the VIP threshold is on, else a daily
     * number of free messages (then 95001).
     */
    private int beforeSend(String from, String to, V2TIMMessage msg) {
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) return 0;
        synchronized (state) {
            User me = byImId(from);
            User peer = byImId(to);
            if (me == null) return 0;
            if (peer == null) return to.startsWith(state.launch.get("prefix").getAsString() + "_") ? 2003 : 0;
            if (me.isGirl()) return 0;
            boolean vip = state.vipLevel(me) > 0;
            if (!vip && state.setting("enabled_vip_threshold")) return 10130;
            if (freeLeft(me) > 0 && (charges(peer) || !vip)) {
                useFree(me);
                return 0;
            }
            if (charges(peer)) {
                if (me.balance < rule("pm_price")) return 90001;
                pay(me, peer, rule("pm_price"));
                return 0;
            }
            return vip ? 0 : 95001;
        }
    }

    // ---- guilds: a guild invites a user (guild_status 1), who accepts (2) ----

    private JsonObject guild(String id) {
        for (JsonElement g : state.list("guilds")) if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject();
        return null;
    }

    /** entity/chat/UserGuildInfo, or null when no guild invited the user. */
    private Object guildInfo(User u) {
        JsonObject g = u.guild_id == null ? null : guild(u.guild_id);
        if (g == null) return null;
        String[] tags = {"", "Inviting", "Joined"};
        return obj("contract_type", obj("tag", "Anchor", "text", "Anchor", "value", 1),
                "guild", obj("id", u.guild_id, "name", g.get("name").getAsString(), "description", g.get("description").getAsString(),
                        "time_created", 0, "zone_id", ""),
                "status", obj("tag", tags[u.guild_status], "text", tags[u.guild_status], "value", u.guild_status),
                "time_created", (int) u.time_created, "user_id", u.id);
    }

    private Object acceptGuild(Request r) {
        if (r.user.guild_status != 1 || !r.get("guild_id", "").equals(r.user.guild_id)) throw new Fail(10300, "no such guild invitation");
        r.user.guild_status = 2;
        return null;
    }

    // ---- gifts ----

    /** entity/chat/GiftInfo: the animation is the gift's SVGA file. */
    private Map<String, Object> gift(JsonObject g) {
        int id = g.get("id").getAsInt();
        return obj("id", id, "name", g.get("name").getAsString(), "icon", g.get("icon").getAsString(),
                "ani", state.host + "/files/seed-gift-" + id + ".svga", "amount", g.get("price").getAsInt());
    }

    private JsonObject giftById(int id) {
        for (JsonElement g : state.list("gifts")) if (g.getAsJsonObject().get("id").getAsInt() == id) return g.getAsJsonObject();
        return null;
    }

    /** GiftsDataInfo.gifts: lists "1" (ordinary), "2" (exclusive), "3" (VIP) by the gift's type, 1 when it has none. */
    private Map<String, Object> giftTypes() {
        Map<String, Object> types = new LinkedHashMap<>();
        for (String type : new String[] {"1", "2", "3"}) {
            List<Object> list = new ArrayList<>();
            for (JsonElement g : state.list("gifts")) {
                JsonElement t = g.getAsJsonObject().get("type");
                if ((t == null ? "1" : t.getAsString()).equals(type)) list.add(gift(g.getAsJsonObject()));
            }
            types.put(type, list);
        }
        return types;
    }

    private Object giftBox(Request r) {
        List<Object> box = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : r.user.gift_box.entrySet()) {
            if (e.getValue() > 0) box.add(obj("gift", gift(giftById(e.getKey())), "qty", e.getValue(), "expire", obj("time", 0)));
        }
        return box;
    }

    // A gift from the box costs nothing; else qty times its price. The receiver's glamour and the giver's
    // riches grow by its worth, and the receiver's gifts received by qty.
    private Object present(Request r) {
        User to = state.user(r.getInt("user_id", 0));
        JsonObject g = giftById(r.getInt("gift_id", 0));
        int qty = r.getInt("qty", 1);
        if (to == null || to == r.user) throw new Fail(10070, "no such user");
        if (g == null || qty < 1) throw new Fail(10320, "no such gift");
        int worth = g.get("price").getAsInt() * qty;
        if (r.getBool("from_box")) {
            int held = r.user.gift_box.getOrDefault(g.get("id").getAsInt(), 0);
            if (held < qty) throw new Fail(10321, "not enough of this gift in your box");
            r.user.gift_box.put(g.get("id").getAsInt(), held - qty);
        } else {
            pay(r.user, to, worth);
        }
        r.user.rich += worth;
        to.glamour += worth;
        to.gifts_received.merge(g.get("id").getAsInt(), qty, Integer::sum);
        return null;
    }

    /** A gift's SVGA animation (a 1.x file: a zip with movie.spec), as the file server sends it. */
    static byte[] giftAnimation() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write("{\"movie\":{\"viewBox\":{\"width\":300,\"height\":300},\"fps\":20,\"frames\":40}}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
