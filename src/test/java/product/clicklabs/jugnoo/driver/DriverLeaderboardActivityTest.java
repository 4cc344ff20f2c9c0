/*
 * Tests the leaderboard screen for a bike-riding driver, checking the board that is shown for each
 * period and scope and the ranks offered for sharing. board renders every adapter row with getView
 * and joins the row texts, so it equals "" when the chosen period has no entries. The test starts
 * on the city board for today, then switches to the monthly board, the weekly board and the
 * overall board, and ends on the share chooser.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DriverLeaderboardActivityTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    // the seed's second driver rides a bike (vehicle_type 2 comes with the sign-in)
    server = SignedIn.start("+919812300000", "driver456");
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  private static String board(DriverLeaderboardActivity leaderboard) {
    // Each row is taken to be a single TextView, rendered without a recycled view.
    ListView list = leaderboard.findViewById(R.id.listViewDriverLB);
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      out.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('\n');
    }
    return out.toString();
  }

  @Test
  public void showsTheBoardOfThePickedPeriodAndTheDriversRanksToShare() {
    DriverLeaderboardActivity leaderboard = SignedIn.open(DriverLeaderboardActivity.class, "Leaderboard");
    assertTrue(texts(leaderboard).contains("Super biker"));
    // Today's city board ranks the two seeded drivers by their counts of 2 and 1.
    waitFor(() -> board(leaderboard).equals("1. Simran Kaur   2\n2. Ravi Kumar   1\n"));
    assertTrue(SignedIn.rows(leaderboard, R.id.listViewItems).contains("City, today: rank 1 of 2"));

    // The monthly board is expected to be empty, giving "".
    leaderboard.findViewById(R.id.textViewMonthlyValue).performClick();
    assertEquals("", board(leaderboard));
    leaderboard.findViewById(R.id.textViewWeekly).performClick();
    assertTrue(board(leaderboard).contains("1. Simran Kaur   2\n"));
    // The bottom bar switches the scope to overall, and its label offers to switch back to the
    // city.
    leaderboard.findViewById(R.id.relativeLayoutPositionBottom).performClick();
    assertTrue(texts(leaderboard).contains("Overall (tap for your city)"));
    assertTrue(board(leaderboard).contains("1. Simran Kaur   2\n"));

    leaderboard.findViewById(R.id.buttonListAction).performClick();
    // Sharing wraps the send intent in a chooser, and the rank line is in the inner intent's text.
    Intent chooser = shadowOf(leaderboard).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
        .contains("City, today: rank 1 of 2"));
  }
}
