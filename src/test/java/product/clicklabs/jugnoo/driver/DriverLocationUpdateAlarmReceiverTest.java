/*
 * Tests the alarm receiver that sends the driver's saved location. When the driver is signed in,
 * it sends the location stored in Database2 to /update_driver_location with the access token and
 * skips a second alarm that comes soon after. When the driver is signed out, it stops the location
 * service and starts nothing. The database is closed after each test, and the server is stopped
 * only when a test started one.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DriverLocationUpdateAlarmReceiverTest {

  /**
   * The action the alarm's intent carries into the receiver.
   */
  private static final String SEND_LOCATION = "product.clicklabs.jugnoo.driver.SEND_LOCATION";

  private final Application app = RuntimeEnvironment.getApplication();
  private DriverServer server;

  @After
  public void stop() {
    // The signed-out test never starts a server, so only the database is closed in that case.
    if (server != null) {
      stubserver.Ui.settle();
      server.stop();
    }
    Database2.getInstance(app).close();
  }

  private long locationsSent() {
    return server.requests().stream().filter(r -> r.path.equals("/update_driver_location")).count();
  }

  @Test
  public void alarmSendsTheSavedLocationWhenNoneWentOutForThreeMinutes() throws Exception {
    server = SignedIn.start();
    Robolectric.buildActivity(HomeActivity.class).setup();
    Location location = new Location("gps");
    location.setLatitude(30.7333);
    location.setLongitude(76.7794);
    // The location saved here is what the receiver reads and sends.
    Database2.getInstance(app).saveDriverLocation(app, location);

    new DriverLocationUpdateAlarmReceiver().onReceive(app, new Intent(SEND_LOCATION));

    // Along with the location, the receiver broadcasts a heartbeat intent.
    assertTrue(shadowOf(app).getBroadcastIntents().stream()
        .anyMatch(i -> "com.google.android.intent.action.MCS_HEARTBEAT".equals(i.getAction())));
    // Once the send succeeds, the last location time is recorded, so a positive value means the
    // request went out.
    waitFor(() -> Database2.getInstance(app).getLastLocationTime() > 0);
    StubServer.Request sent = server.requests().get(server.requests().size() - 1);
    assertEquals("/update_driver_location", sent.path);
    assertEquals(server.accessToken(SignedIn.PHONE), sent.get("access_token"));
    assertEquals("30.7333", sent.get("latitude"));
    assertEquals("76.7794", sent.get("longitude"));

    // sent a moment ago: the next alarm leaves it
    new DriverLocationUpdateAlarmReceiver().onReceive(app, new Intent(SEND_LOCATION));
    // The pause gives the second alarm time to send if it were going to, and the count stays at 1.
    Thread.sleep(300);
    assertEquals(1, locationsSent());
  }

  @Test
  public void alarmWhileSignedOutStopsTheLocationService() {
    // No server was started, so the driver is signed out.
    new DriverLocationUpdateAlarmReceiver().onReceive(app, new Intent(SEND_LOCATION));
    assertEquals(DriverLocationUpdateService.class.getName(),
        shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertNull(shadowOf(app).getNextStartedService());
  }
}
