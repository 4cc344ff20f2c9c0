/*
 * Tests the earnings screen, which asks /v2/get_driver_earnings for one invoice at a time.
 * invoice_id 0 stands for the current week, labelled "This week". The first test pages back to an
 * older invoice and then forward until the next arrow hides, checking the period label, the arrows
 * and the day list on the way. The second test follows the wallet, payout and ride history links,
 * building each started activity from its captured intent. lastRequest reads the newest request
 * that the stub server recorded.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import production.moto.driver.R;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EarningsActivityTest {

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

  private StubServer.Request lastRequest() {
    return server.requests().get(server.requests().size() - 1);
  }

  private static String text(EarningsActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void showsThisWeeksEarningsAndPagesToThePreviousInvoiceAndBack() {
    EarningsActivity earnings = SignedIn.open(EarningsActivity.class, "Earnings");
    waitFor(() -> "This week".equals(text(earnings, R.id.textViewInvPeriod)));
    assertEquals("/v2/get_driver_earnings", lastRequest().path);
    assertEquals("0", lastRequest().get("invoice_id"));
    assertEquals(View.VISIBLE, earnings.findViewById(R.id.relativeLayoutChartData).getVisibility());
    // On the current week only the previous arrow shows, because there is no later invoice.
    assertEquals(View.VISIBLE, earnings.findViewById(R.id.imageViewPrev).getVisibility());
    assertEquals(View.GONE, earnings.findViewById(R.id.imageViewNext).getVisibility());
    // The seeded wallet holds ₹240.
    assertTrue(text(earnings, R.id.textViewWalletBalanceAmount).startsWith("₹ 240"));
    // the payout card shows today's earning (ride 5001), the day list starts with today
    assertEquals("₹100.60", text(earnings, R.id.textViewPayOutValue));
    RecyclerView days = earnings.findViewById(R.id.list_earnings_per_day);
    String today = ((TextView) SignedIn.row(days, 0)).getText().toString();
    assertTrue(today.endsWith("₹100.60"));

    // Going back asks for an older invoice with a nonzero id, which is labelled with its date
    // range, such as "03 March - 09 March", and lists 7 days.
    earnings.findViewById(R.id.relativeLayoutPrev).performClick();
    waitFor(() -> !"This week".equals(text(earnings, R.id.textViewInvPeriod)));
    assertNotEquals("0", lastRequest().get("invoice_id"));
    assertTrue(text(earnings, R.id.textViewInvPeriod).matches("\\d\\d \\w+ - \\d\\d \\w+"));
    assertEquals(View.VISIBLE, earnings.findViewById(R.id.imageViewNext).getVisibility());
    assertEquals(7, days.getAdapter().getItemCount());
    assertNotEquals(today, ((TextView) SignedIn.row(days, 0)).getText().toString());

    // Pages forward until the next arrow hides, noting each label so the wait can tell when the
    // new invoice has replaced it, and ends back on the current week.
    while (earnings.findViewById(R.id.imageViewNext).getVisibility() == View.VISIBLE) {
      String period = text(earnings, R.id.textViewInvPeriod);
      earnings.findViewById(R.id.relativeLayoutNext).performClick();
      waitFor(() -> !period.equals(text(earnings, R.id.textViewInvPeriod)));
    }
    assertEquals("This week", text(earnings, R.id.textViewInvPeriod));
    assertEquals("0", lastRequest().get("invoice_id"));
  }

  @Test
  public void opensTheWalletTheDayAndTheRideHistory() {
    EarningsActivity earnings = SignedIn.open(EarningsActivity.class, "Earnings");
    waitFor(() -> "This week".equals(text(earnings, R.id.textViewInvPeriod)));

    earnings.findViewById(R.id.relativeLayoutWallet).performClick();
    Intent wallet = SignedIn.started(earnings, WalletActivity.class);
    // Robolectric does not launch started activities, so the wallet screen is built from the
    // intent the click produced.
    WalletActivity walletScreen = Robolectric.buildActivity(WalletActivity.class, wallet).setup().get();
    assertTrue(texts(walletScreen).contains("Wallet balance: "));
    assertTrue(texts(walletScreen).contains("240.00"));
    assertTrue(texts(walletScreen).contains("Moto recharge points"));

    earnings.findViewById(R.id.relativeLayoutPayout).performClick();
    Intent day = SignedIn.started(earnings, DailyEarningActivity.class);
    DailyEarningActivity dayScreen = Robolectric.buildActivity(DailyEarningActivity.class, day).setup().get();
    waitFor(() -> SignedIn.rows(dayScreen, R.id.listViewItems).contains("5001"));
    // The day screen asks for the date it was opened with, and it lists only today's ride 5001,
    // not 5002.
    assertEquals(day.getStringExtra("date"), lastRequest().get("date"));
    assertTrue(!SignedIn.rows(dayScreen, R.id.listViewItems).contains("5002"));

    earnings.findViewById(R.id.relativeLayoutRideHistory).performClick();
    Intent rides = SignedIn.started(earnings, DriverRideHistoryNew.class);
    DriverRideHistoryNew ridesScreen = Robolectric.buildActivity(DriverRideHistoryNew.class, rides).setup().get();
    // The ride history shows one fragment, and the wait ends when its list has an adapter, so that
    // the count of 3 can be read.
    waitFor(() -> ridesScreen.getSupportFragmentManager().getFragments().size() == 1
        && ridesScreen.getSupportFragmentManager().getFragments().get(0).getView() != null
        && ((android.widget.ListView) ridesScreen.getSupportFragmentManager().getFragments().get(0).getView()
            .findViewById(R.id.listViewItems)).getAdapter() != null);
    assertEquals(3, ((android.widget.ListView) ridesScreen.getSupportFragmentManager().getFragments().get(0).getView()
        .findViewById(R.id.listViewItems)).getAdapter().getCount());
  }
}
