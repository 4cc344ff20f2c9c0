/*
 * Tests for the destination rides screen, opened after a sign-in that comes with one saved home
 * address. Picking the address sets it as the driver's destination on the server and shows a
 * confirmation whose OK closes the screen. On a reopened screen, the list action turns destination
 * rides off and clears it on the server. A long press deletes the address and sends delete_flag
 * "1".
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.waitFor;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DestinationRideActivityTest {

  private DriverServer server;
  private DestinationRideActivity destinations;

  /** The driver's saved home address comes with the sign-in; the driver opens the destination rides. */
  @Before
  public void aSavedAddress() throws Exception {
    server = SignedIn.start();
    destinations = SignedIn.open(DestinationRideActivity.class, "Destination rides");
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  /**
   * Returns "" while no dialog or message view exists, so waitFor can poll before the dialog
   * appears.
   */
  private String message() {
    return ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) == null ? ""
        : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
  }

  @Test
  public void aSavedAddressBecomesTheDestinationUntilStopped() {
    // One row: the label "home", then the address.
    assertEquals("home\nHouse 7, Sector 15\n", SignedIn.rows(destinations, R.id.listViewItems));
    ListView list = destinations.findViewById(R.id.listViewItems);
    list.performItemClick(null, 0, 0);
    waitFor(() -> message().equals("You will get rides towards House 7, Sector 15"));
    assertEquals("House 7, Sector 15", server.destination(SignedIn.PHONE));
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    // OK on the confirmation closes the screen.
    assertTrue(destinations.isFinishing());

    DestinationRideActivity again = SignedIn.open(DestinationRideActivity.class, "Destination rides");
    again.findViewById(R.id.buttonListAction).performClick();
    waitFor(() -> message().equals("Destination rides turned off"));
    assertNull(server.destination(SignedIn.PHONE));
  }

  @Test
  public void aLongPressDeletesTheAddress() {
    ListView list = destinations.findViewById(R.id.listViewItems);
    // The long-click listener is called directly for position 0.
    list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
    waitFor(() -> SignedIn.rows(destinations, R.id.listViewItems).isEmpty());
    // The delete is the newest request, and it carries delete_flag "1".
    assertEquals("1", server.requests().get(server.requests().size() - 1).get("delete_flag"));
  }
}
