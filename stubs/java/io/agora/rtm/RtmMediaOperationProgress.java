// Stand-in for Agora RTM 1.4 (io.agora.rtm): media upload/download progress; the app only names it in callbacks.
package io.agora.rtm;

public class RtmMediaOperationProgress {
    public long currentSize;
    public long totalSize;
}
