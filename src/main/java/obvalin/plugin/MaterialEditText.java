package obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a floating label: once the field holds text, the label is drawn small above it,
 * where the hint no longer shows. With setMaxCharacters a counter "length/max" is drawn under
 * the text; it only shows the limit, a length filter enforces it.
 */
public class MaterialEditText extends AppCompatEditText {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence floatingLabelText;
    private int maxCharacters;

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        labelPaint.setTextSize(getTextSize() * 0.75f);
        // Room above the text for the label and below it for the counter.
        int space = (int) (labelPaint.getTextSize() * 1.3f);
        setPadding(getPaddingLeft(), getPaddingTop() + space, getPaddingRight(), getPaddingBottom() + space);
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    public CharSequence getFloatingLabelText() {
        return floatingLabelText;
    }

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int length = getText() == null ? 0 : getText().length();
        float left = getScrollX() + getPaddingLeft();
        if (floatingLabelText != null && length > 0) {
            labelPaint.setColor(hasFocus() ? getCurrentTextColor() : getCurrentHintTextColor());
            canvas.drawText(floatingLabelText.toString(), left,
                    getScrollY() + getPaddingTop() - labelPaint.descent() - 2, labelPaint);
        }
        if (maxCharacters > 0) {
            String counter = length + "/" + maxCharacters;
            labelPaint.setColor(length > maxCharacters ? 0xFFE53935 : getCurrentHintTextColor());
            canvas.drawText(counter, getScrollX() + getWidth() - getPaddingRight() - labelPaint.measureText(counter),
                    getScrollY() + getHeight() - labelPaint.descent() - 2, labelPaint);
        }
    }
}
