/*
 * Pairs each stored setting with the key it is saved under and the value to use while nothing is
 * stored. The defaults are plain Objects of mixed types (a string, ints, booleans, null and a
 * resource id), so whoever reads getDefaultValue casts it to the type that entry holds.
 */
package obvalin.appdata;

import obvalin.agent.sdk.R;

/**
 * Keys of the stored settings, each with the value used while nothing is stored.
 */
public class Keys {

    public enum Setting {
        LANGUAGE("obvalin_language", "en"),
        MAP_STYLE("obvalin_map_style", 0),
        NAVIGATION_APP("obvalin_navigation_app", 0),
        NOTIFICATIONS("obvalin_notifications", true),
        NOTIFICATIONS_TONE("obvalin_notifications_tone", null),
        /**
         * This default is a string resource id, an int, not the text itself.
         */
        NOTIFICATIONS_TONE_NAME("obvalin_notifications_tone_name", R.string.default_tone_text),
        NOTIFICATIONS_VIBRATION_LEVEL("obvalin_notifications_vibration_level", 1),
        REPEAT_NOTIFICATIONS("obvalin_repeat_notifications", false),
        TRAFFIC_ON_MAP("obvalin_traffic_on_map", false),
        POWER_SAVING("obvalin_power_saving", false);

        private final String key;
        private final Object defaultValue;

        Setting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }
    }
}
