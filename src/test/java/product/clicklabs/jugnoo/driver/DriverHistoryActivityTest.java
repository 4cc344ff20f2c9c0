/*
 * Tests the ride history screen: its pager holds a rides list and a missed-rides list, and each
 * list is read through the item toString values of its adapter. The test opens one ride's details
 * from the first page, then switches to the missed tab and checks that its list came from the
 * server.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DriverHistoryActivityTest {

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

  /** The rows of the list on the pager's page. */
  private static String page(DriverHistoryActivity activity, int position) {
    // The fragments are taken from the pager's FragmentPagerAdapter, so a page that has not been
    // created yet has no view, and "" lets waitFor keep polling.
    ViewPager pager = activity.findViewById(R.id.viewPagerDriverHistory);
    View page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    if (page == null) {
      return "";
    }
    ListView list = page.findViewById(R.id.listViewItems);
    StringBuilder out = new StringBuilder();
    // The adapter is checked on every pass because the list may have no adapter until the server's
    // reply arrives.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      out.append(list.getAdapter().getItem(i)).append('\n');
    }
    return out.toString();
  }

  @Test
  public void showsTheRidesWithTheirDetailsAndTheMissedRidesTab() {
    DriverHistoryActivity history = SignedIn.open(DriverHistoryActivity.class, "History");
    waitFor(() -> page(history, 0).contains("Sector 17, Chandigarh → Sector 43, Chandigarh"));

    ListView rides = ((androidx.fragment.app.FragmentPagerAdapter) ((ViewPager) history.findViewById(R.id.viewPagerDriverHistory))
        .getAdapter()).getItem(0).getView().findViewById(R.id.listViewItems);
    // Keeps the index of the row whose text starts with ride id 5001, with the last match winning,
    // or -1 if no row matches.
    int ride5001 = -1;
    for (int i = 0; i < rides.getAdapter().getCount(); i++) {
      ride5001 = rides.getAdapter().getItem(i).toString().startsWith("5001") ? i : ride5001;
    }
    // A null view is enough, since only the position and id reach the item click listener.
    rides.performItemClick(null, ride5001, ride5001);
    // Robolectric records the started intent without launching anything, so the details activity
    // is built from that intent.
    RideDetailsActivity details = Robolectric.buildActivity(RideDetailsActivity.class,
        SignedIn.started(history, RideDetailsActivity.class)).setup().get();
    assertTrue(texts(details).contains("Sector 43, Chandigarh"));
    assertTrue(!details.isFinishing());
    // the ride's commission (its jugnoo cut) is listed
    assertEquals(View.VISIBLE, details.findViewById(R.id.relativeLayoutJugnooCut).getVisibility());

    // Tapping the missed tab moves the pager to page 1, and the missed rides come from the
    // /get_missed_rides request.
    history.findViewById(R.id.relativeLayoutMissed).performClick();
    ViewPager pager = history.findViewById(R.id.viewPagerDriverHistory);
    assertEquals(1, pager.getCurrentItem());
    waitFor(() -> page(history, 1).contains("Sukhna Lake, Chandigarh\nAnil"));
    assertTrue(server.requests().stream().anyMatch(r -> "/get_missed_rides".equals(r.path)));
  }
}
