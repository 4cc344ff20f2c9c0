package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.content.Intent;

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
    server = SignedIn.start();
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  @Test
  public void showsTheDriversRanksAndSharesThem() {
    DriverLeaderboardActivity leaderboard = SignedIn.open(DriverLeaderboardActivity.class, "Leaderboard");
    assertTrue(texts(leaderboard).contains("Super driver"));
    waitFor(() -> SignedIn.rows(leaderboard, R.id.listViewItems).contains("City, today: rank 2 of 2"));
    assertTrue(SignedIn.rows(leaderboard, R.id.listViewItems).contains("Overall, this week: rank "));

    leaderboard.findViewById(R.id.buttonListAction).performClick();
    Intent chooser = shadowOf(leaderboard).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
        .contains("City, today: rank 2 of 2"));
  }
}
