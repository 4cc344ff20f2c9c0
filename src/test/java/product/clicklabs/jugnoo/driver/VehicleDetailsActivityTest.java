package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

  private static RecyclerView list(Activity activity) {
    return (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.layoutList)).getChildAt(1);
  }

  @Test
  public void listsTheVehiclesShowsOneAndRemovesAnother() {
    VehicleDetailsActivity vehicles = SignedIn.open(VehicleDetailsActivity.class, "Vehicles");
    waitFor(() -> list(vehicles).getChildCount() == 2);
    assertTrue(texts(vehicles).contains("Bajaj RE"));
    assertTrue(texts(vehicles).contains("Honda Activa"));

    list(vehicles).getChildAt(0).performClick();
    assertEquals("Bajaj RE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

    list(vehicles).getChildAt(1).findViewById(R.id.rlRemoveVehicle).performClick();
    waitFor(() -> list(vehicles).getAdapter().getItemCount() == 1);
    assertEquals("2", server.requests().get(server.requests().size() - 1).get("vehicle_id"));
  }

  @Test
  public void inSelectModeATapPicksTheVehicle() {
    Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VehicleDetailsActivity.class)
        .putExtra(VehicleDetailsActivity.KEY_SELECT_MODE, true);
    VehicleDetailsActivity vehicles = Robolectric.buildActivity(VehicleDetailsActivity.class, intent).setup().get();
    waitFor(() -> list(vehicles).getChildCount() == 2);
    list(vehicles).getChildAt(1).performClick();
    assertTrue(vehicles.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(vehicles).getResultCode());
    assertEquals("Honda Activa", Data.userData.getVehicleDetails().getVehicleName());
  }
}
