/*
 * Buys a subscription plan end to end. The plans list shows two plans, and choosing the second
 * shows its price breakdown. Submitting loads the payment page into a WebView, whose form is
 * posted over HTTP to the server. The server declines until acceptPayments(true) and then records
 * plan 2 for the driver. Passing the success address to the WebView client makes the screen report
 * success and, after it refreshes, show the plan as active.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class JugnooSubscriptionActivityTest {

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

  /** Posts the payment page's form; the address the page goes to next. */
  private static String pay(String action) throws Exception {
    HttpURLConnection form = (HttpURLConnection) new URL(action).openConnection();
    // Redirects are not followed, so the 303 and its Location header can be read directly.
    form.setInstanceFollowRedirects(false);
    form.setRequestMethod("POST");
    assertEquals(303, form.getResponseCode());
    return form.getHeaderField("Location");
  }

  @Test
  public void paysForAPlanOnItsPaymentPageAndShowsItActive() throws Exception {
    JugnooSubscriptionActivity plans = SignedIn.open(JugnooSubscriptionActivity.class, "Subscription plans");
    RecyclerView list = plans.findViewById(R.id.recyclerViewPlans);
    waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
    assertEquals(View.VISIBLE, plans.findViewById(R.id.buttonSubmitRequest).getVisibility());

    assertEquals(View.GONE, plans.findViewById(R.id.cardViewBreakUp).getVisibility());
    list.getChildAt(1).performClick();
    assertEquals(View.VISIBLE, plans.findViewById(R.id.cardViewBreakUp).getVisibility());
    // the plan's price and what the driver owes
    assertEquals("₹744.50", ((TextView) plans.findViewById(R.id.layoutTotalBreakUp).findViewById(R.id.tvValue)).getText().toString());
    plans.findViewById(R.id.buttonSubmitRequest).performClick();
    waitFor(() -> plans.findViewById(R.id.webViewPayment) != null);
    assertTrue(texts(plans).contains("Monthly plan: no commission for 30 days"));
    assertEquals("2", server.requests().get(server.requests().size() - 1).get("plan_id"));

    // The driver pays on the page: its form posts to the payment address, which sends the page on
    // to the gateway's fail address (it declines until it takes payments) or its success address.
    WebView page = plans.findViewById(R.id.webViewPayment);
    // The form's action URL is taken from the HTML the WebView was last given; only the first
    // action attribute is used.
    Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
    assertTrue(action.find());
    assertTrue(pay(action.group(1)).endsWith("/plan_payment/fail"));
    // A declined payment records no plan for the phone.
    assertEquals(Collections.emptyList(), server.planIds(SignedIn.PHONE));
    server.acceptPayments(true);
    String paid = pay(action.group(1));
    assertEquals(Collections.singletonList(2), server.planIds(SignedIn.PHONE));
    // The success address is handed to the client as a navigation, as the WebView would on that
    // redirect.
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, paid);
    assertEquals("Transaction successful", ShadowToast.getTextOfLatestToast());

    // Six seconds of main looper time let delayed work after the success run; then the submit
    // button hides and one plan remains listed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    waitFor(() -> plans.findViewById(R.id.buttonSubmitRequest).getVisibility() == View.GONE);
    assertEquals(1, list.getAdapter().getItemCount());
    // today's ride (₹100.60) saved its 10 % commission
    assertTrue(texts(plans).contains("₹10.06"));
  }
}
