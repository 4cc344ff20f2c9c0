/*
 * Starts from a ride in progress and exercises the emergency option of the home screen. Choosing
 * enable from the ride card's dialog launches EmergencyActivity; the test builds it from the
 * recorded intent. It then checks the server alert with the driver's latitude, the static
 * HomeActivity.emergencyModeEnabled flag, and disabling from the screen. Further tests check that
 * GPS listening is tied to pause and resume, that a contact from the contacts list opens the
 * dialer, and that choosing the option again while enabled turns the mode off.
 */
package product.clicklabs.jugnoo.driver.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.SignedIn;
import production.moto.driver.R;
import stubserver.DriverServer;

/** The emergency screens, reached from the Emergency button of the ride the server holds, where the driver is. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {

  private DriverServer server;
  private HomeActivity home;

  @Before
  public void aRideIsInProgress() throws Exception {
    // Signs in the driver whose ride the stub holds in progress.
    server = SignedIn.start(SignedIn.RIDING_PHONE, "driver456");
    // emergencyModeEnabled is static and outlives a test, so it is reset before and after each
    // one.
    HomeActivity.emergencyModeEnabled = 0;
    home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // The location is set so the alert can carry where the driver is.
    SignedIn.locatedAt(30.71, 76.85);
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
    HomeActivity.emergencyModeEnabled = 0;
  }

  /** Taps an option of the emergency dialog of the ride card. */
  private void emergencyOption(int option) {
    // Each tap opens a fresh dialog, so the latest dialog is the one just shown.
    home.findViewById(R.id.driverHomeEmergency).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(option).performClick();
  }

  private EmergencyActivity openedEmergencyScreen() {
    // Robolectric records the start instead of launching it; the intent must target
    // EmergencyActivity, and the test builds that activity itself.
    Intent intent = shadowOf(home).getNextStartedActivity();
    assertEquals(EmergencyActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(EmergencyActivity.class, intent).setup().get();
  }

  @Test
  public void enablingRaisesTheAlertAndDisablingTurnsItOff() {
    emergencyOption(R.id.textViewEnableEmergencyMode);
    EmergencyActivity emergency = openedEmergencyScreen();
    waitFor(() -> server.emergencyOn(SignedIn.RIDING_PHONE));
    // The disable panel becomes visible only after the server has turned the mode on.
    waitFor(() -> emergency.findViewById(R.id.linearLayoutDisableEmergencyMode).getVisibility() == View.VISIBLE);
    // Exactly one alert must be raised for one enable.
    assertEquals(1, server.alerts(SignedIn.RIDING_PHONE));
    // the alert carries where the driver is
    assertEquals("30.71", server.requests().stream().filter(r -> r.path.equals("/emergency/alert")).findFirst().get()
        .get("latitude"));
    assertEquals(1, HomeActivity.emergencyModeEnabled);

    emergency.findViewById(R.id.buttonDisableEmergencyMode).performClick();
    // Disabling finishes the screen; the server flag must then be off.
    waitFor(emergency::isFinishing);
    assertFalse(server.emergencyOn(SignedIn.RIDING_PHONE));
  }

  @Test
  public void theScreenTakesLocationsOnlyWhileItIsShown() {
    LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    // Listeners already registered by others are counted first, so the screen's own listener is
    // measured as the difference.
    int others = shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    emergencyOption(R.id.textViewEnableEmergencyMode);
    ActivityController<EmergencyActivity> emergency =
        Robolectric.buildActivity(EmergencyActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    waitFor(() -> server.emergencyOn(SignedIn.RIDING_PHONE));
    assertEquals(others + 1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

    // Pausing must remove the screen's listener, and resuming must add it back.
    emergency.pause();
    assertEquals(others, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    emergency.resume();
    assertEquals(others + 1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
  }

  @Test
  public void theCallContactsScreenCallsAnEmergencyContact() {
    emergencyOption(R.id.textViewEnableEmergencyMode);
    EmergencyActivity emergency = openedEmergencyScreen();
    // READ_CONTACTS is granted before the tap, so the contacts path proceeds without a permission
    // prompt.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    emergency.findViewById(R.id.buttonCallEmergencyContact).performClick();
    // The list may be absent at first, so the wait checks that it exists, is shown, and holds the
    // single contact.
    waitFor(() -> emergency.findViewById(R.id.recyclerViewEmergencyContacts) != null
        && emergency.findViewById(R.id.recyclerViewEmergencyContacts).isShown()
        && ((RecyclerView) emergency.findViewById(R.id.recyclerViewEmergencyContacts)).getChildCount() == 1);
    RecyclerView contacts = emergency.findViewById(R.id.recyclerViewEmergencyContacts);
    assertEquals("Harpreet Kaur", ((TextView) contacts.getChildAt(0).findViewById(R.id.textViewContactName)).getText().toString());

    contacts.getChildAt(0).performClick();
    Intent call = shadowOf(emergency).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in rather than placing
    // the call.
    assertEquals("tel:+919812399999", call.getDataString());
  }

  @Test
  public void theHomeOffersToDisableAnEnabledModeAndSaysSo() {
    emergencyOption(R.id.textViewEnableEmergencyMode);
    openedEmergencyScreen();
    // The screen is opened so the enable completes and sets the static flag to 1.
    waitFor(() -> HomeActivity.emergencyModeEnabled == 1);

    // The same option while enabled turns the mode off instead: the server flag clears, the static
    // flag returns to 0, and a message dialog says so.
    emergencyOption(R.id.textViewEnableEmergencyMode);
    waitFor(() -> !server.emergencyOn(SignedIn.RIDING_PHONE) && HomeActivity.emergencyModeEnabled == 0);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString()
        .startsWith("You have disabled"));
  }
}
