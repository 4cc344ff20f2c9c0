/*
 * Each test signs in, builds a HomeActivity and has the server create a ride request. It delivers
 * the request's push with SignedIn.push and builds the RequestActivity from the intent the home
 * started. The helpers pushedRequest, page and accepted share the fields home, screen and pushed,
 * so pushedRequest must run before page or accepted. The tests click the page's children by index
 * (1 is the bid field, 2 accepts or sends the bid, 3 rejects). They then check the ride status the
 * server recorded, the parameters of its recorded requests and the home's ride card.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import production.moto.driver.R;
import stubserver.DriverServer;
import stubserver.StubServer;

/** Ride requests pushed by the server while the home is open: accept, bid, reject, and one that runs out. */
@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {

  /**
   * A new server for each test; its recorded requests let tests read the parameters the app sent.
   */
  private DriverServer server;
  /**
   * The controller is kept so tests can pause, resume or destroy the home and build a new one.
   */
  private ActivityController<HomeActivity> home;
  /**
   * Replaced on every pushedRequest, so it always holds the screen of the latest request.
   */
  private RequestActivity screen;
  /**
   * Engagement id of the latest pushed request. Because page matches fragments against it, after
   * several pushes only the newest request's page is found.
   */
  private int pushed;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
    home = Robolectric.buildActivity(HomeActivity.class).setup();
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  /** The server pushes a new request; the home opens it on the request screen. */
  private int pushedRequest(boolean bidding) {
    // Creates the request for the signed-in driver's phone. The bidding flag decides whether its
    // page asks for a bid.
    int id = server.request(SignedIn.PHONE, "Kiran", "Sector 17", 30.74, 76.78, 90, bidding);
    pushed = id;
    SignedIn.push(server.push(id));
    // Robolectric does not launch activities by itself. SignedIn.started checks that the home's
    // next started intent targets RequestActivity, and that intent is then built into a real
    // activity.
    screen = Robolectric.buildActivity(RequestActivity.class, SignedIn.started(home.get(), RequestActivity.class))
        .setup().get();
    // The request's fragment gets its view after setup, so the helper polls until page finds it.
    waitFor(() -> page() != null);
    return id;
  }

  /** The pushed request's page: fare, bid, accept and reject. */
  private ViewGroup page() {
    for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
      // Fragments without a view are skipped. The screen can hold one page per request, so the
      // engagement_id argument picks the right one.
      if (fragment.getView() != null && fragment.getArguments().getInt("engagement_id") == pushed) {
        return (ViewGroup) fragment.getView();
      }
    }
    // Null means the page is not shown yet; this is the condition pushedRequest polls on.
    return null;
  }

  @Test
  public void aPushedRequestRingsIsNotifiedAndIsAcceptedIntoTheRideOnTheHome() {
    // The fix is set before the push so that the accept call can send 30.72 as its latitude.
    SignedIn.locatedAt(30.72, 76.80);
    int id = pushedRequest(false);
    Vibrator ring = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    // The push starts the vibrator, and accepting must stop it.
    assertTrue(shadowOf(ring).isVibrating());
    assertEquals(PushHandoverActivity.class.getName(), SignedIn.notificationIntent().getComponent().getClassName());
    assertEquals(id, SignedIn.notificationIntent().getIntExtra("engagement_id", -1));

    page().getChildAt(2).performClick();
    waitFor(screen::isFinishing);
    assertEquals("accepted", server.rideStatus(id));
    assertFalse(shadowOf(ring).isVibrating());
    // Only one accept is sent in this test, so the first recorded /accept_a_request is that
    // accept.
    StubServer.Request accept = server.requests().stream().filter(r -> r.path.equals("/accept_a_request")).findFirst().get();
    assertEquals("30.72", accept.get("latitude"));
    // Consumes the home intent the request screen started. The pause and resume that follow make
    // the home show the accepted ride.
    SignedIn.started(screen, HomeActivity.class);
    home.pause().resume();
    assertEquals(View.VISIBLE, home.get().findViewById(R.id.driverHomeRideCard).getVisibility());
    assertEquals("Ride " + id + " in progress",
        ((TextView) home.get().findViewById(R.id.driverHomeRideText)).getText().toString());
    // the push names the pickup, the accept the customer
    assertEquals("Kiran, pickup at Sector 17",
        ((TextView) home.get().findViewById(R.id.driverHomeRideCustomer)).getText().toString());
  }

  /** Accepts the pushed request; the home shows it. */
  private void accepted() {
    // The same accept click, followed by a resume so the home picks up the new ride.
    page().getChildAt(2).performClick();
    waitFor(screen::isFinishing);
    home.pause().resume();
  }

  @Test
  public void theFixesOfTheRideAreItsPathAndEndRideSendsTheWayDriven() {
    // The first fix is taken before the accept and is the start of the path that the three later
    // fixes extend.
    SignedIn.locatedAt(31.6200, 74.8765);
    int id = pushedRequest(false);
    accepted();
    SignedIn.locatedAt(31.6245, 74.8800);
    SignedIn.locatedAt(31.6290, 74.8840);
    SignedIn.locatedAt(31.6340, 74.8880);

    home.get().findViewById(R.id.driverHomeEndRide).performClick();
    waitFor(() -> "ended".equals(server.rideStatus(id)));
    // The three legs add up to 1901 m, which lies within the 2 m tolerance around 1900.
    StubServer.Request endRide = server.requests().stream().filter(r -> r.path.equals("/end_ride")).findFirst().get();
    // 600 m + 628 m + 673 m, straight between the fixes
    assertEquals(1900, Double.parseDouble(endRide.get("distance")), 2);
  }

  @Test
  public void theRideTimeCountsFromTheAcceptAndGoesOnThroughAReopenedHome() throws Exception {
    // The driver is online for two seconds before any request. A ride time counted from sign-in
    // would be about three seconds and fail the check.
    Thread.sleep(2000);
    int id = pushedRequest(false);
    accepted();
    Thread.sleep(1000);
    // The home is destroyed and built again, so the ride's start time must outlive the first
    // HomeActivity.
    home.pause().stop().destroy();
    home = Robolectric.buildActivity(HomeActivity.class).setup();
    stubserver.Ui.settle();

    home.get().findViewById(R.id.driverHomeEndRide).performClick();
    waitFor(() -> "ended".equals(server.rideStatus(id)));
    // ride_time is a whole number, so the 1.5 ± 0.5 check accepts 1 or 2 seconds.
    StubServer.Request endRide = server.requests().stream().filter(r -> r.path.equals("/end_ride")).findFirst().get();
    // a second after the accept (and the time it took to end), not the two online before it
    assertEquals(1.5, Integer.parseInt(endRide.get("ride_time")), 0.5);
  }

  @Test
  public void anAcceptedRideThatRemainsShowsWhenTheCurrentOneEndsOrIsCancelled() {
    // The home shows the ride accepted last. Ending the third ride must bring back the second, and
    // cancelling the second must bring back the first.
    int first = pushedRequest(false);
    accepted();
    int second = pushedRequest(false);
    accepted();
    int third = pushedRequest(false);
    accepted();
    TextView rideText = home.get().findViewById(R.id.driverHomeRideText);

    home.get().findViewById(R.id.driverHomeEndRide).performClick();
    waitFor(() -> "ended".equals(server.rideStatus(third)));
    waitFor(() -> ("Ride " + second + " in progress").equals(rideText.getText().toString()));

    home.get().findViewById(R.id.driverHomeCancelRide).performClick();
    // The cancel screen is built from the intent the home started, as with the request screen.
    RideCancellationActivity cancel = Robolectric.buildActivity(RideCancellationActivity.class,
        SignedIn.started(home.get(), RideCancellationActivity.class)).setup().get();
    ListView reasons = cancel.findViewById(R.id.listViewCancelOptions);
    // getView builds a new row for position 1 instead of reading a laid-out child. Clicking its
    // relative view chooses that reason before the submit.
    reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.relative).performClick();
    cancel.findViewById(R.id.buttonCancelRide).performClick();
    waitFor(cancel::isFinishing);
    // The resume makes the home show the ride that is left.
    home.pause().resume();
    assertEquals("cancelled", server.rideStatus(second));
    assertEquals("Ride " + first + " in progress", rideText.getText().toString());
    assertEquals(View.VISIBLE, home.get().findViewById(R.id.driverHomeRideCard).getVisibility());
  }

  @Test
  public void withTwoRidesAcceptedTheDriverSwitchesTheRideTheCardShows() {
    int first = pushedRequest(false);
    accepted();
    // With a single accepted ride, the switch button is hidden.
    assertEquals(View.GONE, home.get().findViewById(R.id.driverHomeSwitchCustomer).getVisibility());
    int second = pushedRequest(false);
    accepted();
    TextView rideText = home.get().findViewById(R.id.driverHomeRideText);
    assertEquals("Ride " + second + " in progress", rideText.getText().toString());

    home.get().findViewById(R.id.driverHomeSwitchCustomer).performClick();
    // Runs the work posted to the main thread so that the home's ride list is shown.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // One line per accepted ride in the order they were accepted. The ride on the card is marked
    // (current), and every line ends in a newline.
    assertEquals("Ride " + first + "\nRide " + second + " (current)\n", SignedIn.rows(home.get(), R.id.listViewItems));
    ((android.widget.ListView) home.get().findViewById(R.id.listViewItems)).performItemClick(null, 0, 0);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // Choosing position 0 moves the card to the first ride and removes the list from the home.
    assertEquals("Ride " + first + " in progress", rideText.getText().toString());
    assertNull(home.get().findViewById(R.id.listViewItems));
  }

  @Test
  public void aRequestRingsWithTheSoundTheDriverPickedOnTheHome() {
    SignedIn.tapMenu(home.get(), "Ride request ringtone");
    shadowOf(Looper.getMainLooper()).idle();
    // The ringtone menu item opens an alert dialog whose view is a RecyclerView of radio buttons.
    RecyclerView ringtones = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    // The view holder exists only for bound rows, which the idle before this line makes sure of.
    ringtones.findViewHolderForAdapterPosition(2).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Alarm sound", ((RadioButton) ringtones.getChildAt(2)).getText().toString());
    assertTrue(((RadioButton) ringtones.getChildAt(2)).isChecked());
    // Picking position 2 unchecks position 0, the earlier choice, so only one option stays
    // checked.
    assertFalse(((RadioButton) ringtones.getChildAt(0)).isChecked());

    // the phone has an alarm sound
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_ALARM_ALERT_URI),
        new ShadowMediaPlayer.MediaInfo());
    SignedIn.push(server.push(server.request(SignedIn.PHONE, "Kiran", "Sector 17", 30.74, 76.78, 90, false)));
    // The ringtone held in GCMIntentService's static field is read through a reflective getUri
    // call. After the push it must point to the alarm URI the driver picked.
    assertEquals(Settings.System.DEFAULT_ALARM_ALERT_URI, ReflectionHelpers.callInstanceMethod(GCMIntentService.ringtone, "getUri"));
  }

  @Test
  public void withTheAppClosedTheNotificationSignsInAndOpensTheRequest() {
    // The home is gone before the push, so the notification has to lead through handover, splash
    // and home. Each step's intent is taken with SignedIn.started, which checks its target class.
    home.pause().stop().destroy();
    int id = server.request(SignedIn.PHONE, "Kiran", "Sector 17", 30.74, 76.78, 90, false);
    SignedIn.push(server.push(id));
    PushHandoverActivity handover = Robolectric.buildActivity(PushHandoverActivity.class, SignedIn.notificationIntent())
        .setup().get();
    DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class,
        SignedIn.started(handover, DriverSplashActivity.class)).setup().get();
    // The splash signs in asynchronously, so the test waits until it has started something.
    waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
    HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, SignedIn.started(splash, HomeActivity.class))
        .setup().get();
    // The engagement id must survive every step, from the notification to the request screen.
    assertEquals(id, SignedIn.started(opened, RequestActivity.class).getIntExtra("engagement_id", -1));
  }

  @Test
  public void aBidAboveTheMultiplierIsRefusedAndOneWithinItIsSent() {
    int id = pushedRequest(true);
    ((EditText) page().getChildAt(1)).setText("400");
    page().getChildAt(2).performClick();
    // A bid of 400 is refused locally with a toast. The server's bid stays at 0.0 because nothing
    // was sent.
    assertEquals("Please enter a lower value for your bid", ShadowToast.getTextOfLatestToast());
    assertEquals(0.0, server.bid(id), 0);

    ((EditText) page().getChildAt(1)).setText("300");
    page().getChildAt(2).performClick();
    waitFor(() -> server.bid(id) == 300.0);
    waitFor(() -> !product.clicklabs.jugnoo.driver.utils.DialogPopup.isProgressDialogShowing());
    // Sending a bid leaves the request screen open, unlike accepting.
    assertFalse(screen.isFinishing());
  }

  @Test
  public void rejectingAsksTheHomeThenTellsTheServer() {
    int id = pushedRequest(false);
    // Child 3 opens a confirmation dialog. Only its btnOk makes the app tell the server.
    page().getChildAt(3).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    waitFor(() -> "rejected".equals(server.rideStatus(id)));
    // Customer info is keyed by the engagement id as a string. It is removed once the reject goes
    // through.
    waitFor(() -> Data.getCustomerInfo(String.valueOf(id)) == null);
  }

  @Test
  public void aRequestThatRunsOutLeavesAndCountsAsIgnored() {
    int id = pushedRequest(false);
    // The server expires the request and pushes it again. That second push must drop the request
    // locally and add one to the ignore counter kept in Prefs.
    server.expire(id);
    SignedIn.push(server.push(id));
    assertNull(Data.getCustomerInfo(String.valueOf(id)));
    assertEquals(1, Prefs.with(RuntimeEnvironment.getApplication()).getInt("ignoreRideRequestCount", 0));
  }
}
