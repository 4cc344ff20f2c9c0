/*
 * Opens the vehicles screen from the home menu and waits for the two vehicles the server returns.
 * Clicking the first vehicle opens an alert dialog titled with its name that lists its details as
 * label and value rows. Removing the second vehicle must send its id and shrink the list to one
 * row.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsActivityTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  /**
   * The vehicle list is the second child of layoutList; this helper depends on that layout order.
   */
  private static RecyclerView list(Activity activity) {
    return (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.layoutList)).getChildAt(1);
  }

  @Test
  public void listsTheVehiclesShowsOneAndRemovesAnother() {
    VehicleDetailsActivity vehicles = SignedIn.open(VehicleDetailsActivity.class, "Vehicles");
    // Child count counts laid-out rows, so two means both vehicles are on screen.
    waitFor(() -> list(vehicles).getChildCount() == 2);
    assertTrue(texts(vehicles).contains("Bajaj RE"));
    assertTrue(texts(vehicles).contains("Honda Activa"));

    list(vehicles).getChildAt(0).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Bajaj RE", shadowOf(dialog).getTitle().toString());
    // the details without a reject reason: its row is left out
    RecyclerView details = (RecyclerView) shadowOf(dialog).getView();
    // Two rows are left, the vehicle number and the status, because the reject reason row is left
    // out.
    assertEquals(2, details.getAdapter().getItemCount());
    // Rows are bound through SignedIn.row because the dialog's list has had no layout pass.
    assertEquals("Vehicle number", ((TextView) SignedIn.row(details, 0).findViewById(R.id.tvLabel)).getText().toString());
    assertEquals("CH01 AB 1234", ((TextView) SignedIn.row(details, 0).findViewById(R.id.tvValue)).getText().toString());
    assertEquals("approved", ((TextView) SignedIn.row(details, 1).findViewById(R.id.tvValue)).getText().toString());

    list(vehicles).getChildAt(1).findViewById(R.id.rlRemoveVehicle).performClick();
    // The removal is sent to the server and the adapter shrinks only after the answer, hence the
    // wait.
    waitFor(() -> list(vehicles).getAdapter().getItemCount() == 1);
    // The remove request is the last one recorded, and it names the second vehicle's id.
    assertEquals("2", server.requests().get(server.requests().size() - 1).get("vehicle_id"));
  }
}
