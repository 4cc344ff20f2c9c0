/*
 * Stand-in for the StepProgressView library's params.com.stepprogressview.StepProgressView: a
 * horizontal bar filled by currentProgress out of totalProgress, with a tick and its value at
 * each marker (markers are in the same units as the progress).
 */
package params.com.stepprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StepProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int totalProgress = 100;
    private int currentProgress;
    private List<Integer> markers = new ArrayList<>();

    public StepProgressView(Context context) {
        this(context, null);
    }

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public void setTotalProgress(int totalProgress) {
        this.totalProgress = totalProgress;
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    public List<Integer> getMarkers() {
        return markers;
    }

    public void setMarkers(List<Integer> markers) {
        this.markers = markers;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop() + 4 * density;
        float bottom = top + 8 * density;

        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, top, left + width, bottom, paint);
        paint.setColor(Color.rgb(76, 175, 80));
        canvas.drawRect(left, top, left + width * fraction(currentProgress), bottom, paint);

        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Integer marker : markers) {
            float x = left + width * fraction(marker);
            paint.setColor(marker <= currentProgress ? Color.rgb(27, 94, 32) : Color.DKGRAY);
            canvas.drawRect(x - density, top - 2 * density, x + density, bottom + 2 * density, paint);
            canvas.drawText(String.valueOf(marker), x, bottom + 14 * density, paint);
        }
    }

    /* the share of the bar up to the value, between 0 and 1 */
    private float fraction(int value) {
        if (totalProgress <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, value / (float) totalProgress));
    }
}
