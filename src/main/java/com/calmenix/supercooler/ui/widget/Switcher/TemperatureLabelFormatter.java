/*
 * Interpolates linearly from from to to by frame/frameCount and rounds the result to one decimal.
 * For example, with from 20, to 25 and 10 frames, frame 3 gives 20 + 5 × 3 / 10 = 21.5, and whole
 * values print as, for example, "25.0".
 */
package com.calmenix.supercooler.ui.widget.Switcher;

/**
 * Gives the label of each frame of a count from one temperature to another: frame 0 shows from,
 * the last frame shows to, and the frames between rise evenly. Labels have one decimal, like
 * "2.3".
 */
public class TemperatureLabelFormatter {
    private final int from;
    private final float to;

    public TemperatureLabelFormatter(int from, float to) {
        this.from = from;
        this.to = to;
    }

    public String getLabel(int frame, int frameCount) {
        float value = from + (to - from) * frame / frameCount;
        return String.valueOf(Math.round(value * 10) / 10f);
    }
}
