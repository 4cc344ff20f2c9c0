/*
 * Hands out Retrofit ApiInterface proxies for four endpoints, each backed by a lazily built
 * Retrofit that is kept in a static field and reused until its rebuild condition is met. The app
 * API and maps use the full client with timeouts, logging and a language header, while config and
 * Nominatim use a bare client. Both client kinds pass through applyTls, and all four deliver
 * callbacks through MAIN_THREAD.
 */
package obvalin.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import obvalin.appdata.Config;
import obvalin.appdata.Dependencies;

public class RestClient {

  private static Retrofit mapsRetrofit;
  private static Retrofit apiRetrofit;
  private static Retrofit configRetrofit;
  private static Retrofit nominatimRetrofit;
  /**
   * Base URL that the current apiRetrofit was built with; it is compared against the configured
   * server URL to detect changes.
   */
  private static String apiBaseUrl;
  // Replies reach the callers on the main thread, as Retrofit does by itself on a device.
  private static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;

  public static ApiInterface getApiInterface(Context context) {
    try {
      // Rebuilt when the server setting has changed since the last build (a server mode picked on
      // the login screen, for one).
      String serverUrl = Config.getServerUrl(context);
      if (apiRetrofit == null || !serverUrl.equals(apiBaseUrl)) {
        apiRetrofit = new Retrofit.Builder()
            .baseUrl(serverUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(MAIN_THREAD)
            .client(createClientBuilder(context).build())
            .build();
        apiBaseUrl = serverUrl;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If building throws, the error is only printed: the previous instance is returned and
    // apiBaseUrl keeps its old value, so the next call retries.
    return apiRetrofit.create(ApiInterface.class);
  }

  public static ApiInterface getConfigApiInterface(Context context) {
    try {
      // Outside production builds this is rebuilt on every call, so the server URL is re-read each
      // time; in production, when the server setting has changed since the last build.
      if (configRetrofit == null || !Config.isProductionBuild()
          || !configRetrofit.baseUrl().toString().equals(Config.getServerUrl(context))) {
        configRetrofit = new Retrofit.Builder()
            .baseUrl(Config.getServerUrl(context))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(MAIN_THREAD)
            .client(createBasicClientBuilder().build())
            .build();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return configRetrofit.create(ApiInterface.class);
  }

  public static ApiInterface getMapsInterface(Context context) {
    try {
      // Built once, so the base URL system property is read only on this first build.
      if (mapsRetrofit == null) {
        mapsRetrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("obvalin.maps_base_url", "https://maps.googleapis.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(MAIN_THREAD)
            .client(createClientBuilder(context).build())
            .build();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mapsRetrofit.create(ApiInterface.class);
  }

  public static ApiInterface getNominatimInterface() {
    try {
      // Outside production builds a new instance is made on every call.
      if (nominatimRetrofit == null || !Config.isProductionBuild()) {
        nominatimRetrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("obvalin.directions_base_url", "https://nominatim-api-live.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(MAIN_THREAD)
            .client(createBasicClientBuilder().build())
            .build();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return nominatimRetrofit.create(ApiInterface.class);
  }

  /**
   * Full client with 40-second connect, read and write timeouts, body-level logging outside
   * production builds, and an accept-language header on every request.
   */
  private static OkHttpClient.Builder createClientBuilder(Context context) {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(Config.isProductionBuild()
        ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.readTimeout(40, TimeUnit.SECONDS);
    httpClient.writeTimeout(40, TimeUnit.SECONDS);
    httpClient.connectTimeout(40, TimeUnit.SECONDS);
    // Logging is added before the language interceptor, so the logged request does not yet show
    // the accept-language header.
    httpClient.addInterceptor(loggingInterceptor);
    httpClient.addInterceptor(chain -> addLanguageHeader(context, chain));
    return applyTls(httpClient);
  }

  private static OkHttpClient.Builder createBasicClientBuilder() {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // HttpLoggingInterceptor starts at Level.NONE, so this client logs nothing; with no timeouts
    // set, OkHttp's 10-second defaults apply.
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    httpClient.addInterceptor(loggingInterceptor);
    return applyTls(httpClient);
  }

  private static OkHttpClient.Builder applyTls(OkHttpClient.Builder httpClient) {
    try {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
          TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore initializes the factory with the platform's default trust store.
      trustManagerFactory.init((KeyStore) null);
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

      // With exactly one X509TrustManager it is passed explicitly alongside the socket factory;
      // otherwise the overload without a trust manager is used.
      if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
        httpClient.sslSocketFactory(new TLSSocketFactory(), trustManager);
      } else {
        httpClient.sslSocketFactory(new TLSSocketFactory());
      }

      // The specs are tried in this order: a compatible-TLS spec limited to TLS 1.2, then full
      // COMPATIBLE_TLS, then CLEARTEXT, which lets plain http base URLs connect.
      ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
          .tlsVersions(TlsVersion.TLS_1_2)
          .build();

      List<ConnectionSpec> specs = new ArrayList<>();
      specs.add(cs);
      specs.add(ConnectionSpec.COMPATIBLE_TLS);
      specs.add(ConnectionSpec.CLEARTEXT);

      httpClient.connectionSpecs(specs);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    return httpClient;
  }

  private static Response addLanguageHeader(Context context, Interceptor.Chain chain)
      throws IOException {
    Request original = chain.request();
    // header() replaces any accept-language header the request already carries with the locale
    // string from Dependencies.
    Request request = original.newBuilder()
        .header("accept-language", Dependencies.getLocaleString(context))
        .build();
    return chain.proceed(request);
  }
}
