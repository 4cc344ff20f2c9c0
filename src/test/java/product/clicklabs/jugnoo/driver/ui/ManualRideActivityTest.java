/*
 * Robolectric test of the manual ride screen, opened from the signed-in home menu against the stub
 * driver server. It requests a ride for a customer's phone and checks the server got the full
 * number and marked ride 7000 as assigning. It then has the server push that ride and passes the
 * notification through PushHandoverActivity into the home. The test ends when the home's
 * acknowledgement of the ride reaches the server.
 */
package product.clicklabs.jugnoo.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.waitFor;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.PushHandoverActivity;
import product.clicklabs.jugnoo.driver.SignedIn;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class ManualRideActivityTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    // Each test starts its own signed-in stub server, which the After method stops.
    server = SignedIn.start();
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  @Test
  public void requestsARideForTheCustomersPhoneWhichThePushedNotificationAcknowledges() {
    ManualRideActivity manual = SignedIn.open(ManualRideActivity.class, "Manual ride");
    ((TextView) manual.findViewById(R.id.tvCountryCode)).setText("+91");
    ((EditText) manual.findViewById(R.id.edtPhoneNo)).setText("9811122233");
    // The request goes to the server, so the confirmation dialog is waited for rather than checked
    // at once.
    manual.findViewById(R.id.btnRequestManualRide).performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null
        && "The ride has been assigned to you.".equals(
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString()));

    // The country code and the local number reach the server as one string.
    assertTrue(server.requests().stream().anyMatch(r -> "+919811122233".equals(r.get("phone_no"))));
    assertEquals("assigning", server.rideStatus(7000));
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    // Confirming the dialog closes the manual ride screen.
    assertEquals(true, manual.isFinishing());

    // the server pushes the assigned ride; its notification opens the home, which acknowledges it
    SignedIn.push(server.push(7000));
    // The handover activity is built from the intent the pushed notification carries.
    PushHandoverActivity handover = Robolectric.buildActivity(PushHandoverActivity.class, SignedIn.notificationIntent())
        .setup().get();
    // The home is built from the intent the handover started, as tapping the notification would
    // do.
    Robolectric.buildActivity(HomeActivity.class, SignedIn.started(handover, HomeActivity.class)).setup();
    // The home acknowledges the pushed ride to the server under its engagement id.
    waitFor(() -> server.requests().stream().anyMatch(r -> "/acknowledge_manual_engagement".equals(r.path)
        && "7000".equals(r.get("engagement_id"))));
  }
}
