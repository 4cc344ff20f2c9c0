package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;

import android.content.Intent;
import android.view.View;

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
  public void showsTheTicketAndCallsSupport() {
    String ticket = "{\"ticket_id\":42,\"eng_id\":5001,\"status\":\"Settled\",\"opening_date\":\"2026-12-01\","
        + "\"closing_date\":\"2026-12-03\",\"last_updated_on\":\"\",\"ride_type\":\"Auto\","
        + "\"issue_type\":\"Fare not paid\",\"amount\":50.0,\"currency_unit\":\"INR\"}";
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverTicketDetails.class).putExtra("extras", ticket);
    DriverTicketDetails details = Robolectric.buildActivity(DriverTicketDetails.class, intent).setup().get();

    String shown = texts(details);
    assertTrue(shown.contains(" #42"));
    assertTrue(shown.contains("Fare not paid"));
    assertTrue(shown.contains("2026-12-03"));
    assertTrue(shown.contains("Auto"));
    assertEquals(View.VISIBLE, details.findViewById(R.id.textViewManualAdj).getVisibility());

    details.findViewById(R.id.relativeLayoutCall1).performClick();
    Intent call = shadowOf(details).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    assertEquals("tel:+911140000000", call.getDataString());
  }
}
