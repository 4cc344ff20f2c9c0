package com.sydedex;

/**
 * Settings of the chat screens: the app secret key sent with every request, and whether caught
 * exceptions print their stack traces.
 */
public class HippoConfig {

    public static boolean DEBUG = false;
    private static HippoConfig instance;
    private final String appKey = "";

    public static synchronized HippoConfig getInstance() {
        if (instance == null) {
            instance = new HippoConfig();
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }
}
