package com.sydedex.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The chat server's client. Its base URL is a setting: the system property "sydedex.base.url",
 * else the default below. Replies are handed to their callbacks on the main thread.
 */
public class RestClient {

    public static final String BASE_URL_SETTING = "sydedex.base.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    private static Retrofit retrofit;
    private static String retrofitUrl;

    public static synchronized ApiInterface getApiInterface() {
        String url = System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // Rebuilt only when the setting has changed since the last build.
        if (retrofit == null || !url.equals(retrofitUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            retrofitUrl = url;
        }
        return retrofit.create(ApiInterface.class);
    }
}
