// Stand-in for the app server's call record (call/v2/*): one voice or video call between two users and its state.
package com.syratro.backend;

public class Call {
    /** 1 video, 2 audio, 3 video trial, 4 audio trial (CallManager.CallType). */
    public int id;
    public int caller;
    public int callee;
    public int type;
    /** sent, received, accepted, refused, canceled, failure, ended. */
    public String status = "sent";
    /** The user who pays per minute (the one who is no anchor when the other is), 0 when nobody pays. */
    public int payer;
    /** Coins per minute. */
    public int amount;
    public String channel;
    public long accepted_at;
    public long duration;
    /** Coins paid so far. */
    public int charged;

    public boolean open() {
        return status.equals("sent") || status.equals("received") || status.equals("accepted");
    }

    public boolean trial() {
        return type > 2;
    }

    /** A new call as call/v2/local/send records it (no checks): the payer and price follow the anchor's prices. */
    public static Call open(State state, User caller, User callee, int type) {
        Call call = new Call();
        call.id = state.calls.size() + 1;
        call.caller = caller.id;
        call.callee = callee.id;
        call.type = type;
        call.channel = "call_" + call.id;
        User anchor = callee.anchor && !caller.anchor ? callee : caller.anchor && !callee.anchor ? caller : null;
        if (anchor != null && !call.trial()) {
            call.payer = anchor == callee ? caller.id : callee.id;
            call.amount = type == 1 ? anchor.video_price : anchor.audio_price;
        }
        state.calls.add(call);
        return call;
    }
}
