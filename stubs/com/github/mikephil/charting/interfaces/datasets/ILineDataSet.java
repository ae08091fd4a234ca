// Stand-in for MPAndroidChart 3.0 (not served here): what the stand-in LineChart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();

    int getCircleColor(int index);

    float getCircleRadius();

    boolean isDrawValuesEnabled();

    float getValueTextSize();
}
