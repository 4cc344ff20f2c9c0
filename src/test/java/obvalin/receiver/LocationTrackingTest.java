/*
 * Robolectric tests for location tracking: fused results handed in as intents, the boot receiver
 * restarting the metering service, path upload on its alarm, the GPS-off location check and the
 * still-activity worker. Before each test an agent signs in against a stub server, is marked
 * online in preferences and is granted fine and coarse location; after each, UI work is settled
 * and the server stopped. Receivers are called directly with hand-built intents carrying the
 * extras Play services would use. Results are read back from static fields, the metering database,
 * preferences, shadowed system services and the path the server stores.
 */
package obvalin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import obvalin.SignedInAgent;
import obvalin.activities.LauncherActivity;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationReceiver;
import obvalin.location.LocationUtils;
import obvalin.metering.DatabaseMM;
import obvalin.metering.FusedLocationReceiverBackgroundHigh;
import obvalin.metering.GpsDistanceCalculator;
import obvalin.metering.MeteringAlarmReceiver;
import obvalin.metering.MeteringService;
import obvalin.metering.PathUploadReceiver;
import obvalin.metering.datastructure.CurrentPathItem;
import obvalin.metering.datastructure.GpsState;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ObvalinServer;
import stubserver.Ui;

/** Fixes handed in as Play services would, the tracker's restart on boot, path upload, still detection. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private ObvalinServer server;

  @Before
  public void signInOnDuty() throws Exception {
    server = ObvalinServer.start();
    SignedInAgent.signIn(context, server);
    // The online flag is the on-duty half of this setup, next to the signed-in session.
    Prefs.with(context).putBoolean("obvalin_fleet_online_status", true);
    // Both location permissions are granted for every test, so no test sees a permission denial.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  /**
   * Fixes carry 5 m accuracy and the current time, so each one reads as a fresh, precise fix from
   * the "fused" provider.
   */
  private static Location fix(double lat, double lng) {
    Location location = new Location("fused");
    location.setLatitude(lat);
    location.setLongitude(lng);
    location.setAccuracy(5);
    location.setTime(System.currentTimeMillis());
    return location;
  }

  /** The agent's path for today as the server keeps it. */
  private String pathToday() throws Exception {
    // Only the access token is sent; the call runs synchronously and tests search the returned
    // text for coordinates such as "52.5301".
    CommonParams params = new CommonParams.Builder()
        .add("access_token", Dependencies.getAccessToken(context)).build();
    CommonResponse answer = RestClient.getApiInterface(context).getPathForDate(params.getParams())
        .execute().body();
    return answer.getDataAsString();
  }

  @Test
  public void theNewestFusedFixIsKeptAndSentWhenTheTrackerRestartsOnBoot() throws Exception {
    // Two fixes in one result, older first; only the second, 52.5301/13.4011, should be kept as
    // the current position.
    Intent fused = new Intent("com.obvalin.location_fused").putExtra(
        "com.google.android.gms.location.EXTRA_LOCATION_RESULT",
        LocationResult.create(List.of(fix(52.50, 13.30), fix(52.5301, 13.4011))));
    new FusedLocationReceiverBackgroundHigh().onReceive(context, fused);
    // Exact comparison (delta 0) works because the value is stored unchanged, not recomputed.
    assertEquals(52.5301, LocationUtils.latitude, 0);
    assertEquals(13.4011, LocationUtils.longitude, 0);

    // A boot with a session and the online flag starts MeteringService, switches the metering
    // state to "on" and, later, sends the kept fix as /update_fleet_location.
    new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertNotNull(service);
    assertEquals(MeteringService.class.getName(), service.getComponent().getClassName());
    assertEquals("on", DatabaseMM.getInstance(context).getMeteringState());
    // The location request is asynchronous, so the test polls the server's request log before
    // reading today's path.
    Ui.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/update_fleet_location")));
    assertTrue(pathToday().contains("52.5301"));
  }

  @Test
  public void bootWithoutASessionLeavesTheTrackerStopped() {
    // A token of a single space counts as no session, so boot starts no service at all.
    Dependencies.saveAccessToken(context, " ");
    new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
  }

  @Test
  public void aLocationBroadcastIsStoredWithItsMockFlag() {
    // This extra key is the one the receiver reads; the fix is not marked mock, so is_mock is
    // stored as 0.
    Intent broadcast = new Intent().putExtra("com.google.android.location.LOCATION", fix(52.51, 13.39));
    new LocationReceiver().onReceive(context, broadcast);
    // The database is opened read-only and directly, to see exactly what the receiver wrote to the
    // locations table.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("obvalin.db").getPath(),
        null, SQLiteDatabase.OPEN_READONLY);
    try (Cursor rows = db.rawQuery("SELECT latitude, longitude, is_mock FROM locations", null)) {
      assertEquals(1, rows.getCount());
      rows.moveToFirst();
      assertEquals(52.51, rows.getDouble(0), 0);
      assertEquals(13.39, rows.getDouble(1), 0);
      assertEquals(0, rows.getInt(2));
    } finally {
      // Closing in finally releases the extra handle even when an assertion inside fails.
      db.close();
    }
    // The stored fix is also what getObvalinLocation returns as the current position.
    assertEquals(52.51, LocationUtils.getObvalinLocation(context).getLatitude(), 0);
  }

  @Test
  public void theUploadAlarmSendsEachFixOfThePathAndMarksItAcknowledged() throws Exception {
    new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Boot only records the service start; buildService with that same intent runs onCreate and
    // onStartCommand (flags 0, start id 1) so the service is really running.
    Robolectric.buildService(MeteringService.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    // Each fix goes in as its own LocationResult, so both become separate points of the current
    // path.
    for (Location fix : List.of(fix(52.5401, 13.4101), fix(52.5412, 13.4112))) {
      new FusedLocationReceiverBackgroundHigh().onReceive(context, new Intent("com.obvalin.location_fused")
          .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(fix))));
    }
    new PathUploadReceiver().onReceive(context, new Intent("com.mapmeter.UPLOAD_PATH"));
    // The wait ends once every current path item has acknowledged == 1; an empty path would end it
    // at once, which is why the path is checked on the server too.
    Ui.waitFor(() -> {
      for (CurrentPathItem item : DatabaseMM.getInstance(context).getCurrentPath()) {
        if (item.acknowledged != 1) {
          return false;
        }
      }
      return true;
    });
    String shown = pathToday();
    // The shown path is the assertion message, so a failure prints what the server kept.
    assertTrue(shown, shown.contains("52.5401") && shown.contains("52.5412"));
  }

  @Test
  public void gpsSwitchedOffStartsTheLocationCheckWhichMarksAStaleFixAndItsWarningOpensTheAppUntilReset() {
    // GPS is switched off while a screen of the app is in front.
    Robolectric.buildActivity(LauncherActivity.class).setup();
    LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    // Disabling the GPS provider and broadcasting PROVIDERS_CHANGED, with a screen of the app in
    // front, schedules an alarm whose saved intent has the CHECK_LOCATION action.
    context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    assertEquals("com.mapmeter.CHECK_LOCATION",
        shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    // A last fix 7 minutes old is past six minutes, so the check sets gps_state to GREATER_SIX and
    // moves lastLocationTime forward.
    long stale = System.currentTimeMillis() - Duration.ofMinutes(7).toMillis();
    GpsDistanceCalculator.lastLocationTime = stale;
    new MeteringAlarmReceiver().onReceive(context, new Intent("com.mapmeter.CHECK_LOCATION"));
    assertEquals(GpsState.GREATER_SIX.getOrdinal(), Prefs.with(context).getInt("gps_state", -1));
    assertTrue(GpsDistanceCalculator.lastLocationTime > stale);

    // The warning is notification id 2; its tap opens LauncherActivity, and resetAlarmTimer
    // cancels it.
    MeteringAlarmReceiver.showLocationNotification(context);
    NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(LauncherActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(2)
        .contentIntent).getSavedIntent().getComponent().getClassName());
    MeteringAlarmReceiver.resetAlarmTimer(context);
    assertNull(shadowOf(notifications).getNotification(2));
  }

  @Test
  public void standingStillSchedulesTheStopAndTheWorkerStopsTracking() throws Exception {
    // WorkManager runs on single-thread executors here, so the futures read below with get()
    // complete.
    WorkManager.initialize(context, new Configuration.Builder()
        .setExecutor(Executors.newSingleThreadExecutor())
        .setTaskExecutor(Executors.newSingleThreadExecutor()).build());
    // Entering STILL enqueues unique work "709" and sets user_activity_status to true; exiting
    // STILL cancels that same work.
    new UserActivityRecognitionReceiver().onReceive(context, transition(
        ActivityTransition.ACTIVITY_TRANSITION_ENTER));
    List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("709").get();
    assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    assertTrue(Prefs.with(context).getBoolean("user_activity_status", false));

    new UserActivityRecognitionReceiver().onReceive(context, transition(
        ActivityTransition.ACTIVITY_TRANSITION_EXIT));
    work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("709").get();
    assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());

    DatabaseMM.getInstance(context).updateMeteringState("on");
    // The worker is built by hand with a direct executor, so doWork runs synchronously and turns
    // metering state "on" into "off".
    StillEnterWorker worker = new StillEnterWorker(context, new WorkerParameters(UUID.randomUUID(),
        Data.EMPTY, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 1, 0,
        Runnable::run, null, null, null, null));
    assertTrue(worker.doWork() instanceof androidx.work.ListenableWorker.Result.Success);
    assertEquals("off", DatabaseMM.getInstance(context).getMeteringState());
  }

  private static Intent transition(int type) {
    // Only the STILL activity is used; type is ENTER or EXIT and the result is serialized under
    // the extra key the receiver reads.
    ActivityTransitionEvent event = new ActivityTransitionEvent(DetectedActivity.STILL, type,
        System.nanoTime());
    Intent intent = new Intent();
    SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(List.of(event)),
        intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
    return intent;
  }
}
