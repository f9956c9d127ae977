// Stand-in for MPAndroidChart's Highlight, not the real library: the selected entry's x (for a
// pie, the slice index).
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
