// Stand-in for MPAndroidChart 3.0 (not served here): a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    protected boolean mDrawZeroLine = false;

    public void setDrawZeroLine(boolean mDrawZeroLine) {
        this.mDrawZeroLine = mDrawZeroLine;
    }
}
