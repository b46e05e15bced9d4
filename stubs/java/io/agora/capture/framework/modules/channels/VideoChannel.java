// Stand-in for Agora's capture module (io.agora.capture): a video channel (camera, ...) and the context handed to its stages.
package io.agora.capture.framework.modules.channels;

import java.util.ArrayList;
import java.util.List;

import io.agora.capture.framework.modules.consumers.IVideoConsumer;

public class VideoChannel {
    public static class ChannelContext {
    }

    private final List<IVideoConsumer> consumers = new ArrayList<>();

    void connect(IVideoConsumer consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    void disconnect(IVideoConsumer consumer) {
        consumers.remove(consumer);
    }
}
