/*
 * Stand-in for MPAndroidChart's (2.x API) Legend: the data set's colour and label under the
 * chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
