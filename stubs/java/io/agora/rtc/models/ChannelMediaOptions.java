// Stand-in for Agora RTC 3.x (io.agora.rtc.models): subscription options of RtcChannel.joinChannel.
package io.agora.rtc.models;

public class ChannelMediaOptions {
    public boolean autoSubscribeAudio = true;
    public boolean autoSubscribeVideo = true;
}
