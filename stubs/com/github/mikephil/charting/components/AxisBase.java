// Stand-in for MPAndroidChart 3.0 (not served here): axis range, label count, granularity and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter mAxisValueFormatter;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLimitLineBehindData = false;
    protected float mGranularity = 1f;
    protected int mLabelCount = 6;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    public void setValueFormatter(IAxisValueFormatter f) {
        mAxisValueFormatter = f;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLineBehindData = enabled;
    }

    /** This stand-in holds no limit lines, so there is nothing to remove. */
    public void removeAllLimitLines() {
    }

    /**
     * The real setGranularity also turns granularity on, but this stub has no such switch and the
     * stub chart always keeps label steps at least this large.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    /** Like the library, the count is kept between 2 and 25. */
    public void setLabelCount(int count) {
        if (count > 25) count = 25;
        if (count < 2) count = 2;
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }
}
