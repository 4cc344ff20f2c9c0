package product.clicklabs.jugnoo.driver.retrofit;

import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.utils.Prefs;

import retrofit.RestAdapter;

/**
 * The driver app's server API. Its base URL is the setting "driver_server_url" (Prefs); when that
 * is not set, the system property "driver.server.url"; else {@link #DEFAULT_SERVER_URL}.
 */
public class RestClient {

	public static final String SP_SERVER_URL = "driver_server_url";
	public static final String PROPERTY_SERVER_URL = "driver.server.url";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

	private static APIServices apiServices;
	private static String serverUrl;

	public static String getServerUrl() {
		String url = System.getProperty(PROPERTY_SERVER_URL, DEFAULT_SERVER_URL);
		if (MyApplication.getInstance() != null) {
			url = Prefs.with(MyApplication.getInstance()).getString(SP_SERVER_URL, url);
		}
		return url;
	}

	/**
	 * Built again when the base URL setting has changed.
	 */
	public static synchronized APIServices getApiService() {
		String url = getServerUrl();
		if (apiServices == null || !url.equals(serverUrl)) {
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(url)
					// FULL reads each answer's body into a TypedByteArray, which the callers parse
					// again as JSON.
					.setLogLevel(RestAdapter.LogLevel.FULL)
					// The log lines themselves are dropped; nothing is written to the device log.
					.setLog(new RestAdapter.Log() {
						@Override
						public void log(String message) {
						}
					})
					.build();
			apiServices = restAdapter.create(APIServices.class);
			serverUrl = url;
		}
		return apiServices;
	}

	public static APIServices getApi() {
		return getApiService();
	}
}
