/*
 * Stand-in for MPAndroidChart's (2.x API) BarChart: a plain View that holds its BarData and
 * draws one bar per entry, the x labels, the left/right value labels, the legend, the
 * description and the marker of the selected bar. A tap selects the bar under it (a second tap
 * or a tap beside the bars clears it) and tells the listener. It does not zoom.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final int AXIS_STEPS = 4;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private BarData data;
    private Highlight highlight;
    private OnChartValueSelectedListener selectionListener;
    private MarkerView markerView;
    private boolean drawMarkerViews = true;
    private boolean drawGridBackground = true;
    private String description = "Description";
    private String noDataTextDescription;
    private float extraTopOffset, extraRightOffset, extraBottomOffset;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    public void setDescription(String desc) {
        this.description = desc;
        invalidate();
    }

    /** Grows the bars from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawMarkerViews(boolean enabled) {
        this.drawMarkerViews = enabled;
    }

    public void setMarkerView(MarkerView v) {
        this.markerView = v;
    }

    /* This chart does not zoom: the zoom settings have nothing to change. */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * The argument is ignored, whereas in MPAndroidChart's chart a double tap zooms in unless this
     * is turned off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /* extra space around the drawing, in dp */
    public void setExtraTopOffset(float offset) {
        this.extraTopOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        this.extraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        this.extraBottomOffset = offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || dataSet() == null) {
            return false;
        }
        // Only ACTION_UP is looked at, so a drag that ends over a bar also selects it;
        // MPAndroidChart's touch listener counts only a single tap as a selection.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            BarEntry entry = null;
            RectF content = contentRect();
            if (content.contains(event.getX(), event.getY())) {
                int xIndex = (int) ((event.getX() - content.left) / slotWidth(content));
                entry = dataSet().getEntryForXIndex(xIndex);
            }
            if (entry == null || (highlight != null && highlight.getXIndex() == entry.getXIndex())) {
                highlight = null;
                if (selectionListener != null) {
                    selectionListener.onNothingSelected();
                }
            } else {
                highlight = new Highlight(entry.getXIndex(), 0);
                if (selectionListener != null) {
                    selectionListener.onValueSelected(entry, 0, highlight);
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarDataSet set = data == null ? null : dataSet();
        if (set == null || set.getYVals().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, paint);
            if (noDataTextDescription != null && !noDataTextDescription.isEmpty()) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + 16 * density, paint);
            }
            return;
        }
        RectF content = contentRect();
        float min = 0f, max = 0f;
        for (BarEntry entry : set.getYVals()) {
            min = Math.min(min, entry.getVal());
            max = Math.max(max, entry.getVal());
        }
        float range = max - min == 0f ? 1f : max - min;
        float zeroY = content.bottom - (0f - min) / range * content.height();

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawValueAxis(canvas, axisLeft, content, min, range, content.left - 4 * density, Paint.Align.RIGHT);
        drawValueAxis(canvas, axisRight, content, min, range, content.right + 4 * density, Paint.Align.LEFT);

        float slot = slotWidth(content);
        float space = slot * set.getBarSpace() / 2f;
        RectF bar = new RectF();
        for (BarEntry entry : set.getYVals()) {
            float left = content.left + entry.getXIndex() * slot;
            float top = zeroY - entry.getVal() / range * content.height() * phaseY;
            bar.set(left + space, Math.min(top, zeroY), left + slot - space, Math.max(top, zeroY));
            boolean selected = highlight != null && highlight.getXIndex() == entry.getXIndex();
            paint.setColor(selected ? set.getHighLightColor() : set.getColor());
            if (selected) {
                paint.setAlpha(set.getHighLightAlpha());
            }
            canvas.drawRect(bar, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(9 * density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(entry.getVal()), bar.centerX(), bar.top - 2 * density, paint);
            }
        }

        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + paint.getTextSize() + 2 * density : content.top - 4 * density;
            for (int i = 0; i < data.getXVals().size(); i++) {
                canvas.drawText(data.getXVals().get(i), content.left + (i + 0.5f) * slot, y, paint);
            }
        }

        if (legend.isEnabled() && set.getLabel() != null && !set.getLabel().isEmpty()) {
            float size = legend.getTextSize() * density;
            float y = getHeight() - getPaddingBottom() - 2 * density;
            paint.setColor(set.getColor());
            canvas.drawRect(getPaddingLeft(), y - size, getPaddingLeft() + size, y, paint);
            paint.setColor(legend.getTextColor());
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), getPaddingLeft() + size * 1.5f, y, paint);
        }

        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(9 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 2 * density, getHeight() - getPaddingBottom() - 2 * density, paint);
        }

        if (drawMarkerViews && markerView != null && highlight != null) {
            BarEntry entry = set.getEntryForXIndex(highlight.getXIndex());
            if (entry != null) {
                markerView.refreshContent(entry, highlight);
                markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                float top = zeroY - entry.getVal() / range * content.height() * phaseY;
                markerView.draw(canvas, content.left + (entry.getXIndex() + 0.5f) * slot, top);
            }
        }
    }

    private void drawValueAxis(Canvas canvas, YAxis axis, RectF content, float min, float range, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(align);
        for (int step = 0; step <= AXIS_STEPS; step++) {
            float value = min + range * step / AXIS_STEPS;
            float y = content.bottom - content.height() * step / AXIS_STEPS;
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                canvas.drawText(String.valueOf(Math.round(value)), x, y, paint);
            }
        }
    }

    /**
     * Only data set 0 is ever read, so just one series is drawn or tapped, whereas
     * MPAndroidChart's BarChart draws every data set of its BarData.
     */
    private BarDataSet dataSet() {
        return data.getDataSetByIndex(0);
    }

    /* the area the bars take: the view less its padding, the extra offsets and the labels */
    private RectF contentRect() {
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? 4 * axisLeft.getTextSize() * density : 0f);
        float right = getWidth() - getPaddingRight() - extraRightOffset * density
                - (axisRight.isEnabled() ? 4 * axisRight.getTextSize() * density : 0f);
        float top = getPaddingTop() + extraTopOffset * density;
        float bottom = getHeight() - getPaddingBottom() - extraBottomOffset * density;
        if (xAxis.isEnabled()) {
            float labels = (xAxis.getTextSize() + 4) * density;
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= labels;
            } else {
                top += labels;
            }
        }
        if (legend.isEnabled()) {
            bottom -= (legend.getTextSize() + 4) * density;
        }
        return new RectF(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    private float slotWidth(RectF content) {
        int count = data.getXVals().size();
        for (BarEntry entry : dataSet().getYVals()) {
            count = Math.max(count, entry.getXIndex() + 1);
        }
        return count == 0 ? content.width() : content.width() / count;
    }
}
