// Stand-in for Agora RTM 1.4 (io.agora.rtm): options of a peer or channel message.
package io.agora.rtm;

public class SendMessageOptions {
    /** When the peer is offline, the in-process service keeps the message until the peer logs in. */
    public boolean enableOfflineMessaging;
}
