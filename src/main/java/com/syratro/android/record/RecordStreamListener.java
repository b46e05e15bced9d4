package com.syratro.android.record;

/**
 * Called with a chunk of recorded bytes. begin and end mark the filled part of data.
 */
public interface RecordStreamListener {
    /**
     * 录音数据返回
     * @param data 数据
     */
    void recordOfByte(byte[] data, int begin, int end);
}
