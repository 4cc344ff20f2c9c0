/*
 * Keeps one Matrix that fitImage resets to a centred fit whenever the view size or drawable
 * changes. Pinches multiply this matrix around the focus point, and one-finger drags translate it.
 * scale holds the zoom relative to the fit and stays between 1 and 4. moved records whether the
 * current gesture changed the matrix, which decides whether a release counts as a click.
 */
package obvalin.plugin;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image and lets it be zoomed with two fingers (1x to 4x) and moved with
 * one while zoomed. A tap that does not move still counts as a click.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;
    private boolean moved;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the factor so the resulting scale stays in [1, 4]; at scale 3, a pinch
                // factor of 1.5 is cut to 4/3, giving 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), 4f / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                moved = true;
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the width is 0, and some drawables report an intrinsic width of -1; both
        // cases skip, and onSizeChanged fits the image once a size is known.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        // For example, a 1000x500 view and a 2000x2000 image give fit = min(0.5, 0.25) = 0.25, a
        // 500x500 image shifted 250 px right.
        float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
        // The fitted size counts as zoom 1, which also means panning stops until the next pinch.
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when the move case
        // checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && scale > 1f && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                    moved = true;
                }
                // Updated even when not panning, so a drag that starts after a pinch or a lifted
                // finger moves from fresh coordinates without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // performClick runs click listeners and accessibility handling, which would
                    // otherwise be lost because this method consumes every event.
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
