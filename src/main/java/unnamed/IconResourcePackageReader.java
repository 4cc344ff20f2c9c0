package unnamed;

import android.graphics.drawable.Icon;

/** Reads the resource package name of an {@link Icon}. */
public final class IconResourcePackageReader {

  /**
   * Requires API 28; throws IllegalStateException unless the icon is resource-typed.
   */
  public static String readResourcePackageName(Icon icon) {
    return icon.getResPackage();
  }
}
