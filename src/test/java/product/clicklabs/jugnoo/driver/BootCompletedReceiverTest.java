/*
 * Robolectric tests for the driver app's boot receiver: after a driver signs in through a stub
 * server, boot broadcasts are simulated and the started services and activities are checked.
 * startedServices drains Robolectric's queue of started services, so each call sees only the
 * starts since the previous call; some tests call it once and ignore the result to discard earlier
 * starts. fixThenAMinute feeds a GPS fix with a chosen time and fires the next scheduled alarm,
 * which drives the GPS-state logic the boot receiver reads. After each test, UI work is settled,
 * the server stopped and Database2 closed.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import obvalin.metering.GpsDistanceCalculator;
import obvalin.metering.MeteringService;
import product.clicklabs.jugnoo.driver.datastructure.GpsState;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private DriverServer server;
  private HomeActivity home;

  /** The driver signs in: the home starts the location tracking. */
  private void signIn(String phone, String password) throws Exception {
    server = SignedIn.start(phone, password);
    home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // Sign-in must start exactly the location update service; this call also drains that start so
    // later checks begin empty.
    assertEquals(Arrays.asList(DriverLocationUpdateService.class.getName()), startedServices());
  }

  @After
  public void stop() {
    stubserver.Ui.settle();
    server.stop();
    Database2.getInstance(app).close();
  }

  @Test
  public void bootDuringARideAlsoRestartsTheMeter() throws Exception {
    signIn(SignedIn.RIDING_PHONE, "driver456");
    // The riding account signs in with an ongoing ride, so boot starts the meter as well, right
    // after the location service.
    assertEquals(View.VISIBLE, home.findViewById(R.id.driverHomeRideCard).getVisibility());
    boot(Intent.ACTION_BOOT_COMPLETED);
    assertEquals(Arrays.asList(DriverLocationUpdateService.class.getName(), MeteringService.class.getName()),
        startedServices());
  }

  private void boot(String action) {
    new BootCompletedReceiver().onReceive(app, new Intent(action));
  }

  private List<String> startedServices() {
    List<String> services = new ArrayList<>();
    // The loop stops at the first null, leaving the queue empty.
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      services.add(intent.getComponent().getClassName());
    }
    return services;
  }

  @Test
  public void bootWhileSignedInRestartsTheLocationServiceAndAfterLogoutNothing() throws Exception {
    signIn(SignedIn.PHONE, "driver123");
    // A new Location has time 0, so saving it keeps the last location time at 0 until boot resets
    // it to now.
    Database2.getInstance(app).saveDriverLocation(app, new Location("gps"));
    assertEquals(0, Database2.getInstance(app).getLastLocationTime());

    boot(Intent.ACTION_BOOT_COMPLETED);

    assertEquals(Arrays.asList(DriverLocationUpdateService.class.getName()), startedServices());
    // the location service counts its 3 minutes from the boot
    assertTrue(System.currentTimeMillis() - Database2.getInstance(app).getLastLocationTime() < 5000);
    // A package replacement starts nothing here.
    boot(Intent.ACTION_MY_PACKAGE_REPLACED);
    assertEquals(new ArrayList<String>(), startedServices());

    ListView menu = home.findViewById(R.id.driverHomeMenu);
    // The last menu item signs the driver out; the wait ends when Data.userData is cleared, and a
    // boot afterwards starts nothing.
    menu.performItemClick(null, menu.getCount() - 1, menu.getCount() - 1);
    waitFor(() -> Data.userData == null);
    boot(Intent.ACTION_BOOT_COMPLETED);
    assertEquals(new ArrayList<String>(), startedServices());
  }

  /** The GPS gives a fix taken at this time, then the location service's minute alarm goes off. */
  private void fixThenAMinute(long time) {
    // The fix is treated as saved once the stored location carries exactly this time.
    SignedIn.locatedAt(30.71, 76.85, time);
    waitFor(() -> {
      Location saved = Database2.getInstance(app).getDriverCurrentLocation();
      return saved != null && saved.getTime() == time;
    });
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    // Firing the next alarm and draining the looper runs the location service's one-minute check
    // against that fix.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bootAfterTheGpsWasLostForSixMinutesRelaunchesTheDriverAppOnceThenRestartsTheService() throws Exception {
    signIn(SignedIn.PHONE, "driver123");
    // A fix 7 minutes old is past six minutes, so the state becomes GREATER_SIX.
    fixThenAMinute(System.currentTimeMillis() - 7 * 60 * 1000);
    assertEquals(GpsState.GREATER_SIX.getOrdinal(), Database2.getInstance(app).getDriverGpsState());
    shadowOf(app).clearNextStartedActivities();
    startedServices();

    boot(Intent.ACTION_BOOT_COMPLETED);

    // The first boot in that state relaunches DriverSplashActivity with CLEAR_TOP, resets the
    // state to ZERO_TWO and starts no service.
    Intent launch = shadowOf(app).getNextStartedActivity();
    assertEquals(DriverSplashActivity.class.getName(), launch.getComponent().getClassName());
    assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertEquals(GpsState.ZERO_TWO.getOrdinal(), Database2.getInstance(app).getDriverGpsState());
    long sinceLastFix = System.currentTimeMillis() - GpsDistanceCalculator.lastLocationTime;
    // lastLocationTime is set about 270 s (4.5 minutes) back; the 5 s window absorbs the test's
    // own running time.
    assertTrue(sinceLastFix >= 270000 && sinceLastFix < 275000);
    assertEquals(new ArrayList<String>(), startedServices());

    // ZERO_TWO no longer triggers the relaunch, so a second boot only restarts the service.
    boot(Intent.ACTION_BOOT_COMPLETED);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(Arrays.asList(DriverLocationUpdateService.class.getName()), startedServices());
  }

  @Test
  public void aFixAfterTheGpsWasLostLetsABootOnlyRestartTheService() throws Exception {
    signIn(SignedIn.PHONE, "driver123");
    fixThenAMinute(System.currentTimeMillis() - 7 * 60 * 1000);
    // A fresh fix after the stale one leaves the state out of GREATER_SIX, so boot does no
    // relaunch.
    fixThenAMinute(System.currentTimeMillis());
    shadowOf(app).clearNextStartedActivities();
    startedServices();

    boot(Intent.ACTION_BOOT_COMPLETED);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(Arrays.asList(DriverLocationUpdateService.class.getName()), startedServices());
  }
}
