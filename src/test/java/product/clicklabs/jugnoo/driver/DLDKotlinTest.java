/*
 * Tests for DLDKotlin.hitDLD with and without a session. Signed in, the location is saved in
 * Database2, the last location time is set and the coordinates and bearing are posted to
 * /update_driver_location as strings. Signed out, the location is still saved but no request is
 * sent and the last location time stays 0.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import android.app.Application;
import android.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.utils.Prefs;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DLDKotlinTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
  }

  @After
  public void stop() {
    stubserver.Ui.settle();
    server.stop();
    Database2.getInstance(app).close();
  }

  private static Location location(double latitude, double longitude) {
    Location location = new Location("gps");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    // Bearing 90 is sent as its float text, "90.0".
    location.setBearing(90);
    return location;
  }

  @Test
  public void aNewLocationIsSavedAndSentToTheServer() {
    DLDKotlin.INSTANCE.hitDLD(app, location(30.7046, 76.7179));

    waitFor(() -> Database2.getInstance(app).getLastLocationTime() > 0);
    assertEquals(30.7046, Database2.getInstance(app).getDriverCurrentLocation().getLatitude(), 0);
    // The update must be the newest request the server received.
    StubServer.Request sent = server.requests().get(server.requests().size() - 1);
    assertEquals("/update_driver_location", sent.path);
    assertEquals("30.7046", sent.get("latitude"));
    assertEquals("76.7179", sent.get("longitude"));
    assertEquals("90.0", sent.get("bearing"));
  }

  @Test
  public void signedOutTheLocationIsKeptButNotSent() throws Exception {
    // Signing out means clearing both the in-memory user data and the stored access token.
    Data.userData = null;
    Prefs.with(app).save("access_token", "");
    int before = server.requests().size();

    DLDKotlin.INSTANCE.hitDLD(app, location(30.7046, 76.7179));

    waitFor(() -> Database2.getInstance(app).getDriverCurrentLocation() != null);
    // The pause gives a late request time to arrive before the count is compared.
    Thread.sleep(300);
    assertEquals(before, server.requests().size());
    assertEquals(0, Database2.getInstance(app).getLastLocationTime());
  }
}
