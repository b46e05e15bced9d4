// Stand-in for Agora's capture module (io.agora.capture): ids of the video channels.
package io.agora.capture.framework.modules.channels;

public class ChannelManager {
    public static class ChannelID {
        public static final int CAMERA = 0;
    }
}
