/*
 * Signs in as the driver whose ride 6003 the server already holds as accepted, and cancels it from
 * the home. The home's cancel button starts RideCancellationActivity, and its intent is built into
 * a real activity. Reason row 1 is chosen and submitted, and the test checks the activity's
 * result, the status and reason the server stored, and the home's state.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class RideCancellationActivityTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    // RIDING_PHONE signs in the driver who already has a ride, so the home opens with a cancel
    // button to press.
    server = SignedIn.start(SignedIn.RIDING_PHONE, "driver456");
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
    // Data.cancelOptions is static and outlives the test, so it is emptied after each run.
    Data.cancelOptions.clear();
  }

  @Test
  public void cancelsTheRideOnTheHomeForTheChosenReasonWithResultCode12() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.driverHomeCancelRide).performClick();
    Intent intent = SignedIn.started(home, RideCancellationActivity.class);
    RideCancellationActivity cancel = Robolectric.buildActivity(RideCancellationActivity.class, intent).setup().get();
    ListView reasons = cancel.findViewById(R.id.listViewCancelOptions);
    // getView builds the row for position 1, the reason the server then records as Vehicle broke
    // down.
    reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.relative).performClick();
    cancel.findViewById(R.id.buttonCancelRide).performClick();
    waitFor(cancel::isFinishing);

    // The finished activity carries result code 12 and a result intent whose result extra is true.
    assertEquals(12, shadowOf(cancel).getResultCode());
    assertTrue(shadowOf(cancel).getResultIntent().getBooleanExtra("result", false));
    assertEquals("cancelled", server.rideStatus(6003));
    assertEquals("Vehicle broke down", server.cancelReason(6003));
    // The home is checked without a pause or resume, and its current engagement must already be
    // gone.
    assertNull(Data.getEngagementState().getCurrentEngagement());
    assertEquals("The ride has been cancelled.",
        ((TextView) home.findViewById(R.id.driverHomeRideText)).getText().toString());
  }
}
