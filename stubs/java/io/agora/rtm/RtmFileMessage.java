// Stand-in for Agora RTM 1.4 (io.agora.rtm): file message type; the app only names it in callbacks.
package io.agora.rtm;

public abstract class RtmFileMessage extends RtmMessage {
}
