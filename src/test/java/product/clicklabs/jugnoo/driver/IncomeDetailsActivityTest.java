/*
 * Follows the income details screen to the payment screen's invoices tab, opens its oldest invoice
 * and checks the invoice request and the amounts shown. Other checks cover the email-invoice
 * request and the row that opens earnings. Screens are chained by hand: each started intent is
 * fetched with SignedIn.started and built into the next activity with Robolectric.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.fragments.InvoiceHistoryFragment;
import production.moto.driver.R;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IncomeDetailsActivityTest {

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
   * Taps the name view in the options row at the given adapter position; that row must already be
   * laid out, or findViewHolderForAdapterPosition returns null and the call throws.
   */
  private static void tapRow(IncomeDetailsActivity income, int position) {
    RecyclerView options = income.findViewById(R.id.rvOptions);
    options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvName).performClick();
  }

  /**
   * The invoice list lives inside an InvoiceHistoryFragment's view, so this returns null until the
   * pager has created that fragment and its view.
   */
  private static ListView invoiceList(PaymentActivity payment) {
    for (Fragment fragment : payment.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof InvoiceHistoryFragment && fragment.getView() != null) {
        return fragment.getView().findViewById(R.id.listViewItems);
      }
    }
    return null;
  }

  /** The invoices tab's oldest invoice, opened. */
  private static InvoiceDetailsActivity oldestInvoice() {
    IncomeDetailsActivity income = SignedIn.open(IncomeDetailsActivity.class, "Income details");
    tapRow(income, 0);
    PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
        SignedIn.started(income, PaymentActivity.class)).setup().get();
    ((ViewPager) payment.findViewById(R.id.viewPager)).setCurrentItem(2);
    waitFor(() -> invoiceList(payment) != null && invoiceList(payment).getAdapter() != null);
    ListView invoices = invoiceList(payment);
    // The adapter's last row is the oldest invoice; requiring oldest >= 1 means at least two
    // invoices are listed.
    int oldest = invoices.getAdapter().getCount() - 1;
    assertTrue(oldest >= 1);
    invoices.performItemClick(null, oldest, oldest);
    // The invoice screen is built from the intent the list click started, which carries
    // invoice_id.
    Intent intent = SignedIn.started(payment, InvoiceDetailsActivity.class);
    return Robolectric.buildActivity(InvoiceDetailsActivity.class, intent).setup().get();
  }

  @Test
  public void opensAPastInvoiceFromTheInvoicesTab() {
    InvoiceDetailsActivity invoice = oldestInvoice();
    // -1 is the default when the intent carries no invoice id.
    int oldest = invoice.getIntent().getIntExtra("invoice_id", -1);
    waitFor(() -> "Paid".equals(((TextView) invoice.findViewById(R.id.textViewCurrentInvoiceStatus)).getText().toString()));
    StubServer.Request request = server.requests().get(server.requests().size() - 1);
    assertEquals("/get_invoice_details", request.path);
    assertEquals(Data.userData.accessToken, request.get("access_token"));
    assertEquals(String.valueOf(oldest), request.get("invoice_id"));
    assertTrue(texts(invoice).contains(": " + oldest));
    // ride 5003's fare less the seed's 10 % commission and weekly phone deduction
    assertTrue(texts(invoice).contains("-₹16.50\n"));
    assertTrue(texts(invoice).contains("-₹20.00\n"));
    // 16.50 is 10 % of a 165.00 fare, and 165.00 - 16.50 - 20.00 leaves the 128.50 net.
    assertTrue(texts(invoice).contains("₹128.50\n"));
  }

  @Test
  public void theInvoiceShownIsEmailedToTheDriver() {
    InvoiceDetailsActivity invoice = oldestInvoice();
    invoice.findViewById(R.id.buttonEmailInvoice).performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) != null
        && "The invoice has been sent to ravi.kumar@example.com".equals(
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString()));
    // The email request is found by path rather than by position, since other requests may follow
    // it in the log.
    StubServer.Request request = server.requests().stream().filter(r -> r.path.equals("/send_email_invoice")).findFirst().get();
    assertEquals(Data.userData.accessToken, request.get("access_token"));
    assertEquals(String.valueOf(invoice.getIntent().getIntExtra("invoice_id", -1)), request.get("invoice_id"));
  }

  @Test
  public void opensTheEarnings() {
    IncomeDetailsActivity income = SignedIn.open(IncomeDetailsActivity.class, "Income details");
    tapRow(income, 1);
    // The check is that started finds an intent for EarningsActivity after the second row is
    // tapped.
    SignedIn.started(income, EarningsActivity.class);
  }
}
