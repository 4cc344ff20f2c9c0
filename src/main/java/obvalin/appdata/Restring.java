/*
 * Resolves UI strings, using a cached translation keyed by the resource entry name when one exists
 * and falling back to the bundled resource otherwise; the cache lives in preferences under
 * "strings_cache".
 */
package obvalin.appdata;

import android.content.Context;

import java.util.Map;

import obvalin.model.Translation;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

public final class Restring {

    @SuppressWarnings({"SameReturnValue", "unused"})
    public static String getTranslatedString(final Context context, final int stringId) {

        // A null context yields an empty string instead of a resource lookup.
        if (context == null) {
            return "";
        }
        String string = "";
        // The cache key is the entry name, so R.string.loading_text is looked up as
        // "loading_text".
        String stringName = context.getResources().getResourceEntryName(stringId);

        Map<String, String> cachedTranslations = getCachedStrings(context);
        if (cachedTranslations != null && cachedTranslations.get(stringName) != null) {
            string = cachedTranslations.get(stringName);
        }
        // An empty cached value also falls back to the bundled string.
        if (Utils.isEmptyOrNull(string)) {
            string = context.getString(stringId);
        }
        return string;
    }

    public static String getString(final Context context, final int stringId) {
        return getTranslatedString(context, stringId);
    }

    @SuppressWarnings("unused")
    private static Map<String, String> getCachedStrings(Context context) {
        // The cache is read from preferences on every lookup.
        Translation translation = Prefs.with(context).getObject("strings_cache", Translation.class);
        return translation == null ? null : translation.getTranslations();
    }

    public static void saveTranslations(Context context, Translation translation) {
        // Replaces the whole cache with the given translation object.
        Prefs.with(context).putObject("strings_cache", translation);
    }
}
