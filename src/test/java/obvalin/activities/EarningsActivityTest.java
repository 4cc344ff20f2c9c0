/*
 * Checks the earnings screen, one job's fare breakdown and the wallet, with each test starting
 * from a stub server, a signed-in agent and task 1002 completed today. That single finished job is
 * the only earning the screens should show, so totals, rows and the wallet's transaction list are
 * all compared against it. Before asserting, each test polls with Ui.waitFor until server data is
 * bound to the views, and stopServer settles pending work before stopping the server.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.LocalDate;

import obvalin.SignedInAgent;
import obvalin.agent.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ObvalinServer;
import stubserver.Ui;

/** Earnings by week and day, one job's breakdown, and the agent's wallet. */
@RunWith(RobolectricTestRunner.class)
public class EarningsActivityTest {

  private ObvalinServer server;

  @Before
  public void finishTodaysDelivery() throws Exception {
    server = ObvalinServer.start();
    SignedInAgent.signIn(RuntimeEnvironment.getApplication(), server);
    // Completing the task before any screen is built makes 1002 the day's finished job in every
    // test here.
    SignedInAgent.completeTask(RuntimeEnvironment.getApplication(), 1002);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  /**
   * Reads a TextView's current text as a String; the tests use it for values the server fills in.
   */
  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void todaysBarListsTheFinishedTaskAndItsBreakdown() {
    EarningsActivity earnings = Robolectric.buildActivity(EarningsActivity.class).setup().get();
    // An empty total means no reply has been bound yet; waiting for any value keeps the checks
    // after the first load.
    Ui.waitFor(() -> !text(earnings, R.id.tvTotalEarnings).isEmpty());
    // llBar0 to llBar6 are taken as Monday to Sunday, because DayOfWeek.getValue is 1 for Monday
    // and 7 for Sunday; on a Wednesday, value 3 picks llBar2.
    int[] bars = {R.id.llBar0, R.id.llBar1, R.id.llBar2, R.id.llBar3, R.id.llBar4, R.id.llBar5,
        R.id.llBar6};
    earnings.findViewById(bars[LocalDate.now().getDayOfWeek().getValue() - 1]).performClick();
    RecyclerView list = earnings.findViewById(R.id.recyclerview);
    // Both parts are needed: one row in the adapter and that row bound to a view holder, so its
    // texts are present for Ui.texts.
    Ui.waitFor(() -> list.getAdapter().getItemCount() == 1
        && list.findViewHolderForAdapterPosition(0) != null);
    assertEquals("USD 12.50", text(earnings, R.id.tvTotalEarnings));
    String shown = Ui.texts(earnings);
    assertTrue(shown, shown.contains("ID 1002") && shown.contains("ORD-1001"));

    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlTask).performClick();
    // getNextStartedActivityForResult shows the breakdown was opened for a result, and its intent
    // builds that screen.
    Intent next = shadowOf(earnings).getNextStartedActivityForResult().intent;
    ActivityController<EarningDetailsActivity> opened =
        Robolectric.buildActivity(EarningDetailsActivity.class, next);
    // Set before setup so getCallingActivity returns the earnings screen, not null, while the
    // details screen is created.
    shadowOf(opened.get()).setCallingActivity(new ComponentName(earnings, EarningsActivity.class));
    EarningDetailsActivity details = opened.setup().get();
    RecyclerView fields = details.findViewById(R.id.recyclerview);
    Ui.waitFor(() -> fields.findViewHolderForAdapterPosition(0) != null);
    shown = Ui.texts(details);
    assertTrue(shown, shown.contains("Task fare") && shown.contains("USD 12.50"));
  }

  @Test
  public void aWeekWithoutFinishedTasksSaysSo() {
    EarningsActivity earnings = Robolectric.buildActivity(EarningsActivity.class).setup().get();
    Ui.waitFor(() -> !text(earnings, R.id.tvTotalEarnings).isEmpty());
    // Next week has no finished tasks, so the empty-state frame shows and the total reads zero.
    earnings.findViewById(R.id.tvNextWeek).performClick();
    Ui.waitFor(() -> earnings.findViewById(R.id.frameNoTask).getVisibility() == View.VISIBLE);
    assertEquals("USD 0.00", text(earnings, R.id.tvTotalEarnings));
  }

  @Test
  public void theWalletShowsTodaysEarningAndTheBalances() {
    AgentWalletActivity wallet = Robolectric.buildActivity(AgentWalletActivity.class).setup().get();
    RecyclerView list = wallet.findViewById(R.id.rvTransactionList);
    Ui.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
    // One transaction only: the credit from today's completed task.
    assertEquals(1, list.getAdapter().getItemCount());
    String shown = Ui.texts(wallet);
    assertTrue(shown, shown.contains("Earnings for task 1002") && shown.contains("CREDIT - 12.50"));
    assertEquals("27.50", text(wallet, R.id.tvWalletBalanceValue));
  }

  @Test
  public void aDebitFilterFindsNoneOfTodaysCredits() {
    AgentWalletActivity wallet = Robolectric.buildActivity(AgentWalletActivity.class).setup().get();
    RecyclerView list = wallet.findViewById(R.id.rvTransactionList);
    Ui.waitFor(() -> list.getAdapter() != null);
    // Ui.freshProcess runs between the first load and the filter.
    Ui.freshProcess();
    wallet.findViewById(R.id.llFilterIcon).performClick();
    wallet.findViewById(R.id.rl_filter_transaction_debit).performClick();
    // The clock moves a second before the filter is applied.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    wallet.findViewById(R.id.btnApplyFilter).performClick();
    Ui.waitFor(() -> wallet.findViewById(R.id.llNoDataFound).getVisibility() == View.VISIBLE
        && Ui.texts(wallet).contains(
            wallet.getString(R.string.no_transaction_found_for_the_filter_applied)));
    // The last recorded request is the filtered fetch, and choosing debit sends transaction_type
    // "1".
    assertEquals("1", server.requests().get(server.requests().size() - 1).get("transaction_type"));
  }
}
