package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import production.moto.driver.R;
import retrofit.mime.TypedByteArray;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = DriverServer.start();
    RuntimeEnvironment.getApplication().getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).edit().clear()
        .putString(RestClient.SP_SERVER_URL, server.url()).commit();
    Data.userData = null;
    Data.getCustomerInfos().clear();
    Data.getEngagementState().setCurrentEngagement(null);
    DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
    ((TextView) splash.findViewById(R.id.driverSplashPhone)).setText("+919876543210");
    ((TextView) splash.findViewById(R.id.driverSplashPassword)).setText("driver123");
    splash.findViewById(R.id.driverSplashLogin).performClick();
    waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
    shadowOf(splash).getNextStartedActivity();
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }


  private static String dialogMessage() {
    return ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) == null
        ? "" : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
  }

  @Test
  public void addsATollAndEndsTheRideInProgressAgainstTheServer() throws Exception {
    HashMap<String, String> accept = new HashMap<>();
    accept.put("access_token", Data.userData.accessToken);
    accept.put("engagement_id", "5004");
    JSONObject accepted = new JSONObject(new String(((TypedByteArray) RestClient.getApiService()
        .acceptRequestSync(accept).getBody()).getBytes()));
    assertEquals(5, accepted.getInt("flag"));
    CustomerInfo ride = new CustomerInfo(5004, 9004, 1, 1, "INR", 90, false);
    ride.setTotalDistance(5000);
    Data.getCustomerInfos().add(ride);
    Data.getEngagementState().setCurrentEngagement(ride);

    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    assertEquals(View.VISIBLE, home.findViewById(R.id.driverHomeRideCard).getVisibility());
    assertEquals("Ride 5004 in progress", ((TextView) home.findViewById(R.id.driverHomeRideText)).getText().toString());

    home.findViewById(R.id.driverHomeTollButton).performClick();
    android.app.AlertDialog tollDialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    ((android.widget.EditText) shadowOf(tollDialog).getView()).setText("25");
    tollDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> home.findViewById(R.id.driverHomeTollText).getVisibility() == View.VISIBLE);
    assertTrue(((TextView) home.findViewById(R.id.driverHomeTollText)).getText().toString().contains("25.00"));
    assertEquals(View.GONE, home.findViewById(R.id.driverHomeTollButton).getVisibility());

    home.findViewById(R.id.driverHomeEndRide).performClick();
    waitFor(() -> dialogMessage().startsWith("Ride ended"));

    StubServer.Request endRide = server.requests().get(server.requests().size() - 1);
    assertEquals("/end_ride", endRide.path);
    assertEquals("5004", endRide.get("engagement_id"));
    assertEquals("5000.0", endRide.get("distance"));
    // base 30 + 8 per km x 5 km + 1 per minute of the ride's time + toll 25
    double fare = 30 + 8 * 5 + Integer.parseInt(endRide.get("ride_time")) / 60.0 + 25;
    assertEquals(fare, Double.parseDouble(dialogMessage().substring("Ride ended. Fare: INR ".length())), 0.01);
    assertEquals(View.GONE, home.findViewById(R.id.driverHomeRideCard).getVisibility());
    assertTrue(Data.getCustomerInfos().isEmpty());
  }

  @Test
  public void acknowledgesTheManualEngagementItWasOpenedFor() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
        .putExtra(HomeActivity.KEY_MANUAL_ENGAGEMENT_ID, "5001");
    Robolectric.buildActivity(HomeActivity.class, intent).setup();
    waitFor(() -> "/acknowledge_manual_engagement".equals(server.requests().get(server.requests().size() - 1).path));
    assertEquals("5001", server.requests().get(server.requests().size() - 1).get("engagement_id"));
  }

  @Test
  public void logoutForgetsTheSessionOnBothSides() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    android.widget.ListView menu = home.findViewById(R.id.driverHomeMenu);
    int last = menu.getAdapter().getCount() - 1;
    assertEquals("Logout", menu.getAdapter().getItem(last));
    menu.performItemClick(null, last, last);
    waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    assertEquals(DriverSplashActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    assertEquals(null, Data.userData);
    assertEquals(null, server.accessToken("+919876543210"));
  }
}
