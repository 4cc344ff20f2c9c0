/*
 * Stand-in for MPAndroidChart's (2.x API) OnChartValueSelectedListener: told by the chart
 * stand-in when a tap selects a bar or clears the selection.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
