/*
 * Converts dp to whole pixels using the system display density.
 */
package product.clicklabs.jugnoo.driver.utils;

import android.content.res.Resources;

public class FeedUtils {

	public static int dpToPx(int dp) {
		// The cast truncates: 10 dp at density 2.75 gives 27, not 28.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
