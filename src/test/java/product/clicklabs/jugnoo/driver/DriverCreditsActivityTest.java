/*
 * Tests the credits screen against a signed-in stub server, with each test getting a fresh server
 * in signIn and stopping it in stopServer. The credits screen switches its forms in place, so each
 * step waits until the title shows the form it expects before it acts. The first test follows a
 * transfer from the balance, through the form and the confirmation dialog, back to the updated
 * balance and history. The second walks the earn, share and get-credits forms and ends on the home
 * screen.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DriverCreditsActivityTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
  }

  @After
  public void stopServer() {
    // Settling the UI comes first, while the stub server is still up to answer.
    stubserver.Ui.settle();
    server.stop();
  }

  /**
   * Reads the form title, which is how the tests tell which form the single activity is showing.
   */
  private static String title(DriverCreditsActivity activity) {
    return ((TextView) activity.findViewById(R.id.title)).getText().toString();
  }

  @Test
  public void sendsCreditsToAnotherDriverAndShowsTheNewBalance() {
    DriverCreditsActivity credits = SignedIn.open(DriverCreditsActivity.class, "Credits");
    // The seeded driver starts with 50 credits.
    waitFor(() -> texts(credits).contains("Credits: 50"));

    credits.findViewById(R.id.buttonSendCredits).performClick();
    waitFor(() -> "Send credits".equals(title(credits)));
    ((EditText) credits.findViewById(R.id.editTextFormFirst)).setText("+919812300000");
    ((EditText) credits.findViewById(R.id.editTextFormSecond)).setText("20");
    credits.findViewById(R.id.buttonFormSubmit).performClick();
    // The result shows in a dialog, so the wait covers both the dialog and its message view being
    // present.
    waitFor(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null);
    assertEquals("20 credits sent to Simran Kaur",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());
    // The last request the server saw is the transfer, and it carries the amount typed into the
    // second field.
    assertEquals("20", server.requests().get(server.requests().size() - 1).get("credits"));

    // Back returns to the main credits view, which now shows 50 − 20 = 30 and a history row for
    // the transfer.
    credits.onBackPressed();
    waitFor(() -> texts(credits).contains("Credits: 30")
        && SignedIn.rows(credits, R.id.listViewCreditHistory).contains("Sent to Simran Kaur  -20"));
  }

  @Test
  public void earnCreditsListsTheTasksAndLeadsToShareAndEarnAndGetCreditsBackHome() {
    DriverCreditsActivity credits = SignedIn.open(DriverCreditsActivity.class, "Credits");
    // The earn form lists tasks in a RecyclerView, found below as the last child of the submit
    // button's parent.
    credits.findViewById(R.id.buttonEarnCredits).performClick();
    waitFor(() -> "Earn credits".equals(title(credits))
        && texts(credits).contains("Earn ₹500.00 by putting our branding on your vehicle\nValid till "));
    assertTrue(texts(credits).contains("Map 10 shops near you for 50 credits\n"));
    // the tapped task goes to the credits screen, the list's host
    ViewGroup form = (ViewGroup) credits.findViewById(R.id.buttonFormSubmit).getParent();
    ((RecyclerView) form.getChildAt(form.getChildCount() - 1)).getChildAt(0).performClick();
    credits.findViewById(R.id.buttonFormSubmit).performClick();
    waitFor(() -> "Share and earn".equals(title(credits)));

    // Two back presses leave the share form and the earn form, so that the get-credits button is
    // on screen again.
    credits.onBackPressed();
    credits.onBackPressed();
    credits.findViewById(R.id.buttonGetCredits).performClick();
    waitFor(() -> "Get credits".equals(title(credits)));
    // The secondary button on the get-credits form starts HomeActivity and finishes the credits
    // screen.
    credits.findViewById(R.id.buttonFormSecondary).performClick();
    SignedIn.started(credits, HomeActivity.class);
    assertTrue(credits.isFinishing());
  }
}
