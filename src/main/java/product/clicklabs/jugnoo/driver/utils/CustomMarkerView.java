package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The chart's marker over the selected bar; it tells the listener where it is drawn, so that the
 * screen can place its own detail view there.
 */
public class CustomMarkerView extends MarkerView {

	private final Listener listener;

	public interface Listener {
		void onMarkerPositionChanged(int xPosition, int yPosition);
	}

	public CustomMarkerView(Context context, int layoutResource, Listener listener) {
		super(context, layoutResource);
		this.listener = listener;
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
	}

	/** Centred over the bar. */
	@Override
	public int getXOffset(float xpos) {
		return -(getWidth() / 2);
	}

	/** Just above the bar. */
	@Override
	public int getYOffset(float ypos) {
		return -getHeight();
	}

	@Override
	public void draw(Canvas canvas, float posx, float posy) {
		listener.onMarkerPositionChanged((int) posx, (int) posy);
		super.draw(canvas, posx, posy);
	}
}
