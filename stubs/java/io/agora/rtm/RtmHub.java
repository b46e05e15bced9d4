// Stand-in for Agora RTM 1.4 (io.agora.rtm): the in-process signalling service that every RtmClient of the process shares.
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callbacks are queued and run on the calling thread when the outermost SDK call returns, one after
 * another in the order the service produced them; an SDK call made from a callback only queues its
 * own callbacks. Use the clients from one thread (the app and Robolectric use the main thread).
 */
final class RtmHub {
    /** Logged-in clients by user id. */
    static final Map<String, RtmClient> ONLINE = new HashMap<>();
    /** Joined channel objects by channel id. */
    static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();
    /** Peer messages kept for offline users: user id -> {sender id, message}. */
    static final Map<String, List<Object[]>> OFFLINE = new HashMap<>();

    private static final ThreadLocal<ArrayDeque<Runnable>> QUEUE = new ThreadLocal<ArrayDeque<Runnable>>() {
        @Override
        protected ArrayDeque<Runnable> initialValue() {
            return new ArrayDeque<>();
        }
    };
    private static final ThreadLocal<Boolean> DRAINING = new ThreadLocal<>();

    private RtmHub() {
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

    /** Runs a delivery of the service on the main thread after a network round trip (200 ms). */
    static void later(final Runnable delivery) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            delivery.run();
            drain();
        }, 200);
    }

    static <T> void ok(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(final ResultCallback<?> callback, final int code, final String description) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code, description)));
        }
    }

    static List<RtmChannel> members(String channelId) {
        List<RtmChannel> list = CHANNELS.get(channelId);
        if (list == null) {
            list = new ArrayList<>();
            CHANNELS.put(channelId, list);
        }
        return list;
    }

    /** Tells every logged-in client that subscribed to userId its new online state. */
    static void onlineStateChanged(String userId, int state) {
        for (final RtmClient client : ONLINE.values()) {
            if (client.subscribed.contains(userId)) {
                final Map<String, Integer> status = new HashMap<>();
                status.put(userId, state);
                client.event(l -> l.onPeersOnlineStatusChanged(status));
            }
        }
    }
}
