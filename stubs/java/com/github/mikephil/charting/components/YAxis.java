/*
 * Stand-in for MPAndroidChart's (2.x API) YAxis: the value labels on one side of the chart.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
