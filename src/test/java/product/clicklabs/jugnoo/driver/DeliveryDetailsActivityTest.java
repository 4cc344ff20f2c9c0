package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static stubserver.Ui.waitFor;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DeliveryDetailsActivityTest {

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

  @Test
  public void showsTheFareBreakdownAndTheDeliveryAddresses() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryDetailsActivity.class)
        .putExtra("delivery_id", "5002");
    DeliveryDetailsActivity details = Robolectric.buildActivity(DeliveryDetailsActivity.class, intent).setup().get();
    waitFor(() -> SignedIn.rows(details, R.id.listViewDeliveryAddresses).length() > 0);

    assertEquals("House 12, Sector 22\nShop 4, Sector 35\n", SignedIn.rows(details, R.id.listViewDeliveryAddresses));
    assertFalse(details.isFinishing());
    assertEquals("45", ((TextView) details.findViewById(R.id.textViewDeliveryFareValue)).getText().toString());
    assertEquals("Elante Mall, Chandigarh", ((TextView) details.findViewById(R.id.textViewFromValue)).getText().toString());
    assertEquals("5002", server.requests().get(server.requests().size() - 1).get("ride_id"));
  }
}
