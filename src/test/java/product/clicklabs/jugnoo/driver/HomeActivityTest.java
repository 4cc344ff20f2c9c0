/*
 * Checks the driver home screen with a driver signed in on SignedIn.RIDING_PHONE, whose ride 6003
 * the server holds in progress. A toll is added through the toll dialog and the ride is ended at a
 * set location, with the fare checked against the ride's time. The earnings and last-ride tiles
 * and the scrolling menu are checked after layout. Logout must clear the session in the app and on
 * the server and stop the location service. Dialog text and requests the server received are read
 * through the two helpers.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import production.moto.driver.R;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start(SignedIn.RIDING_PHONE, "driver456");
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  /**
   * Text of the latest dialog's textMessage view, or empty when there is no dialog or it lacks
   * that view, so waitFor conditions can call startsWith without a null check.
   */
  private static String dialogMessage() {
    return ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) == null
        ? "" : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
  }

  /**
   * Scans the request log from the newest entry backwards and returns the first with the given
   * path, so later requests to other paths do not hide it; returns null when the server never got
   * that path.
   */
  private StubServer.Request lastRequest(String path) {
    for (int i = server.requests().size() - 1; i >= 0; i--) {
      if (server.requests().get(i).path.equals(path)) {
        return server.requests().get(i);
      }
    }
    return null;
  }

  @Test
  public void theRideTheServerHoldsTakesATollAndEndsWhereTheDriverIs() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // The end-ride request below is expected to carry exactly these coordinates.
    SignedIn.locatedAt(30.71, 76.85);
    assertEquals(View.VISIBLE, home.findViewById(R.id.driverHomeRideCard).getVisibility());
    assertEquals("Ride 6003 in progress", ((TextView) home.findViewById(R.id.driverHomeRideText)).getText().toString());
    assertEquals("Vikram, pickup at Sector 10, Panchkula", ((TextView) home.findViewById(R.id.driverHomeRideCustomer)).getText().toString());

    home.findViewById(R.id.driverHomeTollButton).performClick();
    android.app.AlertDialog tollDialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    android.widget.EditText toll = tollDialog.findViewById(R.id.editTextToll);
    waitFor(() -> toll.length() > 0); // the ride's tolls sum up to the amount first
    toll.setText("25");
    tollDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    // Once the toll is confirmed, the toll text appears with the amount to two decimals and the
    // toll button is hidden.
    waitFor(() -> home.findViewById(R.id.driverHomeTollText).getVisibility() == View.VISIBLE);
    assertTrue(((TextView) home.findViewById(R.id.driverHomeTollText)).getText().toString().contains("25.00"));
    assertEquals(View.GONE, home.findViewById(R.id.driverHomeTollButton).getVisibility());

    home.findViewById(R.id.driverHomeEndRide).performClick();
    waitFor(() -> dialogMessage().startsWith("Ride ended"));
    // The newest /end_ride request carries the ride's engagement id and the location given to
    // locatedAt.
    StubServer.Request endRide = lastRequest("/end_ride");
    assertEquals("6003", endRide.get("engagement_id"));
    assertEquals("30.71", endRide.get("latitude"));
    assertEquals("76.85", endRide.get("longitude"));
    // base 25 + 1 per minute of the ride's time + toll 25 + its delivery 20 (nothing metered)
    double fare = 25 + Integer.parseInt(endRide.get("ride_time")) / 60.0 + 25 + 20;
    // The fare is parsed after the fixed "Ride ended. Fare: INR " prefix and compared within 0.01;
    // for example, a ride_time of 120 seconds gives 25 + 2 + 25 + 20 = 72.
    assertEquals(fare, Double.parseDouble(dialogMessage().substring("Ride ended. Fare: INR ".length())), 0.01);
    // After ending, the ride card is hidden and the server marks ride 6003 ended.
    assertEquals(View.GONE, home.findViewById(R.id.driverHomeRideCard).getVisibility());
    assertEquals("ended", server.rideStatus(6003));
  }

  /** The home shows the server's tiles: today's earnings, and the last ride with its fare rows. */
  @Test
  public void theTilesShowTodaysEarningsAndTheLastRidesFare() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    android.widget.LinearLayout tiles = home.findViewById(R.id.driverHomeTiles);
    // Tiles are built when the server answers, so the test polls until both exist.
    waitFor(() -> tiles.getChildCount() == 2);
    // 6001: 25 + 7 x 4 km + 15 min; 6002: 25 + 7 x 2.5 km + 10 min
    assertEquals("Today's earnings: INR 120.50\nRides: 2",
        ((TextView) tiles.getChildAt(0).findViewById(R.id.driverHomeTileText)).getText().toString());
    // The last ride is 6002: 25 + 17.50 + 10 = 52.50, and with 6001's 25 + 28 + 15 = 68.00 that
    // makes the 120.50 total above.
    assertTrue(((TextView) tiles.getChildAt(1).findViewById(R.id.driverHomeTileText)).getText().toString()
        .startsWith("Last ride: INR 52.50\nFrom: Sector 5, Panchkula\nTo: Sector 9, Panchkula"));
    androidx.recyclerview.widget.RecyclerView rows = tiles.getChildAt(1).findViewById(R.id.driverHomeTileRows);
    assertTrue(rows.getAdapter() instanceof product.clicklabs.jugnoo.driver.adapters.RideInfoTilesAdapter);
    assertEquals(4, rows.getAdapter().getItemCount());
    // Position 3 is the last of the four fare rows; 12 % of 52.50 is 6.30, shown as a deduction of
    // -6.3 through the app's own currency formatting.
    View commission = SignedIn.row(rows, 3);
    assertEquals("Commission", ((TextView) commission.findViewById(R.id.textViewInfoText)).getText().toString());
    // the driver's 12% of the fare
    assertEquals(product.clicklabs.jugnoo.driver.utils.Utils.formatCurrencyValue("INR", -6.3),
        ((TextView) commission.findViewById(R.id.textViewInfoValue)).getText().toString());
    // with the ride's card shown too, the default screen lays out all the fare rows and scrolls to the menu's last entry
    assertEquals(View.VISIBLE, home.findViewById(R.id.driverHomeRideCard).getVisibility());
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame lays the screen out
    // After that frame all four rows exist as laid-out children, not only as adapter items.
    assertEquals(4, rows.getChildCount());
    android.widget.ListView menu = home.findViewById(R.id.driverHomeMenu);
    // Selecting the last entry scrolls the menu; after another frame its last visible child must
    // be Logout, with a height and lying wholly inside the menu's bounds.
    menu.setSelection(menu.getCount() - 1);
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    TextView logout = (TextView) menu.getChildAt(menu.getChildCount() - 1);
    assertEquals("Logout", logout.getText().toString());
    assertTrue(logout.getHeight() > 0 && logout.getBottom() <= menu.getHeight());
  }

  @Test
  public void logoutForgetsTheSessionOnBothSides() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // signed in, the driver's location service runs (DriverLocationUpdateService reads the flag)
    assertEquals("yes", Database2.getInstance(home).getDriverServiceRun());
    // The GPS refresh time must have been written within the last five seconds, that is during
    // this setup.
    assertTrue(System.currentTimeMillis() - Prefs.with(home).getLong("GpsRefreshTime", 0) < 5000);
    assertEquals(DriverLocationUpdateService.class.getName(),
        shadowOf(home).getNextStartedService().getComponent().getClassName());
    android.widget.ListView menu = home.findViewById(R.id.driverHomeMenu);
    int last = menu.getAdapter().getCount() - 1;
    assertEquals("Logout", menu.getAdapter().getItem(last));
    // Clicking the adapter's last position triggers the Logout item as a tap would.
    menu.performItemClick(null, last, last);
    // Logout completes asynchronously, so the test waits for the started splash screen before
    // checking the state.
    waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    assertEquals(DriverSplashActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    // Afterwards the in-memory user data is null, the server holds no token for the phone, the
    // service flag reads no and the location service was stopped.
    assertEquals(null, Data.userData);
    assertEquals(null, server.accessToken("+919876543210"));
    assertEquals("no", Database2.getInstance(home).getDriverServiceRun());
    assertEquals(DriverLocationUpdateService.class.getName(),
        shadowOf(home).getNextStoppedService().getComponent().getClassName());
  }
}
