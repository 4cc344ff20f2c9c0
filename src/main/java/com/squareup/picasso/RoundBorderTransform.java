/*
 * Redraws a bitmap as a rounded rectangle on a new ARGB_8888 bitmap of the same size, then strokes
 * the same rectangle in light grey. Both the radius and the border width scale with the shorter
 * side. The source is recycled once it has been drawn.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Picasso transformation that rounds the image's corners and draws a thin grey border round it.
 */
public class RoundBorderTransform implements Transformation {

    private static final float RADIUS_FRACTION = 0.08f;
    private static final float BORDER_FRACTION = 0.02f;

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float radius = Math.min(w, h) * RADIUS_FRACTION;
        // The border is 2% of the shorter side but never under 1px; for a 400x300 image it is 6px
        // and the radius is 24px.
        float border = Math.max(1f, Math.min(w, h) * BORDER_FRACTION);
        // The rectangle is inset by half the border because a stroke is centred on its edge; this
        // keeps the whole stroke inside the bitmap.
        RectF rect = new RectF(border / 2f, border / 2f, w - border / 2f, h - border / 2f);

        Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
        image.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, image);

        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(border);
        stroke.setColor(Color.LTGRAY);
        // Drawn after the image so the border covers the image's edge.
        canvas.drawRoundRect(rect, radius, radius, stroke);

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "round_border";
    }
}
