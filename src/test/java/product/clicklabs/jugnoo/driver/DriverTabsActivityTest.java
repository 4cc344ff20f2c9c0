/*
 * Tests DriverTabsActivity, which shows different tabs depending on the title it is opened with.
 * With "Notifications" it is an inbox of messages and tips, and with "Rates and packages" it is a
 * rate card for rides and deliveries. tabs joins the tab labels with a trailing '|', so "Message|"
 * means a single tab. list finds a tab's RecyclerView through the fragment manager and returns
 * null until that fragment has a view, so the tests poll it with waitFor.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.driver.fragments.NotificationTipsFragment;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class DriverTabsActivityTest {

  private DriverServer server;

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  private static String tabs(DriverTabsActivity screen) {
    TabLayout tabs = screen.findViewById(R.id.tabs);
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      out.append(tabs.getTabAt(i).getText()).append('|');
    }
    return out.toString();
  }

  /** The list of the tab's fragment of this class (the tips tab is a kind of messages tab). */
  private static RecyclerView list(DriverTabsActivity screen, boolean tips) {
    for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
      // instanceof binds tighter than ==, so this matches the tips fragment when tips is true and
      // any other fragment when it is false.
      if (fragment instanceof NotificationTipsFragment == tips && fragment.getView() != null) {
        return fragment.getView().findViewById(R.id.recyclerViewItems);
      }
    }
    return null;
  }

  @Test
  public void theInboxShowsTheMessagesAndTheTipsOnTheirTab() throws Exception {
    server = SignedIn.start();
    DriverTabsActivity inbox = SignedIn.open(DriverTabsActivity.class, "Notifications");
    assertEquals("Message|Tips To Earn|", tabs(inbox));
    waitFor(() -> list(inbox, false) != null && list(inbox, false).getChildCount() > 0);
    View row = list(inbox, false).getChildAt(0);
    assertEquals("Weekly payout", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
    // The message has no image, so its image area is hidden.
    assertEquals(View.GONE, row.findViewById(R.id.linearLayoutNotificationImage).getVisibility());
    assertEquals(1, list(inbox, false).getAdapter().getItemCount());

    ((ViewPager) inbox.findViewById(R.id.viewPager)).setCurrentItem(1);
    waitFor(() -> list(inbox, true) != null && list(inbox, true).getChildCount() > 0);
    assertEquals("Busy hours", ((TextView) list(inbox, true).getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
  }

  @Test
  public void aDriverWithoutTipsHasNoTipsTab() throws Exception {
    // This driver has no tips, so the inbox has only the message tab.
    server = SignedIn.start(SignedIn.RIDING_PHONE, "driver456");
    assertEquals("Message|", tabs(SignedIn.open(DriverTabsActivity.class, "Notifications")));
  }

  @Test
  public void theRateCardShowsTheRidesRatesWithTheCitysPackagesAndTheDeliveryRates() throws Exception {
    server = SignedIn.start();
    DriverTabsActivity rates = SignedIn.open(DriverTabsActivity.class, "Rates and packages");
    assertEquals("Ride|Delivery|", tabs(rates));
    waitFor(() -> texts(rates).contains("Auto rentals") && texts(rates).contains("Base fare: ₹30.00"));
    // the rental package of the driver's vehicle type only, summed up on one line
    assertTrue(texts(rates).contains("Auto rentals\n1. 2 hours\n2 hrs 0 min  | Max 20.0 km | ₹250.00\n"));
    // The driver drives an auto, so the bike rental package is left out.
    assertFalse(texts(rates).contains("Bike rentals"));

    ((ViewPager) rates.findViewById(R.id.viewPager)).setCurrentItem(1);
    waitFor(() -> texts(rates).contains("Fare per delivery: ₹15.00"));
  }
}
