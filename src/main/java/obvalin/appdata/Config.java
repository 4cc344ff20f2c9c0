package obvalin.appdata;

import android.content.Context;
import android.os.Build;

import obvalin.utility.Prefs;

public final class Config {

    public static boolean forceMode;
    public static boolean debugEnabled;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Production build flag; when true the default app mode is always used
     */

    public static boolean isProductionBuild() {
        // Because this is always true, resolveAppMode always yields APP and never reads the stored
        // mode.
        return true;
    }

    public static boolean isProduction() {
        return isProductionBuild();
    }

    /**
     * The server picker on the login screen is hidden while the fleet forces its mode.
     */
    public static boolean isModeSelectionDisabled() {
        return forceMode;
    }

    /**
     * Saves appMode in pref
     *
     * @param context Context required
     * @param appMode Mode value to save
     */
    public static void setAppMode(Context context, String appMode) {
        Prefs.with(context).putString("obvalin_app_mode", appMode);
    }

    private static AppMode defaultAppMode() {
        return AppMode.APP;
    }

    public static String getAppMode(Context context) {
        // The mode is stored as the enum constant name and defaults to "APP".
        return Prefs.with(context).getString("obvalin_app_mode", defaultAppMode().name());
    }

    private static AppMode readAppMode(Context context) {
        // valueOf is case-sensitive and throws IllegalArgumentException for any stored text that
        // is not an exact constant name.
        return AppMode.valueOf(getAppMode(context));
    }

    private static AppMode resolveAppMode(Context context) {
        // Every call writes the resolved mode back, which replaces any other stored name.
        AppMode appMode = isProductionBuild() ? defaultAppMode() : readAppMode(context);
        setAppMode(context, appMode.name());
        return appMode;
    }

    /**
     * Returns base-url as per app mode, depending upon its name
     *
     * @param context Context required
     * @return URL as per AppMode name
     */
    public static String getServerUrl(Context context) {

        final String storedAppMode = getAppMode(context);
        // MANUAL must be checked before resolveAppMode, because that method would overwrite the
        // stored mode with APP. The manual URL sits under its own key and falls back to the APP
        // URL.
        if (storedAppMode.equalsIgnoreCase(AppMode.MANUAL.name())) {
            return Prefs.with(context).getString("obvalin_app_manual_mode", defaultAppMode().serverUrl);
        } else {
            return resolveAppMode(context).serverUrl;
        }
    }

    /**
     * Enumerated server-urls for app
     */

    public enum AppMode {

        APP("https://api.delivery.example/", "app"),
        BETA("https://beta-api.delivery.example:444/", "beta"),

        NADEEM("https://dev1-api.delivery.example:444/", "test"),
        SIDDHARTHA("https://dev2-api.delivery.example:444/", "test"),
        YUKTA("https://dev3-api.delivery.example:444/", "test"),
        ISHAN("https://dev4-api.delivery.example:444", "test"),
        ANKITA("https://dev5-api.delivery.example:444", "test"),
        YUKTATEST("https://dev6-api.delivery.example:444/", "test"),
        SUKHBIR("https://dev7-api.delivery.example:444/", "test"),

        MANUAL("https://dev3-api.delivery.example:444/", "manual");

        private final String serverUrl;

        AppMode(final String serverUrl, final String modeType) {
            this.serverUrl = serverUrl;
        }
    }
}
