package product.clicklabs.jugnoo.driver.dodo.dialog;

import static org.junit.Assert.assertEquals;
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

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.DeliveryDetailsActivity;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.SignedIn;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfo;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryStatus;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DeliveryReturnListDialogTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start(SignedIn.RIDING_PHONE, "driver456");
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
    Data.deliveryReturnOptions.clear();
  }

  @Test
  public void returnsTheDeliveryForTheChosenReason() {
    // the ride the server holds has one delivery; nothing in the app shows which row action opens this dialog
    DeliveryInfo delivery = Data.getCustomerInfo("6003").getDeliveryInfos().get(0);
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    SignedIn.locatedAt(30.71, 76.85);

    new DeliveryReturnListDialog(home, 6003, 1).show(home, "Why is it returned?", "Submit", "Cancel", false);
    Dialog dialog = ShadowDialog.getLatestDialog();
    RecyclerView reasons = dialog.findViewById(R.id.recyclerViewReturnOptions);
    assertEquals(2, reasons.getAdapter().getItemCount());
    SignedIn.row(reasons, 1).findViewById(R.id.relative).performClick();
    dialog.findViewById(R.id.btnSubmit).performClick();

    waitFor(() -> delivery.getStatus() == DeliveryStatus.CANCELLED.getOrdinal());
    assertEquals("cancelled: Wrong address", server.delivery(6003, 1));

    // the way back is paid: 1.8 km at the return fare of 3 a km
    DeliveryDetailsActivity details = Robolectric.buildActivity(DeliveryDetailsActivity.class,
        new Intent(home, DeliveryDetailsActivity.class).putExtra("delivery_id", "6003")).setup().get();
    waitFor(() -> texts(details).contains("1.8 km"));
    assertTrue(texts(details).contains("5.4\n"));
  }
}
