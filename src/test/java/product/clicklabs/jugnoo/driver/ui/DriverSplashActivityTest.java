/*
 * Robolectric tests of the driver sign-in screen and the registration it leads to, run against a
 * fresh stub driver server. Before each test the shared preferences are cleared, the server's URL
 * is written for RestClient, and the in-memory session is dropped. Success is judged by the next
 * activity started, Data.userData, the stored access token and the requests the server recorded.
 * One test covers registration: a code is sent to the phone, a wrong code is refused, then a city
 * and vehicle type are picked and the new account signs in. The last test shows that a stored
 * token alone signs in on the next launch.
 */
package product.clicklabs.jugnoo.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DriverSplashActivityTest {

  /**
   * The seeded account with password "driver123" and name "Ravi Kumar".
   */
  private static final String PHONE = "+919876543210";

  private DriverServer server;

  @Before
  public void startServer() throws Exception {
    server = DriverServer.start();
    // Clearing first drops any token from an earlier test. The server URL must then be written
    // again so requests go to this test's stub.
    prefs().edit().clear().putString(RestClient.SP_SERVER_URL, server.url()).commit();
    // Without this, a session left by another test would count as signed in.
    Data.userData = null;
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  private static android.content.SharedPreferences prefs() {
    // The preferences file the app stores its server URL and access token in.
    return RuntimeEnvironment.getApplication().getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
  }


  private static DriverSplashActivity signIn(String phone, String password) {
    // setup() takes the splash through create, start and resume before the fields are filled.
    DriverSplashActivity activity = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.driverSplashPhone)).setText(phone);
    ((EditText) activity.findViewById(R.id.driverSplashPassword)).setText(password);
    activity.findViewById(R.id.driverSplashLogin).performClick();
    return activity;
  }

  @Test
  public void signsInAndOpensTheHome() {
    DriverSplashActivity activity = signIn(PHONE, "driver123");
    // peek leaves the started intent queued, so the next lines can still take it with
    // getNextStartedActivity.
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    assertTrue(activity.isFinishing());
    // The session now holds the server's user and the token the stub issued for this phone, and
    // the token is also persisted.
    assertEquals("Ravi Kumar", Data.userData.name);
    assertEquals(server.accessToken(PHONE), Data.userData.accessToken);
    assertEquals(Data.userData.accessToken, prefs().getString("access_token", ""));
    // The first request the server saw is the sign-in, carrying the phone number typed.
    assertEquals(PHONE, server.requests().get(0).get("phone_no"));

    // Building the home from the started intent shows that the session is enough to greet the
    // driver.
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
    assertEquals("Hello, Ravi Kumar", ((TextView) home.findViewById(R.id.driverHomeTitle)).getText().toString());
  }

  private static String dialogMessage() {
    // Waits until a dialog is showing with a message view, then returns that message's text.
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
  }

  /**
   * From the sign-in screen a new driver gets a code for the phone (a wrong one is refused), then
   * picks a city and one of its vehicle types, registers, and signs in.
   */
  @Test
  public void aNewDriverRegistersWithTheSentCodeThenSignsIn() {
    String phone = "+919800000001";
    // The vehicle types' icons go through Picasso, whose provider Robolectric doesn't start.
    Robolectric.setupContentProvider(PicassoProvider.class);
    DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
    splash.findViewById(R.id.driverSplashRegister).performClick();
    // The register form is built from the intent the splash started when Register was tapped.
    DriverRegisterActivity form = Robolectric.buildActivity(DriverRegisterActivity.class,
        shadowOf(splash).getNextStartedActivity()).setup().get();
    ((EditText) form.findViewById(R.id.driverRegisterPhone)).setText(phone);
    form.findViewById(R.id.driverRegisterSendOtp).performClick();
    // Waits until the server has recorded a code for the phone and the progress dialog is gone, so
    // the verify click is not lost behind it.
    waitFor(() -> server.otp(phone) != null && !DialogPopup.isProgressDialogShowing());
    String code = server.otp(phone);

    ((EditText) form.findViewById(R.id.driverRegisterOtp)).setText(code.equals("0000") ? "1111" : "0000");
    // The code typed is whichever of "0000" and "1111" differs from the sent one. If the server
    // sent "0000", the form gets "1111", so it is wrong in every case.
    form.findViewById(R.id.driverRegisterVerify).performClick();
    assertEquals("Invalid OTP", dialogMessage());
    ShadowDialog.getLatestDialog().dismiss();
    // After a refused code, the details section stays hidden.
    assertEquals(android.view.View.GONE, form.findViewById(R.id.driverRegisterDetails).getVisibility());

    ((EditText) form.findViewById(R.id.driverRegisterOtp)).setText(code);
    form.findViewById(R.id.driverRegisterVerify).performClick();
    Spinner cities = form.findViewById(R.id.driverRegisterCity);
    // The city spinner fills after a correct code, with two cities.
    waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
    // Picking the second city reloads the vehicle-type list for that city.
    cities.setSelection(1);
    RecyclerView vehicleTypes = form.findViewById(R.id.driverRegisterVehicleTypes);
    // Ludhiana's vehicle types replace Chandigarh's
    waitFor(() -> vehicleTypes.getChildCount() == 2
        && "E-rickshaw".equals(((TextView) vehicleTypes.getChildAt(1).findViewById(R.id.tvName)).getText().toString()));
    // Chooses the second vehicle type, whose name was just checked.
    vehicleTypes.getChildAt(1).findViewById(R.id.clRoot).performClick();
    ((EditText) form.findViewById(R.id.driverRegisterName)).setText("Gurpreet Singh");
    ((EditText) form.findViewById(R.id.driverRegisterPassword)).setText("new123");
    form.findViewById(R.id.driverRegisterSubmit).performClick();
    // The form finishes after a successful registration and leaves a toast.
    waitFor(form::isFinishing);
    assertEquals("Registered. You can log in now.", ShadowToast.getTextOfLatestToast());

    DriverSplashActivity signIn = signIn(phone, "new123");
    waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
    assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    assertEquals("Gurpreet Singh", Data.userData.name);
    // The city and vehicle type picked in the form come back in the new account's sign-in data.
    assertEquals(2, Data.userData.cityId);
    assertEquals("5", Data.userData.vehicleType);
  }

  @Test
  public void wrongPasswordIsRefusedWithTheServersMessage() {
    DriverSplashActivity activity = signIn(PHONE, "wrong-password");
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("Incorrect password. Please try again.",
        ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
    // A refused password starts no activity, sets no session and stores no token.
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertNull(Data.userData);
    assertEquals("", prefs().getString("access_token", ""));
  }

  @Test
  public void storedTokenSignsInWithoutTheForm() {
    DriverSplashActivity first = signIn(PHONE, "driver123");
    waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
    // Takes the home intent off the queue, so the check below sees only the second launch's start.
    shadowOf(first).getNextStartedActivity();
    // Only the in-memory session is cleared. The token stays in preferences, as after an app
    // restart.
    Data.userData = null;

    DriverSplashActivity again = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
    waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
    assertEquals(HomeActivity.class.getName(),
        shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    assertNotNull(Data.userData);
    // Request 0 was the password sign-in. The second launch sent only the stored token.
    assertEquals("/login_using_access_token", server.requests().get(1).path);
  }
}
