// Stand-in for MPAndroidChart 3.0 (not served here): the chart description (only its enabled flag).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
