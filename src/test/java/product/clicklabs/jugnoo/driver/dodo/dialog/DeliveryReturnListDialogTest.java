/*
 * Drives a delivery ride of the riding driver through the home screen. Opening deliveries fills a
 * RecyclerView. Return opens a dialog of reasons, and picking one and submitting marks the
 * in-progress delivery cancelled on the server and drops it from the list. The delivery details
 * screen then shows the paid way back. Other tests check that a return before any location fix
 * leaves no loader open, and that the list is rebuilt when the home activity is recreated.
 */
package product.clicklabs.jugnoo.driver.dodo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import product.clicklabs.jugnoo.driver.DeliveryDetailsActivity;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.SignedIn;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DeliveryReturnListDialogTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    // This phone and password sign in a driver whose ride the stub already holds in progress.
    server = SignedIn.start(SignedIn.RIDING_PHONE, "driver456");
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  @Test
  public void theCurrentDeliveryOfTheRideIsReturnedForTheChosenReason() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // A location is set here so the return has a position; the second test deliberately runs
    // without one.
    SignedIn.locatedAt(30.71, 76.85);
    home.findViewById(R.id.driverHomeDeliveries).performClick();
    // Clicks post their work to the main looper; idling runs it so the list views exist before
    // they are read.
    ShadowLooper.idleMainLooper();
    // the ride's two deliveries between its start and end, the first one in progress
    RecyclerView deliveries = home.findViewById(R.id.recyclerViewDeliveryInfos);
    // Four rows: the ride's start and end plus its two deliveries.
    assertEquals(4, deliveries.getAdapter().getItemCount());
    assertTrue(texts(home).contains("House 7, Sector 12, Panchkula\nIn progress\n"));

    home.findViewById(R.id.buttonReturn).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    RecyclerView reasons = dialog.findViewById(R.id.recyclerViewReturnOptions);
    assertEquals(2, reasons.getAdapter().getItemCount());
    // Row 1 is the second reason, which the server records as "Wrong address".
    SignedIn.row(reasons, 1).findViewById(R.id.relative).performClick();
    dialog.findViewById(R.id.btnSubmit).performClick();

    // The list shrinks from 4 to 3 only once the server has accepted the return.
    waitFor(() -> deliveries.getAdapter().getItemCount() == 3);
    // server.delivery(ride, index) reads the stub's recorded outcome for that delivery.
    assertEquals("cancelled: Wrong address", server.delivery(6003, 1));

    // the way back is paid: 1.8 km at the return fare of 3 a km
    home.findViewById(R.id.buttonDeliveryDetails).performClick();
    // Robolectric only records the launch, so the test fetches the intent and builds the details
    // activity itself.
    Intent intent = SignedIn.started(home, DeliveryDetailsActivity.class);
    DeliveryDetailsActivity details = Robolectric.buildActivity(DeliveryDetailsActivity.class, intent).setup().get();
    // Worked fare: 1.8 km at 3 a km gives 5.4, checked on the next line.
    waitFor(() -> texts(details).contains("1.8 km"));
    assertTrue(texts(details).contains("5.4\n"));
    // Both addresses stay in the details list, the returned delivery included.
    assertEquals("House 7, Sector 12, Panchkula\nShop 3, Sector 9, Panchkula\n",
        SignedIn.rows(details, R.id.listViewDeliveryAddresses));
  }

  @Test
  public void aReturnBeforeTheFirstLocationLeavesNoLoaderOpen() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // No location fix has arrived yet, so the return runs without a position.
    assertNull(home.getMyLocation());
    home.findViewById(R.id.driverHomeDeliveries).performClick();
    ShadowLooper.idleMainLooper();

    home.findViewById(R.id.buttonReturn).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    SignedIn.row(dialog.findViewById(R.id.recyclerViewReturnOptions), 1).findViewById(R.id.relative).performClick();
    dialog.findViewById(R.id.btnSubmit).performClick();
    ShadowLooper.idleMainLooper();
    // Even without a location, the submit path must close its progress dialog.
    assertFalse(DialogPopup.isProgressDialogShowing());
  }

  @Test
  public void theDeliveryListComesBackWhenTheHomeIsRebuilt() {
    org.robolectric.android.controller.ActivityController<HomeActivity> controller =
        Robolectric.buildActivity(HomeActivity.class).setup();
    controller.get().findViewById(R.id.driverHomeDeliveries).performClick();
    ShadowLooper.idleMainLooper();
    // recreate destroys and rebuilds the activity; the list must come back without another click.
    controller.recreate();
    ShadowLooper.idleMainLooper();
    RecyclerView deliveries = controller.get().findViewById(R.id.recyclerViewDeliveryInfos);
    assertEquals(4, deliveries.getAdapter().getItemCount());
  }
}
