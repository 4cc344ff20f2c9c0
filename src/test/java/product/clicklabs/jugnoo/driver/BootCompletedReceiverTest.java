package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvalin.metering.GpsDistanceCalculator;
import obvalin.metering.MeteringService;
import product.clicklabs.jugnoo.driver.datastructure.GpsState;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void closeDatabase() {
    Database2.getInstance(app).close();
  }

  private void boot(String action) {
    new BootCompletedReceiver().onReceive(app, new Intent(action));
  }

  private List<String> startedServices() {
    List<String> services = new ArrayList<>();
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      services.add(intent.getComponent().getClassName());
    }
    return services;
  }

  @Test
  public void bootWhileOnlineRestartsTheLocationServiceAndTheMeter() {
    DriverServiceState.write("yes", GpsState.ZERO_TWO.getOrdinal(), "on");
    Database2.getInstance(app).saveDriverLocation(app, new Location("gps"));
    assertEquals(0, Database2.getInstance(app).getLastLocationTime());

    boot(Intent.ACTION_BOOT_COMPLETED);

    assertEquals(Arrays.asList(DriverLocationUpdateService.class.getName(), MeteringService.class.getName()),
        startedServices());
    // the location service counts its 3 minutes from the boot
    assertTrue(System.currentTimeMillis() - Database2.getInstance(app).getLastLocationTime() < 5000);
  }

  @Test
  public void bootAfterTheGpsWasLostRelaunchesTheAppOnceThenRestartsTheService() {
    DriverServiceState.write("yes", GpsState.GREATER_SIX.getOrdinal(), "off");

    boot(Intent.ACTION_BOOT_COMPLETED);

    Intent launch = shadowOf(app).getNextStartedActivity();
    assertEquals(app.getPackageName(), launch.getComponent().getPackageName());
    assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertEquals(GpsState.ZERO_TWO.getOrdinal(), Database2.getInstance(app).getDriverGpsState());
    long sinceLastFix = System.currentTimeMillis() - GpsDistanceCalculator.lastLocationTime;
    assertTrue(sinceLastFix >= 270000 && sinceLastFix < 275000);
    assertEquals(new ArrayList<String>(), startedServices());

    boot(Intent.ACTION_BOOT_COMPLETED);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(Arrays.asList(DriverLocationUpdateService.class.getName()), startedServices());
  }

  @Test
  public void anOfflineDriverOrAnotherActionStartsNothing() {
    DriverServiceState.write("no", GpsState.GREATER_SIX.getOrdinal(), "off");
    boot(Intent.ACTION_BOOT_COMPLETED);
    assertNull(shadowOf(app).getNextStartedActivity());

    DriverServiceState.write("yes", GpsState.ZERO_TWO.getOrdinal(), "on");
    boot(Intent.ACTION_MY_PACKAGE_REPLACED);
    assertEquals(new ArrayList<String>(), startedServices());
  }
}
