/*
 * Sets up one dashed stroke paint in the constructor, scaled by screen density; onDraw picks the
 * axis from the view's current size each time it draws.
 */
package obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dashed line along the longer side of the view, in a light grey.
 */
public class DividerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFFBDBDBD);
        paint.setStyle(Paint.Style.STROKE);
        // At least one pixel wide, so on a screen with a density below 1 the line does not vanish.
        paint.setStrokeWidth(Math.max(1, density));
        // Dashes are 4dp on and 3dp off; at density 2 that is 8px dashes with 6px gaps.
        paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A square view gets a horizontal line through its middle.
        if (getWidth() >= getHeight()) {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        } else {
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        }
    }
}
