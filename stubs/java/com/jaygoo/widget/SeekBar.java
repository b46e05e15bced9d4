// Stand-in for RangeSeekBar v3 (com.jaygoo.widget): one thumb of a RangeSeekBar.
package com.jaygoo.widget;

public class SeekBar {
    private final RangeSeekBar owner;
    /** Position along the track, 0..1. */
    float percent;

    SeekBar(RangeSeekBar owner, float percent) {
        this.owner = owner;
        this.percent = percent;
    }

    public float getProgress() {
        return owner.progressOf(percent);
    }
}
