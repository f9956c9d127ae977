// Stand-in for MPAndroidChart's Legend, not the real library: accepts the settings and ignores them.
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * These enums have one constant each. The library's also offer TOP, VERTICAL and more.
     */
    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendForm { SQUARE }

    public void setTextSize(float size) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
    }

    public void setOrientation(LegendOrientation value) {
    }

    public void setForm(LegendForm value) {
    }

    public void setDrawInside(boolean value) {
    }

    public void setTextColor(int color) {
    }

    public void setEnabled(boolean enabled) {
    }
}
