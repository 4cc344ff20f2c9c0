/*
 * Carries the SDK settings, built through the nested Builder, which requires a device token and a
 * template. The Builder creates its result object while its own fields are still being
 * initialised, so the private constructor copies only their defaults (null, 0 or false). Each
 * Builder setter then writes directly into that result object, and build returns it. Fields with
 * no Builder setter, such as secure, customData, retryCount, verbose and apiUrl, keep those
 * defaults, and apiKey changes only through setAccessToken.
 */
package obvalin.sdk;

import java.util.HashMap;

import obvalin.utility.Utils;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal", "SpellCheckingInspection"})
public class ObvalinConfigAttributes {


    private String appKey;
    private String appName;
    private String template;
    private boolean debugMode;
    private CaptureUserData userData;
    private boolean secure;
    private HashMap<String, Object> customData;
    private String deviceToken;
    private int retryCount;
    private boolean verbose;
    private int sessionTimeout;
    private String apiUrl;
    private String apiKey;
    private int pollInterval;
    private String callbackUrl;
    /**
     * Authority of the host app's FileProvider, through which files are shared with other apps.
     */
    private String provider;

    // Runs during the Builder's field initialisation, before any setter, so every value it copies
    // is a Builder field's default; provider is not copied and starts as null.
    private ObvalinConfigAttributes(Builder builder) {
        appKey = builder.appKey;
        appName = builder.appName;
        debugMode = builder.debugMode;
        userData = builder.userData;
        secure = builder.secure;
        customData = builder.customData;
        deviceToken = builder.deviceToken;
        retryCount = builder.retryCount;
        verbose = builder.verbose;
        sessionTimeout = builder.sessionTimeout;
        apiUrl = builder.apiUrl;
        apiKey = builder.apiKey;
        pollInterval = builder.pollInterval;
        callbackUrl = builder.callbackUrl;
        template = builder.template;
    }

    public String getProvider() {
        return provider;
    }

    public String getFileProviderAuthority() {
        return getProvider();
    }

    public String getApiKey() {
        return apiKey;
    }


    public CaptureUserData getUserData() {
        return userData;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getTemplate() {
        return template;
    }

    public static class Builder {

        private String appKey;
        private String appName;
        private String template;
        private boolean debugMode;
        private CaptureUserData userData;
        private boolean secure;
        private HashMap<String, Object> customData;
        private String deviceToken;
        private int retryCount;
        private boolean verbose;
        private int sessionTimeout;
        private String apiUrl;
        private String apiKey;
        private int pollInterval;
        private String callbackUrl;

        /**
         * Created once per Builder, so calling build twice returns the same object, and setters
         * used after build still change it.
         */
        private ObvalinConfigAttributes config = new ObvalinConfigAttributes(this);

        /**
         * Throws IllegalArgumentException when the device token is empty, which is checked first,
         * or else when the template is empty; userData is not checked, so it may still be null.
         */
        public ObvalinConfigAttributes build() {
            if (Utils.isEmpty(config.deviceToken)) {
                throw new IllegalArgumentException("Device token can not be empty!");
            } else if (Utils.isEmpty(config.template)) {
                throw new IllegalArgumentException("Template can not be empty!");
            }
            return config;
        }

        public Builder userData(CaptureUserData userData) {
            config.userData = userData;
            return this;
        }

        public Builder deviceToken(String deviceToken) {
            config.deviceToken = deviceToken;
            return this;
        }

        /**
         * ObvalinAgentConfig.configure later passes this value to Dependencies.saveDeviceType.
         */
        public Builder pollInterval(int pollInterval) {
            config.pollInterval = pollInterval;
            return this;
        }

        public Builder appKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder callbackUrl(String callbackUrl) {
            config.callbackUrl = callbackUrl;
            return this;
        }

        public Builder sessionTimeout(int sessionTimeout) {
            config.sessionTimeout = sessionTimeout;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public Builder provider(String provider) {
            config.provider = provider;
            return this;
        }

        public Builder template(String template) {
            config.template = template;
            return this;
        }

    }


    // Replaces the API key after building; the Builder has no apiKey setter, so this is the only
    // way to set it.
    public void setAccessToken(String apiKey) {
        this.apiKey = apiKey;
    }
}
