package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

/** Reads the {@link Uri} of an {@link Icon}. */
public final class IconUriReader {
  /**
   * Requires API 28; throws IllegalStateException unless the icon is URI-based.
   */
  public static Uri readIconUri(Icon icon) {
    return icon.getUri();
  }
}
