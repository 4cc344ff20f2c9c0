package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

/** Produces adaptive {@link Icon} instances from bitmap sources. */
public final class AdaptiveIconFactory {
  /**
   * Requires API 26; launchers may mask and crop the bitmap's outer edges.
   */
  public static Icon createAdaptiveIcon(Bitmap source) {
    return Icon.createWithAdaptiveBitmap(source);
  }
}
