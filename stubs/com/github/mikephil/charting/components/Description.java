// Stand-in for MPAndroidChart's chart Description, not the real library: nothing is drawn.
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {
    }
}
