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
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class RideCancellationActivityTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
    Data.cancelOptions.clear();
  }

  @Test
  public void cancelsTheRideForTheChosenReasonWithResultCode12() {
    CustomerInfo ride = new CustomerInfo(5004, 9004, 1, 1, "INR", 90, false);
    Data.getCustomerInfos().add(ride);
    Data.getEngagementState().setCurrentEngagement(ride);
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RideCancellationActivity.class)
        .putExtra("engagement_id", "5004");
    RideCancellationActivity cancel = Robolectric.buildActivity(RideCancellationActivity.class, intent).setup().get();
    ListView reasons = cancel.findViewById(R.id.listViewCancelOptions);
    reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.relative).performClick();
    cancel.findViewById(R.id.buttonCancelRide).performClick();
    waitFor(cancel::isFinishing);

    assertEquals(12, shadowOf(cancel).getResultCode());
    assertTrue(shadowOf(cancel).getResultIntent().getBooleanExtra("result", false));
    assertEquals("cancelled", server.rideStatus(5004));
    assertEquals("Vehicle broke down", server.cancelReason(5004));
    assertNull(Data.getEngagementState().getCurrentEngagement());
    assertEquals("The ride has been cancelled.",
        ((TextView) home.findViewById(R.id.driverHomeRideText)).getText().toString());
  }
}
