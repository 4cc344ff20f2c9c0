package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.waitFor;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.EngagementStatus;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {

  private DriverServer server;
  private CustomerInfo request;
  private RequestActivity screen;

  /** The server's request 5004 (estimated fare 90) has come in while the home is open. */
  @Before
  public void aRequestComesIn() throws Exception {
    server = SignedIn.start();
    request = new CustomerInfo(5004, 9004, 1, EngagementStatus.REQUESTED.getOrdinal(), "INR", 90, true);
    Data.getCustomerInfos().add(request);
    Robolectric.buildActivity(HomeActivity.class).setup();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class).putExtra("engagement_id", 5004);
    screen = Robolectric.buildActivity(RequestActivity.class, intent).setup().get();
    waitFor(() -> page() != null);
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  /** The request's page: fare, bid, accept and reject. */
  private ViewGroup page() {
    for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
      if (fragment.getView() != null) {
        return (ViewGroup) fragment.getView();
      }
    }
    return null;
  }

  @Test
  public void aBidAboveTheMultiplierIsRefusedAndOneWithinItIsSent() {
    ((EditText) page().getChildAt(1)).setText("400");
    page().getChildAt(2).performClick();
    assertEquals("Please enter a lower value for your bid", ShadowToast.getTextOfLatestToast());
    assertEquals(0.0, server.bid(5004), 0);

    ((EditText) page().getChildAt(1)).setText("300");
    page().getChildAt(2).performClick();
    waitFor(() -> server.bid(5004) == 300.0);
    waitFor(() -> !product.clicklabs.jugnoo.driver.utils.DialogPopup.isProgressDialogShowing());
    assertFalse(screen.isFinishing());
  }

  @Test
  public void rejectingAsksTheHomeThenTellsTheServer() {
    page().getChildAt(3).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    waitFor(() -> "rejected".equals(server.rideStatus(5004)));
    waitFor(() -> Data.getCustomerInfo("5004") == null);
    assertTrue(Data.getCustomerInfosByStatus(EngagementStatus.REQUESTED.getOrdinal()).isEmpty());
    assertNull(Data.getCustomerInfo("5004"));
  }
}
