/*
 * Signs an agent in through the login intent on a phone-sized screen with location permissions
 * granted, then exercises the home screen: the task list, keyword, status and template filters,
 * distance sorting, side-menu entries, the month calendar, code scanning, the duty switch with and
 * without a face photo, and logging out. Setup waits for the stock seed's three tasks to be listed
 * before a test runs. Helpers wrap clicks with clock advances, pick out started screens by action
 * or class, and read recorded server requests; stopServer settles pending work before stopping the
 * server.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import obvalin.SignedInAgent;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.model.DateInfo;
import obvalin.model.Task;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ObvalinServer;
import stubserver.Ui;

// A phone-sized screen: the list shares the map area with the top bar and the new-task button.
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  private ObvalinServer server;
  /**
   * The face-photo test replaces this with a second agent's home, so helpers read the field each
   * time rather than keeping a reference.
   */
  private HomeActivity home;

  @Before
  public void signInToHome() throws Exception {
    Ui.freshProcess();
    // Granted before home is built, so permission checks made during setup already pass.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    server = ObvalinServer.start();
    Ui.pointObvalinAt(RuntimeEnvironment.getApplication(), server);
    home = Robolectric.buildActivity(HomeActivity.class, SignedInAgent.throughLoginScreen("agent@obvalin.test"))
        .setup().get();
    RecyclerView list = home.findViewById(R.id.recyclerview);
    // Three rows is the stock seed's list for the signed-in agent today.
    Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  /**
   * Unlike the other files' click helpers, this one also idles after the click, so the UI changes
   * it posted are in place for the next assertion.
   */
  private void click(int id) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    home.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The next screen started with this action, skipping others started before it. */
  private Intent started(String action) {
    // A one-element array lets the lambda assign the found intent, since a captured local must
    // stay effectively final.
    Intent[] found = new Intent[1];
    Ui.waitFor(() -> {
      Intent next = shadowOf(home).getNextStartedActivity();
      // Each poll pops the next started intent; one with another action is dropped while a match
      // is kept, so a chooser started after some other screen is still found.
      found[0] = next != null && action.equals(next.getAction()) ? next : found[0];
      return found[0] != null;
    });
    return found[0];
  }

  private String nextScreen() {
    Intent next = shadowOf(home).getNextStartedActivity();
    // null when no screen was started since the last pop.
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void todaysTasksShowAsTextsInTheList() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    String texts = Ui.texts(home);
    assertTrue(texts, texts.contains("Green Grocer"));
    assertTrue(texts, texts.contains("Cafe Linden"));
    assertTrue(texts, texts.contains("Bo Berg"));
    // The bottom sheet stays hidden while the list is showing.
    assertEquals(View.GONE, home.findViewById(R.id.frameBottomSheet).getVisibility());

    // Bo Berg's parcel has no relationship label; tapping it opens its details all the same.
    RecyclerView list = home.findViewById(R.id.recyclerview);
    // The row is found through the adapter's customer names, so the test does not depend on the
    // order of the rows.
    List<String> names = ((TasksAsListAdapter) list.getAdapter()).getTasks().stream()
        .map(Task::getCustomerName).collect(Collectors.toList());
    list.findViewHolderForAdapterPosition(names.indexOf("Bo Berg")).itemView.findViewById(R.id.rlTask).performClick();
    // The details intent carries the job id as a String extra.
    assertEquals("1003", TaskDetailsActivityTest.started(TaskDetailsActivity.class).getStringExtra("job_id"));
  }

  @Test
  public void theTravelSummaryShowsTheDaysPathWithTheMapsLocationButton() {
    click(R.id.btnTravelSummary);
    // The summary first requests the day's path from the server.
    Ui.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/get_path_for_date")));
    Ui.waitFor(() -> home.findViewById(R.id.fabCurrentLocation).getVisibility() == View.VISIBLE);
    // The button is laid out in the screen's coordinator (the next layout pass would throw otherwise).
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The travel summary layout itself is visible once the path has loaded.
    assertEquals(View.VISIBLE, home.findViewById(R.id.layout_travel_summary).getVisibility());
  }

  @Test
  public void theTutorialFromTheSideMenuShowsUntilSkipped() {
    click(R.id.llBurgerButton);
    click(R.id.tvTutorialSideMenu);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.VISIBLE, home.findViewById(R.id.rlTutorialsParent).getVisibility());
    click(R.id.tvTutorialSkip);
    assertEquals(View.GONE, home.findViewById(R.id.rlTutorialsParent).getVisibility());
  }

  @Test
  public void theTemplateFilterListsTheFleetsTemplatesToChoose() {
    click(R.id.llFilterIcon);
    assertEquals(View.VISIBLE, home.findViewById(R.id.llTemplateHeader).getVisibility());
    click(R.id.llTemplateHeader);
    LinearLayout rows = home.findViewById(R.id.llTemplateParent);
    // Parcel is the first template in the stock seed.
    assertEquals("Parcel", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTemplate)).getText().toString());
    // The clear control stays hidden until a template is chosen, as the last check shows.
    assertEquals(View.GONE, home.findViewById(R.id.rlClearTemplate).getVisibility());
    rows.getChildAt(0).performClick();
    assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.imgTick).getVisibility());
    assertEquals(View.VISIBLE, home.findViewById(R.id.rlClearTemplate).getVisibility());
  }

  @Test
  public void theBurgerOpensTheSideMenuWhoseEntriesOpenTheirScreens() {
    assertEquals(View.VISIBLE, home.findViewById(R.id.llBurgerButton).getVisibility());
    click(R.id.llBurgerButton);
    assertEquals(View.VISIBLE, home.findViewById(R.id.layout_side_menu).getVisibility());
    assertEquals("Create task", ((TextView) home.findViewById(R.id.btnCreateTaskSideMenu)).getText().toString());
    click(R.id.llProfile);
    // nextScreen pops one started intent per click, so each entry is matched against exactly the
    // screen it opened.
    assertEquals(ProfileActivity.class.getName(), nextScreen());
    click(R.id.tvSettings);
    assertEquals(SettingsActivity.class.getName(), nextScreen());
    click(R.id.tvSchedules);
    assertEquals(ScheduleActivity.class.getName(), nextScreen());
    click(R.id.llEarnings);
    assertEquals(EarningsActivity.class.getName(), nextScreen());
    click(R.id.tvAgentWallet);
    assertEquals(AgentWalletActivity.class.getName(), nextScreen());
    click(R.id.tvNotifications);
    Intent notifications = shadowOf(home).getNextStartedActivity();
    assertEquals(NotificationsActivity.class.getName(), notifications.getComponent().getClassName());
    // Closing the notifications screen comes back to home.
    NotificationsActivity closed = Robolectric.buildActivity(NotificationsActivity.class, notifications).setup().get();
    closed.onBackPressed();
    // The notifications screen's result after back is delivered to home, as on a real return.
    shadowOf(home).receiveResult(notifications, Activity.RESULT_OK, shadowOf(closed).getResultIntent());
    click(R.id.llHistory);
    // The side menu's history entry starts another HomeActivity rather than switching this one.
    assertEquals(HomeActivity.class.getName(), nextScreen());
  }

  @Test
  public void theSupportEntryMailsTheServersSupportAddress() {
    click(R.id.llBurgerButton);
    click(R.id.tvSupport);
    // The mail intent comes wrapped in a chooser; started skips other screens opened first, and
    // EXTRA_INTENT holds the SENDTO intent.
    Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // The mailto's scheme-specific part starts with the support address the server returned,
    // followed by a query.
    assertTrue(mail.getData().getSchemeSpecificPart().startsWith("support@obvalin.test?"));
    assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/get_support_email")));
  }

  @Test
  public void theDutySwitchTurnsTheAgentOnAndOffDutyAtTheServer() {
    click(R.id.vFleetStatus);
    // dutyChanges lists is_available of each /change_fleet_status request in order, so ["1"] and
    // then ["1", "0"] prove exactly one request per toggle.
    Ui.waitFor(() -> dutyChanges().equals(List.of("1")));
    // The off-duty layout hides once on duty and shows again after going off duty.
    Ui.waitFor(() -> home.findViewById(R.id.layout_fleet_status).getVisibility() == View.GONE);
    assertTrue(Ui.texts(home).contains("On duty"));
    click(R.id.vFleetStatus);
    Ui.waitFor(() -> dutyChanges().equals(List.of("1", "0")));
    Ui.waitFor(() -> home.findViewById(R.id.layout_fleet_status).getVisibility() == View.VISIBLE);
    assertTrue(Ui.texts(home).contains("Off duty"));
  }

  private List<String> dutyChanges() {
    return server.requests().stream().filter(r -> r.path.equals("/change_fleet_status"))
        .map(r -> r.get("is_available")).collect(Collectors.toList());
  }

  @Test
  public void theHistoryListsTheDaysFinishedTasksAndTheHomeAlsoEarlierOpenOnes() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Finishing 1001 gives the history its single row.
    SignedInAgent.completeTask(context, 1001);
    // A delivery of yesterday, still open, as the create screen sends one.
    CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(context))
        .add("deliveries", "[{\"address\": \"1 Old St\", \"name\": \"Old Mill\", \"time\": \""
            + LocalDate.now().minusDays(1) + " 10:00:00\"}]").build();
    // execute runs the call synchronously, so the old task exists before the history is opened.
    RestClient.getApiInterface(context).createTask(params.getParams()).execute();

    click(R.id.nv_historyLL);
    RecyclerView list = home.findViewById(R.id.recyclerview);
    Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(Ui.texts(home).contains("Green Grocer"));
    click(R.id.nv_homeLL);
    // Four rows once yesterday's still-open task is included.
    Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(Ui.texts(home).contains("Old Mill"));
  }

  @Test
  public void aSearchKeywordNarrowsTheList() {
    click(R.id.llFilterIcon);
    ((EditText) home.findViewById(R.id.etSearch)).setText("Linden");
    click(R.id.btnApplyFilter);
    RecyclerView list = home.findViewById(R.id.recyclerview);
    // Checked with no wait: applying the keyword narrows the list at once to the one matching
    // task.
    assertEquals(1, list.getAdapter().getItemCount());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(Ui.texts(home).contains("Green Grocer"));
  }

  @Test
  public void aStatusFilterKeepsThatStatusUntilItIsCleared() {
    click(R.id.llFilterIcon);
    click(R.id.rlFilterAssign);
    click(R.id.btnApplyFilter);
    RecyclerView list = home.findViewById(R.id.recyclerview);
    // The assigned status keeps two of the three tasks.
    assertEquals(2, list.getAdapter().getItemCount());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(Ui.texts(home).contains("Cafe Linden"));
    assertFalse(Ui.texts(home).contains("Green Grocer"));

    click(R.id.llFilterIcon);
    click(R.id.rlClearStatus);
    // Clearing the status restores all three, and unlike applying it needs a wait.
    Ui.waitFor(() -> list.getAdapter().getItemCount() == 3);
  }

  private String text(int id) {
    return ((TextView) home.findViewById(id)).getText().toString();
  }

  @Test
  public void theMonthCalendarCountsEachDaysTasksAndOpensAPickedDay() {
    click(R.id.llDate);
    // The month summary counts three tasks, all of them pending.
    Ui.waitFor(() -> "3".equals(text(R.id.tvTotalTasksValue)));
    assertEquals("3", text(R.id.tvPendingTasksValue));

    LocalDate today = LocalDate.now();
    // Another day in the same month: tomorrow, or yesterday when today is the month's last day,
    // e.g. on 31 January it picks 30 January.
    LocalDate other = today.plusDays(1).getMonth() == today.getMonth() ? today.plusDays(1) : today.minusDays(1);
    GridView grid = home.findViewById(R.id.gvCalendar);
    // The grid also holds days of the neighbouring months; isOtherMonth skips them so only the
    // current month's date is clicked.
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      DateInfo day = (DateInfo) grid.getAdapter().getItem(i);
      if (!day.isOtherMonth() && day.getDateItem().getDay() == other.getDayOfMonth()) {
        // getView builds a fresh cell for the position, and its date item is clicked directly.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.rlDateItem).performClick();
      }
    }
    // The picked day holds one seeded task; viewing it then requests that date from the server.
    assertEquals("1", text(R.id.tvTotalTasksValue));
    click(R.id.btnViewTasks);
    RecyclerView list = home.findViewById(R.id.recyclerview);
    Ui.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/view_task_for_date")
        && other.toString().equals(r.get("date"))));
    Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
  }

  @Test
  public void aScannedCodeIsLookedUpAtTheServer() {
    click(R.id.llBurgerButton);
    click(R.id.btnScanTasks);
    Intent scanner = shadowOf(home).getNextStartedActivity();
    assertEquals(CustomScannerActivity.class.getName(), scanner.getComponent().getClassName());
    // The scanner's result is played back with the order code as SCAN_RESULT.
    shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ORD-1003"));
    // Waits for a dialog that has the positive button, not just any dialog.
    Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
    String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    assertTrue(message, message.startsWith("Found task 1003 for ORD-1003."));
  }

  @Test
  public void whenTheFleetAsksGoingOnDutyTakesAFacePhotoTheServerChecksFirst() throws Exception {
    // The seed's agent logs out for the agent whose fleet asks for the photo.
    AppManager.getInstance().logout(home);
    // From here click, started and dutyChanges act on this second agent's home.
    home = Robolectric.buildActivity(HomeActivity.class, SignedInAgent.throughLoginScreen("face@obvalin.test"))
        .setup().get();
    click(R.id.vFleetStatus);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
    // Nothing is sent to change duty before the photo is taken.
    assertTrue(dutyChanges().isEmpty());
    // The camera app writes the photo where the shared address points: the app's cache.
    Uri shared = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The photo goes into the cache directory under the shared Uri's last path segment.
    try (OutputStream photo = new FileOutputStream(new File(home.getCacheDir(), shared.getLastPathSegment()))) {
      photo.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // The result carries no data, so the photo is read from the file written above rather than
    // from the intent.
    shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
    Ui.waitFor(() -> dutyChanges().equals(List.of("1")));
    // The duty change went through and the face request carried the photo as a fleet_image file.
    assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/authenticate_face_image")
        && r.files.containsKey("fleet_image")));
  }

  @Test
  public void loggingOutFromTheSideMenusProfileEndsTheSessionAtTheServer() {
    click(R.id.llBurgerButton);
    click(R.id.llProfile);
    Intent open = shadowOf(home).getNextStartedActivity();
    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    profile.findViewById(R.id.tvLogout).performClick();
    // Logout asks for confirmation, given with the latest dialog's positive button.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(profile::isFinishing);
    assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/fleet_logout")));
    // The stored access token is cleared once the profile screen finishes.
    assertTrue(Dependencies.getAccessToken(profile).isEmpty());
    assertFalse(AppManager.getInstance().isLoggedIn(profile));
    assertLoginScreenInPlaceOfTheSession();
  }

  /** The login screen opens on a cleared task (home goes with it) and takes a sign-in again. */
  private static void assertLoginScreenInPlaceOfTheSession() {
    Intent login = TaskDetailsActivityTest.started(LauncherActivity.class);
    // FLAG_ACTIVITY_CLEAR_TASK has to be set so home and the rest of the task are removed with the
    // session.
    assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, login).setup().get();
    // Three seconds on the clock let the launcher's delayed start-up work run before the sign-in
    // button is checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(launcher.findViewById(R.id.btnSignIn).isShown());
    assertTrue(launcher.findViewById(R.id.btnSignIn).isEnabled());
  }

  @Test
  public void aSessionTheServerNoLongerKnowsEndsAtTheLoginScreen() throws Exception {
    // Logging out at the server directly leaves the app holding a token the server no longer
    // accepts.
    RestClient.getApiInterface(home).fleetLogout(new CommonParams.Builder()
        .add("access_token", Dependencies.getAccessToken(home)).build().getParams()).execute();
    // The duty switch makes a server call, which now meets the stale session.
    click(R.id.vFleetStatus);
    Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.btnAction) != null);
    // The session dialog shows no title; its action button ends the session inside the app.
    assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle).getVisibility());
    ShadowDialog.getLatestDialog().findViewById(R.id.btnAction).performClick();
    assertFalse(AppManager.getInstance().isLoggedIn(home));
    assertLoginScreenInPlaceOfTheSession();
  }

  @Test
  public void sortingByDistancePutsTheNearestTaskFirst() {
    Location here = new Location("fused");
    here.setLatitude(52.5075);
    here.setLongitude(13.4260);
    // Saves a position for the distance sort to measure from.
    LocationUtils.saveLocation(home, here);
    click(R.id.llFilterIcon);
    click(R.id.rlSortingDistance);
    click(R.id.btnApplyFilter);
    List<String> names = ((TasksAsListAdapter) ((RecyclerView) home.findViewById(R.id.recyclerview))
        .getAdapter()).getTasks().stream().map(Task::getCustomerName).collect(Collectors.toList());
    // Nearest first, then the other two by growing distance.
    assertEquals(List.of("Bo Berg", "Green Grocer", "Cafe Linden"), names);
  }
}
