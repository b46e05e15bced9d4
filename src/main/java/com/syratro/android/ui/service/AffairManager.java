package com.syratro.android.ui.service;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues pushed "affairs" (gift banners, online banners, VIP banners, SVGA urls) and hands them to
 * the listener one at a time on a background thread; the listener may block while one shows.
 */
public class AffairManager {

    public interface OnAffairListener {
        void doAffair(Object affair);

        void affairDestroy();
    }

    private static final AffairManager INSTANCE = new AffairManager();

    public static AffairManager getInstance() {
        return INSTANCE;
    }

    private final LinkedBlockingQueue<Object> mAffairs = new LinkedBlockingQueue<>();
    private volatile OnAffairListener mListener;
    private Thread mThread;

    private AffairManager() {
    }

    /** Queues an affair; it waits until a listener is set. */
    public void handleAffair(Object affair) {
        if (affair != null) {
            mAffairs.offer(affair);
        }
    }

    /** Sets the listener and starts handing out the queued affairs. */
    public synchronized void setOnAffairListener(OnAffairListener listener) {
        mListener = listener;
        if (mThread == null) {
            mThread = new Thread(this::loop, "AffairManager");
            mThread.start();
        }
    }

    /** Stops handing out affairs, drops the queued ones and tells the listener. */
    public synchronized void stopAffair() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        OnAffairListener listener = mListener;
        mListener = null;
        mAffairs.clear();
        if (listener != null) {
            listener.affairDestroy();
        }
    }

    private void loop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Object affair = mAffairs.take();
                OnAffairListener listener = mListener;
                if (listener != null) {
                    listener.doAffair(affair);
                }
            }
        } catch (InterruptedException ignored) {
            // stopped
        }
    }
}
