/*
 * Tests DriverTimeoutCheck, which counts ignored ride requests in Prefs and times the driver out
 * by starting DriverTimeoutIntentService once the count reaches maxIgnoreRideRequestCount. Each
 * request adds a weight chosen by its priority argument, taken from the factor prefs set in
 * timeoutSettings. Timeouts logged in Database2 outside the ttl window do not add to the count,
 * and a timeout with no factor inside the buffer period is not counted. A driverTimeoutFlag of 0
 * turns counting off.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.utils.Prefs;

@RunWith(RobolectricTestRunner.class)
public class DriverTimeoutCheckTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final DriverTimeoutCheck check = new DriverTimeoutCheck();

  @Before
  public void timeoutSettings() {
    Prefs.with(app).putInt("driverTimeoutFlag", 1);
    Prefs.with(app).putInt("maxIgnoreRideRequestCount", 3);
    Prefs.with(app).putLong("driverTimeoutTtl", 60000);
    Prefs.with(app).putInt("driverTimeoutFactor", 1);
    Prefs.with(app).putInt("driverTimeoutFactorHigh", 2);
  }

  @After
  public void closeDatabase() {
    Database2.getInstance(app).close();
  }

  /**
   * The running count of ignored requests, 0 before any request has been counted.
   */
  private int ignored() {
    return Prefs.with(app).getInt("ignoreRideRequestCount", 0);
  }

  @Test
  public void ignoredRequestsReachingTheMaximumTimeTheDriverOut() {
    check.checkTimeout(app, 1);
    // A normal request adds 1, and 1 < 3, so no timeout follows.
    assertEquals(1, ignored());
    assertNull(shadowOf(app).getNextStartedService());

    // a high-priority request counts driverTimeoutFactorHigh times
    check.checkTimeout(app, 2);
    // 1 + 2 = 3 reaches the maximum of 3, so the timeout service starts.
    assertEquals(3, ignored());
    assertEquals(DriverTimeoutIntentService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());

    check.resetIgnoreCount(app);
    assertEquals(0, ignored());
    // Counting the database entries since time "0" covers every entry, so the reset cleared them
    // all along with the pref.
    assertEquals(0, Database2.getInstance(app).getTimeoutCountSince("0"));
  }

  @Test
  public void onlyIgnoresInsideTheWindowAndOutsideTheBufferCount() {
    // The 5 timeouts logged two minutes ago are outside the 60 s window, so they don't raise the
    // count toward 3.
    Database2.getInstance(app).insertTimeoutEntry(String.valueOf(System.currentTimeMillis() - 120000), 5);
    Prefs.with(app).putLong("bufferTimeoutPeriod", 60000);

    check.checkTimeout(app, 1);
    // a timeout with no factor inside the buffer period is not counted
    check.checkTimeout(app, 0);
    assertEquals(1, ignored());
    assertNull(shadowOf(app).getNextStartedService());

    // With the flag at 0, even a high-priority request leaves the count at 1 and starts no
    // service.
    Prefs.with(app).putInt("driverTimeoutFlag", 0);
    check.checkTimeout(app, 2);
    assertEquals(1, ignored());
    assertNull(shadowOf(app).getNextStartedService());
  }
}
