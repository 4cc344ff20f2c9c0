/*
 * Robolectric tests that drive the taxi ride screen against a stub server. Each test seeds the
 * server through signIn with a lambda that edits the seed JSON. It then opens TaxiActivity with
 * the server's task as the task list would, works its slider, dialogs and views, and checks the
 * server's copy of the task. The server field is shared with the @After method, which drains
 * pending work before stopping it.
 */
package obvalin.activities;

import static obvalin.activities.TaskDetailsActivityTest.dialogWith;
import static obvalin.activities.TaskDetailsActivityTest.signIn;
import static obvalin.activities.TaskDetailsActivityTest.started;
import static obvalin.activities.TaskDetailsActivityTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import obvalin.agent.sdk.R;
import obvalin.location.LocationReceiver;
import obvalin.model.Task;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.ObvalinServer;
import stubserver.Ui;

@RunWith(RobolectricTestRunner.class)
public class TaxiActivityTest {

  private ObvalinServer server;

  @After
  public void stopServer() {
    // Only tests that got as far as signIn have a server to stop; a test that failed earlier
    // leaves the field null.
    if (server != null) {
      // Answers still on their way reach the app before the server goes.
      SystemClock.sleep(300);
      // Idling the main looper runs the callbacks those late answers posted, so they don't land
      // after the server is gone.
      shadowOf(Looper.getMainLooper()).idle();
      Ui.settle();
      server.stop();
    }
  }

  /**
   * Task 1003 as a taxi ride the agent has arrived at, with the customer's OTP asked at the end,
   * rating and masked calls on.
   */
  private void arrivedRide() throws Exception {
    // The lambda edits the seed before sign-in, so the app sees these values on its first load of
    // task 1003.
    server = signIn(seed -> {
      JsonObject settings = seed.getAsJsonArray("agents").get(0).getAsJsonObject().getAsJsonObject("settings");
      settings.addProperty("otpFlag", 1);
      // Status 6 is the one the OTP submit moves the task to in the first test.
      settings.addProperty("otpStatus", 6);
      JsonObject ride = task(seed, 1003);
      ride.addProperty("taxiStatus", "1");
      // Status "5" is the arrived state: the first slide to the end takes it to "4".
      ride.addProperty("statusValue", "5");
      // Empty Text fields for the drop point, which the location picker result fills in.
      JsonArray destination = new JsonArray();
      for (String label : new String[] {"destinationAddress", "destinationLatitude", "destinationLongitude"}) {
        destination.add(TaskDetailsActivityTest.field(label, "Text"));
      }
      ride.getAsJsonObject("fields").add("customFields", destination);
      // Each key becomes an optional field entry with hint "1", appended to those the seed already
      // has.
      for (String key : new String[] {"rating_comment", "masking"}) {
        JsonObject option = new JsonObject();
        option.addProperty("key", key);
        option.addProperty("hint", "1");
        ride.getAsJsonObject("fields").getAsJsonArray("optionalFields").add(option);
      }
    });
  }

  /** The ride screen, opened as the task list opens it. */
  private TaxiActivity open(long jobId) {
    // A Gson round trip turns the server's current JSON into the parcelable Task that the activity
    // reads from its extras.
    Task task = new Gson().fromJson(server.task(jobId).toString(), Task.class);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxiActivity.class)
        .putExtra(Task.class.getName(), task);
    return Robolectric.buildActivity(TaxiActivity.class, intent).setup().get();
  }

  /**
   * Setting the progress alone triggers nothing; the activity acts only when the touch ends, so
   * that listener is called directly.
   */
  private static void slide(TaxiActivity taxi, int progress) {
    SeekBar slider = taxi.findViewById(R.id.slider);
    slider.setProgress(progress);
    shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
  }

  /**
   * The status is read from the server's copy, as a string.
   */
  private String statusOf(long jobId) {
    return server.task(jobId).get("statusValue").getAsString();
  }

  @Test
  public void theAgentSlidesARideToItsEndWithTheCustomersOtpAndRatesTheCustomer() throws Exception {
    arrivedRide();
    TaxiActivity taxi = open(1003);
    // The seeded address appearing shows that the task has loaded before anything is clicked.
    Ui.waitFor(() -> Ui.texts(taxi).contains("77 River Rd"));
    // The agent sets the drop point; the task keeps it, so that editing the task sends it again.
    taxi.findViewById(R.id.llEnterAddress).performClick();
    // The click starts a picker; its intent is taken and answered with a chosen point and address.
    Intent picker = shadowOf(taxi).getNextStartedActivity();
    shadowOf(taxi).receiveResult(picker, Activity.RESULT_OK, new Intent()
        .putExtra("selected_latlng", new LatLng(52.53, 13.41)).putExtra("selected_address", "9 Lake St"));
    // Waits until the server has stored the picked longitude before the edit reads the task.
    Ui.waitFor(() -> server.task(1003).toString().contains("13.41"));
    taxi.onMenuItemClick(new RoboMenuItem(R.id.menu_edit_task));
    Task edited = started(EditTaskActivity.class).getParcelableExtra(Task.class.getName());
    assertTrue(new Gson().toJson(edited.getFields()).contains("9 Lake St"));
    // From "5", a slide to the end starts the ride: status "4" and the started frame shown.
    slide(taxi, 100);
    Ui.waitFor(() -> statusOf(1003).equals("4") && taxi.findViewById(R.id.frameRideStarted).isShown());

    // A second slide to the end, now on a started ride, opens the OTP dialog.
    slide(taxi, 100);
    Dialog otp = dialogWith(R.id.etOTP1);
    int[] ids = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
    // One digit per box: i = 0 gives "4", i = 3 gives "1".
    for (int i = 0; i < 4; i++) {
      ((EditText) otp.findViewById(ids[i])).setText("4321".substring(i, i + 1));
    }
    otp.findViewById(R.id.btnSubmit).performClick();
    // Submitting the OTP opens the earnings page and ends the task with status "6".
    Intent next = started(TaskEarningDetailsActivity.class);
    assertEquals("6", statusOf(1003));
    TaskEarningDetailsActivity earnings = Robolectric.buildActivity(TaskEarningDetailsActivity.class, next)
        .setup().get();
    assertTrue(Ui.texts(earnings).contains("1003"));
    ((RatingBar) earnings.findViewById(R.id.rbUserRating)).setRating(4);
    earnings.findViewById(R.id.btnContinue).performClick();
    Ui.waitFor(() -> server.task(1003).has("rating"));
    assertEquals(4, server.task(1003).get("rating").getAsInt());
  }

  @Test
  public void aFailedRideAsksForAReasonThenShowsTheInvoicePage() throws Exception {
    // This ride is already started (status "4"), so a slide to the start fails it rather than
    // starting it.
    server = signIn(seed -> {
      JsonObject ride = task(seed, 1003);
      ride.addProperty("taxiStatus", "1");
      ride.addProperty("statusValue", "4");
      JsonObject extras = new JsonObject();
      extras.addProperty("value", true);
      ride.getAsJsonObject("fields").add("extras", extras);
      JsonObject rule = new JsonObject();
      rule.addProperty("key", 1);
      rule.addProperty("can_update", true);
      JsonArray rules = new JsonArray();
      rules.add(rule);
      seed.getAsJsonArray("agents").get(0).getAsJsonObject().getAsJsonObject("settings").add("ruleDefinitions", rules);
    });
    // The home screen keeps the fleet's rules; this one lets the agent see the invoice page.
    Robolectric.buildActivity(HomeActivity.class, TaskDetailsActivityTest.home).setup();
    TaxiActivity taxi = open(1003);
    // A slide to 0 opens the dialog of failure reasons.
    slide(taxi, 0);
    Dialog reasons = dialogWith(R.id.dialog_radio_buttons_rv_list);
    RecyclerView list = reasons.findViewById(R.id.dialog_radio_buttons_rv_list);
    // A RecyclerView creates its rows only once it is measured and laid out; without this,
    // getChildAt would return null.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    assertEquals("Wrong address", ((TextView) list.getChildAt(1)).getText().toString());
    list.getChildAt(1).performClick();
    reasons.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();
    Intent next = started(InvoiceWebView.class);
    // The failed ride ends at status "8", and its history keeps the chosen reason.
    assertEquals("8", statusOf(1003));
    assertTrue(server.task(1003).get("history").toString().contains("\"reason\":\"Wrong address\""));
    InvoiceWebView invoice = Robolectric.buildActivity(InvoiceWebView.class, next).setup().get();
    WebView page = invoice.findViewById(R.id.webViewInvoice);
    // The invoice is loaded as HTML data, so the check reads the last loadDataWithBaseURL call.
    assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Task 1003"));
  }

  @Test
  public void theMaskedCallAsksTheServerToConnectTheCustomer() throws Exception {
    arrivedRide();
    TaxiActivity taxi = open(1003);
    View call = taxi.findViewById(R.id.rlCall);
    // The call button shows only once the ride has loaded with masking on.
    Ui.waitFor(call::isShown);
    call.performClick();
    Ui.waitFor(() -> server.task(1003).has("calls"));
  }

  /** A fix as the fused location provider broadcasts it to the app's receiver. */
  private static void fix(double lat, double lng) {
    Location location = new Location("fused");
    location.setLatitude(lat);
    location.setLongitude(lng);
    // The receiver is called directly with the extra key that the fused provider's broadcasts use.
    new LocationReceiver().onReceive(RuntimeEnvironment.getApplication(),
        new Intent().putExtra("com.google.android.location.LOCATION", location));
  }

  @Test
  public void aStartedRideCountsOnFromItsRideTimeAndAddsTheDistanceOfEachFix() throws Exception {
    server = signIn(seed -> {
      JsonObject ride = task(seed, 1003);
      ride.addProperty("taxiStatus", "1");
      ride.addProperty("statusValue", "4");
      // 3723 seconds is 1 h 2 min 3 s, so the chronometer starts at "01:02:03".
      ride.addProperty("durationSeconds", "3723");
      ride.addProperty("totalDistance", 1000);
      // 1000 × 0.000621371 = 0.621, which shows as "0.6 miles".
      ride.getAsJsonObject("fields").add("customFields", JsonParser.parseString(
          "[{\"label\": \"distanceUnit\", \"dataType\": \"Text\", \"data\": \"mile\"},"
          + " {\"label\": \"distanceConversionFactor\", \"dataType\": \"Text\", \"data\": \"0.000621371\"}]"));
    });
    // This fix comes before the screen opens, so it is the point later fixes are measured from.
    fix(52.5200, 13.4050);
    // A chronometer ticks only in a visible window, and Robolectric marks none visible unless asked.
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    TaxiActivity taxi;
    try {
      taxi = open(1003);
    } finally {
      // Cleared in finally so the property doesn't leak into other tests, even if opening throws.
      System.clearProperty("robolectric.areWindowsMarkedVisible");
    }
    TextView timer = taxi.findViewById(R.id.rideChronometer);
    TextView distance = taxi.findViewById(R.id.tvDistance);
    assertEquals("01:02:03", timer.getText().toString());
    assertEquals("0.6 miles", distance.getText().toString());

    // 0.009° of latitude is about 1 km, about 0.62 miles, so the total reaches about 1.24 and
    // shows "1.2 miles".
    fix(52.5290, 13.4050);
    // Two seconds of looper time give the chronometer two ticks, from "01:02:03" to "01:02:05".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("01:02:05", timer.getText().toString());
    assertEquals("1.2 miles", distance.getText().toString());
  }
}
