/*
 * Tests ride acceptance against a stub driver server with a signed-in driver. Each test first sets
 * the battery level through a sticky broadcast, then calls acceptRide through the accept helper,
 * whose callback records the customer name and start point in the accepted list. At 20 percent the
 * request goes out with its parameters, the engagement id and chat flag reach preferences, and the
 * progress dialog closes. At 19 percent nothing is sent and a low-battery dialog appears. With the
 * battery restored, a request for another customer reaches the server but nothing is recorded.
 */
package product.clicklabs.jugnoo.driver.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static stubserver.Ui.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.SignedIn;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import production.moto.driver.R;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiAcceptRideTest {

  private DriverServer server;
  private Activity activity;
  private String token;
  private final List<String> accepted = new ArrayList<>();

  @Before
  public void signIn() throws Exception {
    // SignedIn.start returns the running stub with a driver already signed in; the token is looked
    // up for that phone so the accept call authenticates.
    server = SignedIn.start();
    token = server.accessToken(SignedIn.PHONE);
    // A bare Activity is enough here: it serves as the context for the API class, its dialogs and
    // the preferences.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void stop() {
    stubserver.Ui.settle();
    server.stop();
  }

  private void battery(int percent) {
    // Battery level is read from the sticky ACTION_BATTERY_CHANGED intent; with a scale of 100 the
    // level is the percent directly, so 20 means 20/100.
    activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
  }

  private void accept(String customerId, String engagementId) {
    // The callback joins name and start as "name at lat,lng" so one string assertion covers both;
    // the request is later checked for reference_id and is_accepting_perfect_ride both equal to
    // "1".
    new ApiAcceptRide(activity, (LatLng start, String userName) ->
        accepted.add(userName + " at " + start.latitude + "," + start.longitude))
        .acceptRide(token, customerId, engagementId, "1", 30.7333, 76.7794, 1);
  }

  @Test
  public void acceptingARequestAtTheBatteryThresholdTakesTheRide() {
    // 20 still accepts while 19 in the next test is refused, which pins the threshold between
    // them.
    battery(20);
    accept("9004", "5004");

    waitFor(() -> !accepted.isEmpty());
    // The start point differs from the driver position passed in (30.7333,76.7794), so it comes
    // from the server's answer, not from the arguments.
    assertEquals("Meera at 30.7649,76.7755", accepted.get(0));
    // The last recorded request is the accept call itself.
    StubServer.Request request = server.requests().get(server.requests().size() - 1);
    assertEquals("/accept_a_request", request.path);
    assertEquals("9004", request.get("customer_id"));
    assertEquals("1", request.get("reference_id"));
    assertEquals("1", request.get("is_accepting_perfect_ride"));
    assertFalse(request.get("imei", "").isEmpty());
    assertEquals("5004", Prefs.with(activity).getString("perfectEngagementId", ""));
    // The default of -1 tells a stored 0 apart from a missing key.
    assertEquals(0, Prefs.with(activity).getInt("chat_enabled", -1));
    assertFalse(DialogPopup.isProgressDialogShowing());
  }

  @Test
  public void aLowBatteryOrATakenRequestDoesNotAccept() {
    battery(19);
    // Snapshot of the request count, so the refusal below can be shown to send nothing.
    int before = server.requests().size();
    accept("9004", "5004");
    assertEquals(before, server.requests().size());
    // Checked without waiting, because the battery refusal happens before any network call.
    assertEquals(activity.getString(R.string.battery_low_message),
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());

    battery(80);
    accept("9001", "5001");
    // Wait for exactly one new request and for the loader to close, so the response is fully
    // handled before asserting that nothing was accepted.
    waitFor(() -> server.requests().size() == before + 1 && !DialogPopup.isProgressDialogShowing());
    assertEquals(new ArrayList<String>(), accepted);
    // A null default separates "never written" from an empty string.
    assertNull(Prefs.with(activity).getString("perfectEngagementId", null));
  }
}
