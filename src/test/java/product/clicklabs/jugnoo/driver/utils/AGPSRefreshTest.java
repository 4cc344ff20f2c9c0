/*
 * Robolectric tests of when AGPSRefresh renews the GPS aiding data. The time of the last refresh
 * lives in preferences under "GpsRefreshTime", and each test reads it back to see whether a call
 * refreshed. The due check refreshes once the last refresh is a day old. The stale check waits for
 * two days. Both refresh on the first run, when no time is stored.
 */
package product.clicklabs.jugnoo.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AGPSRefreshTest {

  /**
   * One hour in milliseconds, used to set past refresh times.
   */
  private static final long HOUR = 3600000L;

  private final Context context = RuntimeEnvironment.getApplication();

  private long sinceRefresh() {
    // With nothing stored the default 0 is read, so the result is the whole current epoch time,
    // far above any threshold.
    return System.currentTimeMillis() - Prefs.with(context).getLong("GpsRefreshTime", 0);
  }

  @Test
  public void gpsAidingDataIsRefreshedOnTheFirstRunAndThenOnceADay() {
    AGPSRefresh.refreshGpsIfDue(context);
    // A value under five seconds means the call just wrote the current time.
    assertTrue(sinceRefresh() < 5000);

    long refreshed = System.currentTimeMillis() - 23 * HOUR;
    Prefs.with(context).saveLong("GpsRefreshTime", refreshed);
    AGPSRefresh.refreshGpsIfDue(context);
    // 23 hours is under a day, so the due check leaves the stored time untouched.
    assertEquals(refreshed, Prefs.with(context).getLong("GpsRefreshTime", 0));

    refreshed = System.currentTimeMillis() - 30 * HOUR;
    Prefs.with(context).saveLong("GpsRefreshTime", refreshed);
    // the stale check waits for two days
    AGPSRefresh.refreshGpsIfStale(context);
    assertEquals(refreshed, Prefs.with(context).getLong("GpsRefreshTime", 0));
    AGPSRefresh.refreshGpsIfDue(context);
    // At 30 hours the due check does refresh, while the stale check above did not.
    assertTrue(sinceRefresh() < 5000);
  }

  @Test
  public void theStaleCheckRefreshesOnTheFirstRunAndAfterTwoDays() {
    AGPSRefresh.refreshGpsIfStale(context);
    assertTrue(sinceRefresh() < 5000);

    // 49 hours is past the two days, so the stale check refreshes again.
    Prefs.with(context).saveLong("GpsRefreshTime", System.currentTimeMillis() - 49 * HOUR);
    AGPSRefresh.refreshGpsIfStale(context);
    assertTrue(sinceRefresh() < 5000);
  }
}
