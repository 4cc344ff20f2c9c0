package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Scales a layout designed for a 720 x 1134 pixel screen (xhdpi, i.e. 360 x 567 dp) to the
 * device's screen: sizes, margins, paddings and text sizes of every view under the root. Also
 * releases a closed screen's drawables. The scale getters give the pixel ratio (screen pixels per
 * design pixel), for sizes the code gives in design pixels; views inflated from layouts, whose
 * sizes are in dp, are scaled by the screen's size in dp against the design's.
 */
public class ASSL {

	private static float scaleX = 1f;
	private static float scaleY = 1f;
	private static float scale = 1f;
	private static float viewScaleX = 1f;
	private static float viewScaleY = 1f;
	private static float viewScale = 1f;

	/**
	 * @param designHeight height of the design screen (1134)
	 * @param designWidth  width of the design screen (720)
	 * @param isDialog     the root is a dialog's layout; it is scaled the same way
	 */
	public ASSL(Activity activity, ViewGroup rootLayout, int designHeight, int designWidth, boolean isDialog) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		scaleX = (float) metrics.widthPixels / designWidth;
		scaleY = (float) metrics.heightPixels / designHeight;
		scale = Math.min(scaleX, scaleY);
		float dpFactor = 2f / metrics.density;
		viewScaleX = scaleX * dpFactor;
		viewScaleY = scaleY * dpFactor;
		viewScale = scale * dpFactor;
		if (rootLayout != null) {
			scaleView(rootLayout);
		}
	}

	public static float scaleX() {
		return scaleX;
	}

	public static float scaleY() {
		return scaleY;
	}

	public static float scale() {
		return scale;
	}

	public static float Yscale() {
		return scaleY;
	}

	public static float getScaleX() {
		return scaleX;
	}

	public static float getScaleY() {
		return scaleY;
	}

	public static float getScaleFactor() {
		return scale;
	}

	/**
	 * Scales the view and, for a ViewGroup, all views under it.
	 */
	public static void scaleView(View view) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			if (params.width > 0) {
				params.width = (int) (params.width * viewScaleX);
			}
			if (params.height > 0) {
				params.height = (int) (params.height * viewScaleY);
			}
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				margins.setMargins((int) (margins.leftMargin * viewScaleX), (int) (margins.topMargin * viewScaleY),
						(int) (margins.rightMargin * viewScaleX), (int) (margins.bottomMargin * viewScaleY));
			}
			view.setLayoutParams(params);
		}
		view.setPadding((int) (view.getPaddingLeft() * viewScaleX), (int) (view.getPaddingTop() * viewScaleY),
				(int) (view.getPaddingRight() * viewScaleX), (int) (view.getPaddingBottom() * viewScaleY));
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * viewScale);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scaleView(group.getChildAt(i));
			}
		}
	}

	public static void DoMagic(View view) {
		scaleView(view);
	}

	/**
	 * Detaches the drawables of the view and of all views under it, so that a closed screen
	 * holds no bitmaps.
	 */
	public static void releaseViews(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseViews(group.getChildAt(i));
			}
		}
	}

	public static void releaseLayout(View view) {
		releaseViews(view);
	}

	public static void clearViews(View view) {
		releaseViews(view);
	}

	public static void clearView(View view) {
		releaseViews(view);
	}

	public static void cleanUp(View view) {
		releaseViews(view);
	}

	public static void closeActivity(View view) {
		releaseViews(view);
	}
}
