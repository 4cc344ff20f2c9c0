/*
 * Drives the rate card screen against the stub driver server from SignedIn. The test waits for the
 * server's fares to fill the read-only fields and unlocks them with the edit icon. It checks that
 * an emptied base fare comes back as a server error dialog, then saves new fares and reopens the
 * screen to confirm the server kept them. Each test starts its own server in signIn and stops it
 * in stopServer.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.waitFor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class EditRateCardActivityTest {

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
   * Reads an EditText's current text by view id; the cast throws if the id belongs to a view of
   * another type.
   */
  private static String fare(EditRateCardActivity activity, int id) {
    return ((EditText) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void showsTheFaresAndSavesNewOnes() {
    EditRateCardActivity rateCard = SignedIn.open(EditRateCardActivity.class, "Rate card");
    // Fares arrive asynchronously, so the test polls until the base fare shows the server's 30;
    // contains tolerates surrounding formatting, unlike the exact match after the edit tap.
    waitFor(() -> fare(rateCard, R.id.etBaseFare).contains("30"));
    assertTrue(fare(rateCard, R.id.etDistanceFare).contains("8"));
    // Until ivEdit is tapped the fare fields are disabled and the save button is gone.
    assertEquals(false, rateCard.findViewById(R.id.etBaseFare).isEnabled());
    assertEquals(View.GONE, rateCard.findViewById(R.id.bSave).getVisibility());

    rateCard.findViewById(R.id.ivEdit).performClick();
    assertEquals("30", fare(rateCard, R.id.etBaseFare));
    ((EditText) rateCard.findViewById(R.id.etBaseFare)).setText("");
    rateCard.findViewById(R.id.bSave).performClick();
    // an empty fare goes to the server empty, which refuses it
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null
        && "Please enter valid fares.".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString()));
    ShadowDialog.getLatestDialog().dismiss();
    ((EditText) rateCard.findViewById(R.id.etBaseFare)).setText("35");
    ((EditText) rateCard.findViewById(R.id.etDistanceFare)).setText("9.5");
    rateCard.findViewById(R.id.bSave).performClick();
    // A successful save finishes the screen and toasts the confirmation.
    waitFor(rateCard::isFinishing);
    assertEquals("Fares updated", ShadowToast.getTextOfLatestToast());

    // A fresh instance must load the fares from the server again, so seeing 35 and 9.5 proves the
    // save reached it; the time fare, never edited, still shows 1.
    EditRateCardActivity again = SignedIn.open(EditRateCardActivity.class, "Rate card");
    waitFor(() -> fare(again, R.id.etBaseFare).contains("35"));
    assertTrue(fare(again, R.id.etDistanceFare).contains("9.5"));
    assertTrue(fare(again, R.id.etTimeFare).contains("1"));
  }
}
