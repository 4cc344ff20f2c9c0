/*
 * Opens the destination regions screen from the home menu, waits for the server's three regions
 * and checks that Mohali, at position 1, starts ticked. It ticks position 2 and submits. Then both
 * the last request's region_ids and the set the server stores for the driver must hold 2 and 3, in
 * that order.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.waitFor;

import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class TriCitySupplyActivityTest {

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
   * getView builds a new row that is never attached. Ticking it must therefore change the
   * adapter's state, not just the view.
   */
  private static CheckBox region(ListView list, int position) {
    return (CheckBox) list.getAdapter().getView(position, null, list);
  }

  @Test
  public void ticksTheRegionsAndSubmitsThem() {
    TriCitySupplyActivity regions = SignedIn.open(TriCitySupplyActivity.class, "Destination regions");
    ListView list = regions.findViewById(R.id.listViewDestinationOptions);
    // The regions load asynchronously; three rows means the server's answer has arrived.
    waitFor(() -> list.getAdapter().getCount() == 3);
    assertEquals("Mohali", region(list, 1).getText().toString());
    assertTrue(region(list, 1).isChecked());

    region(list, 2).setChecked(true);
    regions.findViewById(R.id.buttonOk).performClick();
    waitFor(regions::isFinishing);
    // The submit is the last request the server recorded, so the last entry holds the ids sent.
    assertEquals("[2, 3]", server.requests().get(server.requests().size() - 1).get("region_ids"));
    assertEquals(new LinkedHashSet<>(Arrays.asList(2, 3)), server.regionIds(SignedIn.PHONE));
  }
}
