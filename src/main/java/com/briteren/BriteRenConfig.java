package com.briteren;

/**
 * The meeting server the call screens link to. Its base URL is a setting: the system property
 * "briteren.base.url", else the default below.
 */
public class BriteRenConfig {

    public static final String BASE_URL_SETTING = "briteren.base.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8443";
    private static BriteRenConfig instance;

    public static synchronized BriteRenConfig getInstance() {
        if (instance == null) {
            instance = new BriteRenConfig();
        }
        return instance;
    }

    public String getBaseUrl() {
        return System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
    }
}
