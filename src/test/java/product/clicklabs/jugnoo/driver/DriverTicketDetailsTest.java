/*
 * Tests the support ticket list and its details screen. The list is read through SignedIn.rows in
 * the server's order. Clicking a row starts DriverTicketDetails, which the test builds from the
 * captured intent. The test then checks the ticket's number, issue, date and vehicle, and that the
 * call button dials the support number.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DriverTicketDetailsTest {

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
  public void aListedTicketShowsItsDetailsAndCallsSupport() {
    DriverTicketsActivity tickets = SignedIn.open(DriverTicketsActivity.class, "Support tickets");
    // The wait ends when the second ticket has arrived, so the full list can be compared.
    waitFor(() -> SignedIn.rows(tickets, R.id.listViewItems).contains("#43"));
    assertEquals("#42 Fare not paid (settled)\n#43 App not working (pending)\n", SignedIn.rows(tickets, R.id.listViewItems));

    ListView list = tickets.findViewById(R.id.listViewItems);
    // Position 0 is ticket #42, the settled one.
    list.performItemClick(null, 0, 0);
    Intent open = SignedIn.started(tickets, DriverTicketDetails.class);
    DriverTicketDetails details = Robolectric.buildActivity(DriverTicketDetails.class, open).setup().get();

    String shown = texts(details);
    assertTrue(shown.contains(" #42"));
    assertTrue(shown.contains("Fare not paid"));
    // The seeded ticket is dated yesterday and is expected in the ISO form that LocalDate.toString
    // gives, such as 2024-03-09.
    assertTrue(shown.contains(LocalDate.now().minusDays(1).toString()));
    assertTrue(shown.contains("Auto"));
    assertEquals(View.VISIBLE, details.findViewById(R.id.textViewManualAdj).getVisibility());

    // The first call button opens the dialer with the support number and does not place the call
    // itself.
    details.findViewById(R.id.relativeLayoutCall1).performClick();
    Intent call = shadowOf(details).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    assertEquals("tel:+911140000000", call.getDataString());
  }
}
