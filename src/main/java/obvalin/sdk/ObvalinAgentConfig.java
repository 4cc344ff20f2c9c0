/*
 * Persists one configuration for later use. It clears saved login data, then stores the device
 * token, API key and poll interval through Dependencies and saves the whole attributes object. It
 * then writes the user's coordinates to preferences and sets the app language from the callback
 * URL value or the device's language code.
 */
package obvalin.sdk;

import android.app.Activity;

import java.util.Locale;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;

import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ObvalinAgentConfig implements LifecycleObserver {
    private ObvalinAgentConfig() {
    }

    public static void configure(@NonNull Activity context, @NonNull ObvalinConfigAttributes configAttributes) {
        Dependencies.saveLoginData(context, null);
        Dependencies.saveDeviceToken(context, configAttributes.getDeviceToken());
        Dependencies.saveAccessToken(context, configAttributes.getApiKey());
        Dependencies.saveDeviceType(context, configAttributes.getPollInterval());
        Dependencies.saveAgentData(context, configAttributes);
        // Each coordinate is stored as the raw bits of its double in a long preference, so the
        // exact double can be rebuilt from it. getUserData must not be null here, or a
        // NullPointerException is thrown.
        Prefs.with(context).putLong("obvalin_latitude", Double.doubleToRawLongBits(configAttributes.getUserData().getLatitude()));
        Prefs.with(context).putLong("obvalin_longitude", Double.doubleToRawLongBits(configAttributes.getUserData().getLongitude()));
        AppManager.getInstance().setLanguage(context, Utils.valueOrFallback(configAttributes.getCallbackUrl(), Locale.getDefault().getLanguage()));
    }


}
