// Stand-in for Agora RTC 3.x (io.agora.rtc): the in-process "network" joining the engines of the process by channel name.
package io.agora.rtc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Who is in which channel and what each one sends. After every change, {@link #sync()} tells each
 * member what changed about the others (joined, offline, audio and video started or stopped).
 * Callbacks are queued and run on the calling thread when the outermost engine call returns, in
 * the order they were produced (like the RTM stand-in); use the engines from one thread.
 */
final class RtcHub {
    private static final int SEEN = 1, AUDIO = 2, VIDEO = 4, AUDIO_EVER = 8, VIDEO_EVER = 16;

    static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Map<String, List<Member>> CHANNELS = new HashMap<>();
    private static final Random RANDOM = new Random();

    private static final ThreadLocal<ArrayDeque<Runnable>> QUEUE = new ThreadLocal<ArrayDeque<Runnable>>() {
        @Override
        protected ArrayDeque<Runnable> initialValue() {
            return new ArrayDeque<>();
        }
    };
    private static final ThreadLocal<Boolean> DRAINING = new ThreadLocal<>();

    private RtcHub() {
    }

    /** One joined user: the engine's own channel or an RtcChannel. */
    abstract static class Member {
        final RtcEngine engine;
        String channel;
        int uid;
        long joinedAt;
        /** What this member has been told about each remote uid (SEEN, AUDIO, VIDEO flags). */
        final Map<Integer, Integer> heard = new HashMap<>();

        Member(RtcEngine engine) {
            this.engine = engine;
        }

        int elapsed() {
            return (int) (System.currentTimeMillis() - joinedAt);
        }

        abstract boolean broadcaster();

        abstract boolean published();

        boolean sendsAudio() {
            return broadcaster() && published() && engine.sendsAudio();
        }

        boolean sendsVideo() {
            return broadcaster() && published() && engine.sendsVideo();
        }

        abstract void userJoined(int uid, int elapsed);

        abstract void userOffline(int uid, int reason);

        abstract void remoteAudio(int uid, int state, int reason, int elapsed, boolean first);

        abstract void remoteVideo(int uid, int state, int reason, int elapsed, boolean first);
    }

    static void post(Runnable callback) {
        QUEUE.get().add(callback);
    }

    static void drain() {
        if (Boolean.TRUE.equals(DRAINING.get())) {
            return;
        }
        DRAINING.set(true);
        try {
            Runnable next;
            while ((next = QUEUE.get().poll()) != null) {
                next.run();
            }
        } catch (RuntimeException | Error e) {
            QUEUE.get().clear(); // a callback that throws ends this delivery
            throw e;
        } finally {
            DRAINING.set(false);
        }
    }

    static boolean inChannel(Member member) {
        return member.channel != null;
    }

    /** Adds the member; uid 0 gets a random uid, as the SDK assigns one. Returns the uid. */
    static int join(Member member, String channel, int uid) {
        member.channel = channel;
        member.uid = uid != 0 ? uid : 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
        member.joinedAt = System.currentTimeMillis();
        List<Member> members = CHANNELS.get(channel);
        if (members == null) {
            members = new ArrayList<>();
            CHANNELS.put(channel, members);
        }
        members.add(member);
        return member.uid;
    }

    static void leave(Member member) {
        if (member.channel == null) {
            return;
        }
        List<Member> members = CHANNELS.get(member.channel);
        members.remove(member);
        if (members.isEmpty()) {
            CHANNELS.remove(member.channel);
        }
        member.channel = null;
        member.heard.clear();
    }

    static void sync() {
        for (List<Member> members : CHANNELS.values()) {
            for (Member receiver : members) {
                Set<Integer> present = new HashSet<>();
                Set<Integer> inChannel = new HashSet<>();
                for (Member sender : members) {
                    if (sender == receiver) {
                        continue;
                    }
                    inChannel.add(sender.uid);
                    if (sender.broadcaster()) {
                        present.add(sender.uid);
                        tell(receiver, sender);
                    }
                }
                for (Integer uid : new ArrayList<>(receiver.heard.keySet())) {
                    if (!present.contains(uid)) {
                        receiver.heard.remove(uid);
                        receiver.userOffline(uid, inChannel.contains(uid)
                                ? Constants.USER_OFFLINE_BECOME_AUDIENCE : Constants.USER_OFFLINE_QUIT);
                    }
                }
            }
        }
    }

    private static void tell(Member receiver, Member sender) {
        Integer known = receiver.heard.get(sender.uid);
        int was = known == null ? 0 : known;
        boolean audio = sender.sendsAudio();
        boolean video = sender.sendsVideo();
        int elapsed = receiver.elapsed();
        if ((was & SEEN) == 0) {
            receiver.userJoined(sender.uid, elapsed);
        }
        if (audio != ((was & AUDIO) != 0)) {
            receiver.remoteAudio(sender.uid,
                    audio ? Constants.REMOTE_AUDIO_STATE_DECODING : Constants.REMOTE_AUDIO_STATE_STOPPED,
                    (was & SEEN) == 0 ? Constants.REMOTE_AUDIO_REASON_INTERNAL
                            : audio ? Constants.REMOTE_AUDIO_REASON_REMOTE_UNMUTED : Constants.REMOTE_AUDIO_REASON_REMOTE_MUTED,
                    elapsed, audio && (was & AUDIO_EVER) == 0);
        }
        if (video != ((was & VIDEO) != 0)) {
            receiver.remoteVideo(sender.uid,
                    video ? Constants.REMOTE_VIDEO_STATE_DECODING : Constants.REMOTE_VIDEO_STATE_STOPPED,
                    (was & SEEN) == 0 ? Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL
                            : video ? Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_UNMUTED
                            : Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_MUTED,
                    elapsed, video && (was & VIDEO_EVER) == 0);
        }
        receiver.heard.put(sender.uid, SEEN | (audio ? AUDIO | AUDIO_EVER : 0) | (video ? VIDEO | VIDEO_EVER : 0)
                | (was & (AUDIO_EVER | VIDEO_EVER)));
    }
}
