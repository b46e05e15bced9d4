// Stand-in for the app server's paths of the feed tab: posts, likes and reports.
package com.syratro.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.syratro.backend.BackendServer.Fail;

class FeedRoutes extends Area {
    private static final int PAGE_SIZE = 10;
    private static final List<String> REPORT_SOURCES = Arrays.asList("Post", "Profile", "PrivateMessage");

    FeedRoutes(State state, Routes shapes) {
        super(state, shapes);
    }

    @Override
    void add() {
        user("GET post/following", r -> page(r, p -> r.user.following.contains(p.user_id)));
        user("GET post/discovery", r -> page(r, p -> p.status == 1));
        user("POST post/like", this::like);
        user("DELETE post/delete", this::delete);
        user("POST report/submit", this::report);
    }

    /** One page of the posts that [which] picks, newest first, as entity/dynamic/DynamicRecordsInfo. */
    private Object page(Request r, Predicate<State.Post> which) {
        List<Object> records = new ArrayList<>();
        int from = (Math.max(r.getInt("page", 1), 1) - 1) * PAGE_SIZE;
        int seen = 0;
        for (int i = state.posts.size() - 1; i >= 0 && records.size() < PAGE_SIZE; i--) {
            State.Post post = state.posts.get(i);
            if (which.test(post) && seen++ >= from) records.add(shapes.postInfo(r.user, post));
        }
        return Routes.obj("records", records);
    }

    private State.Post post(Request r) {
        int id = r.getInt("post_id", 0);
        for (State.Post post : state.posts) if (post.id == id) return post;
        throw new Fail(10090, "no such post");
    }

    /** Likes, or takes the like back. */
    private Object like(Request r) {
        State.Post post = post(r);
        if (!post.likes.remove(Integer.valueOf(r.user.id))) post.likes.add(r.user.id);
        return Routes.obj("liked", post.likes.contains(r.user.id), "total_likes", post.likes.size());
    }

    private Object delete(Request r) {
        State.Post post = post(r);
        if (post.user_id != r.user.id) throw new Fail(10091, "you can only delete your own posts");
        state.posts.remove(post);
        return null;
    }

    // A report: reason 1-4, text, a post's author, a profile or a chat partner, and up to four pictures.
    private Object report(Request r) {
        int type = r.getInt("type", 0);
        String content = r.get("content", "").trim();
        if (type < 1 || type > 4) throw new Fail(10100, "choose a reason");
        if (content.isEmpty()) throw new Fail(10101, "describe the problem");
        if (!REPORT_SOURCES.contains(r.get("source", ""))) throw new Fail(10102, "unknown report source");
        if (state.user(r.getInt("reported_id", 0)) == null) throw new Fail(10070, "no such user");
        if (r.files.size() > 4) throw new Fail(10103, "up to four pictures");
        List<Integer> files = new ArrayList<>();
        for (Request.Part part : r.files) files.add(state.store(r.user, part, false).id);
        state.reports.add(Routes.obj("user_id", r.user.id, "type", type, "content", content,
                "source", r.get("source"), "reported_id", r.getInt("reported_id", 0), "files", files));
        return null;
    }
}
