package unnamed;

import android.icu.text.DecimalFormatSymbols;

/** Reads localized digit strings from {@code DecimalFormatSymbols}. */
public final class DecimalDigitSymbolsReader {
  /**
   * Requires API 28; returns ten strings for digits zero to nine.
   */
  public static String[] readDigitStrings(DecimalFormatSymbols symbols) {
    return symbols.getDigitStrings();
  }
}
