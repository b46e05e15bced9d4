// Stand-in for Agora's capture module (io.agora.capture): the process-wide set of video channels that consumers connect to.
package io.agora.capture.framework.modules.channels;

import java.util.HashMap;
import java.util.Map;

import io.agora.capture.framework.modules.consumers.IVideoConsumer;

public class VideoModule {
    private static final VideoModule INSTANCE = new VideoModule();
    private final Map<Integer, VideoChannel> channels = new HashMap<>();

    public static VideoModule instance() {
        return INSTANCE;
    }

    public synchronized VideoChannel getVideoChannel(int channelId) {
        VideoChannel channel = channels.get(channelId);
        if (channel == null) {
            channel = new VideoChannel();
            channels.put(channelId, channel);
        }
        return channel;
    }

    /**
     * The type is ignored here; Agora's channel keeps on-screen and off-screen consumers apart by
     * it.
     */
    public void connectConsumer(IVideoConsumer consumer, int channelId, int type) {
        getVideoChannel(channelId).connect(consumer);
    }

    public void disconnectConsumer(IVideoConsumer consumer, int channelId) {
        getVideoChannel(channelId).disconnect(consumer);
    }
}
