package unnamed;

import android.text.StaticLayout;

/** Applies justification modes when building {@link StaticLayout} instances. */
public final class StaticLayoutJustifier {
  /**
   * Requires API 26; mode is a Layout justification constant, and the same builder is returned.
   */
  public static StaticLayout.Builder applyJustificationMode(StaticLayout.Builder builder, int mode) {
    return builder.setJustificationMode(mode);
  }
}
