package unnamed;

import android.text.StaticLayout;

/**
 * Applies fallback line-spacing behavior to a {@link StaticLayout.Builder}.
 *
 * <p>When enabled, layout uses Android's fallback line-spacing values without changing the
 * underlying text content.
 */
public final class StaticLayoutFallbackSetter {

  /**
   * Requires API 28; when true, fallback fonts' ascent and descent can enlarge line height.
   */
  public static StaticLayout.Builder applyLineSpacingFallback(
      StaticLayout.Builder builder, boolean useLineSpacingFromFallbacks) {
    return builder.setUseLineSpacingFromFallbacks(useLineSpacingFromFallbacks);
  }
}
