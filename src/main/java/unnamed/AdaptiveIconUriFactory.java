package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

/** Creates adaptive {@link Icon} instances from content URIs. */
public final class AdaptiveIconUriFactory {

  /**
   * Requires API 30, unlike the bitmap-based adaptive icon factory.
   */
  public static Icon createAdaptiveIconFromUri(Uri uri) {
    return Icon.createWithAdaptiveBitmapContentUri(uri);
  }
}
