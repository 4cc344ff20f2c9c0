/*
 * Checks the upload of the driver's installed-app list. The upload helper builds
 * ApiFetchDriverApps with a callback that counts completions in uploaded, then sends the JSON
 * array with the signed-in driver's token. When online, one completion and a
 * /fetch_all_driver_apps request are expected, and that request's app_list must equal the array's
 * JSON text. With no active network, nothing reaches the server and the counter stays at 0.
 */
package product.clicklabs.jugnoo.driver.apis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.driver.SignedIn;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiFetchDriverAppsTest {

  private DriverServer server;
  private Activity activity;
  /**
   * Counts callback runs; being atomic, a count written from another thread is still seen by the
   * waitFor poll.
   */
  private final AtomicInteger uploaded = new AtomicInteger();

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void stop() {
    stubserver.Ui.settle();
    server.stop();
  }

  private void upload(JSONArray apps) {
    new ApiFetchDriverApps(activity, uploaded::incrementAndGet)
        .uploadDriverApps(server.accessToken(SignedIn.PHONE), apps);
  }

  @Test
  public void theDriversAppListReachesTheServer() throws Exception {
    JSONArray apps = new JSONArray().put(new JSONObject().put("app_name", "Maps").put("package_name", "com.maps"));
    upload(apps);

    waitFor(() -> uploaded.get() == 1);
    StubServer.Request request = server.requests().get(server.requests().size() - 1);
    assertEquals("/fetch_all_driver_apps", request.path);
    // The array travels as its JSON string, so it is compared with toString of the same array.
    assertEquals(apps.toString(), request.get("app_list"));
  }

  @Test
  public void offlineNothingIsSent() throws Exception {
    // A null active network makes the device look offline to the connectivity check.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    int before = server.requests().size();
    upload(new JSONArray());
    // The offline case has nothing to wait for, so a short sleep gives any stray request time to
    // appear before the count is compared.
    Thread.sleep(200);
    assertEquals(before, server.requests().size());
    assertEquals(0, uploaded.get());
  }
}
