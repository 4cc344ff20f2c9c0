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
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DriverSplashActivityTest {

  private static final String PHONE = "+919876543210";

  private DriverServer server;

  @Before
  public void startServer() throws Exception {
    server = DriverServer.start();
    prefs().edit().clear().putString(RestClient.SP_SERVER_URL, server.url()).commit();
    Data.userData = null;
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  private static android.content.SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
  }


  private static DriverSplashActivity signIn(String phone, String password) {
    DriverSplashActivity activity = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.driverSplashPhone)).setText(phone);
    ((EditText) activity.findViewById(R.id.driverSplashPassword)).setText(password);
    activity.findViewById(R.id.driverSplashLogin).performClick();
    return activity;
  }

  @Test
  public void signsInAndOpensTheHome() {
    DriverSplashActivity activity = signIn(PHONE, "driver123");
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    assertTrue(activity.isFinishing());
    assertEquals("Ravi Kumar", Data.userData.name);
    assertEquals(server.accessToken(PHONE), Data.userData.accessToken);
    assertEquals(Data.userData.accessToken, prefs().getString("access_token", ""));
    assertEquals(PHONE, server.requests().get(0).get("phone_no"));

    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
    assertEquals("Hello, Ravi Kumar", ((TextView) home.findViewById(R.id.driverHomeTitle)).getText().toString());
  }

  @Test
  public void wrongPasswordIsRefusedWithTheServersMessage() {
    DriverSplashActivity activity = signIn(PHONE, "wrong-password");
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("Incorrect password. Please try again.",
        ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertNull(Data.userData);
    assertEquals("", prefs().getString("access_token", ""));
  }

  @Test
  public void storedTokenSignsInWithoutTheForm() {
    DriverSplashActivity first = signIn(PHONE, "driver123");
    waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
    shadowOf(first).getNextStartedActivity();
    Data.userData = null;

    DriverSplashActivity again = Robolectric.buildActivity(DriverSplashActivity.class).setup().get();
    waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
    assertEquals(HomeActivity.class.getName(),
        shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    assertNotNull(Data.userData);
    assertEquals("/login_using_access_token", server.requests().get(1).path);
  }
}
