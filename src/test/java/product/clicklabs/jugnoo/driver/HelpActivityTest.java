/*
 * Exercises the help screens against the stub server. It covers the terms page opened with the
 * ask_user_confirmation extra, its agree and disagree buttons and the server's record of
 * agreement, and its offline retry path. It also covers the plain help list with its sections and
 * the fare details screen, which hands off to a view intent. Page contents are read from the HTML
 * last passed to the WebView through loadDataWithBaseURL. The WebView client's onPageFinished is
 * called by hand so the screen reacts as to a finished load.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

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
   * Returns the HTML last passed to loadDataWithBaseURL, or an empty string before any load, so
   * waitFor conditions can call contains without a null check.
   */
  private static String page(Activity activity, int webViewId) {
    WebView webView = activity.findViewById(webViewId);
    return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
        : shadowOf(webView).getLastLoadDataWithBaseURL().data;
  }

  /** The terms page as the driver is asked to agree to it, once the page has loaded. */
  private static HelpActivity termsToAgreeTo() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
        .putExtra("ask_user_confirmation", true);
    HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    waitFor(() -> page(help, R.id.helpWebview).contains("Terms of use"));
    WebView webView = help.findViewById(R.id.helpWebview);
    // Invoking the client's onPageFinished directly is what lets the confirmation layout with the
    // agree and disagree buttons be checked as visible below.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
    assertEquals(View.VISIBLE, help.findViewById(R.id.layout_confirmation).getVisibility());
    return help;
  }

  @Test
  public void agreeingToTheTermsIsSentAndClosesWithOk() {
    HelpActivity help = termsToAgreeTo();
    help.findViewById(R.id.btn_agree).performClick();
    // Unlike disagreeing, which finishes at once, agreeing finishes only after the server is told,
    // so the test polls, then checks the server holds an agreement for SignedIn.PHONE.
    waitFor(help::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
    assertTrue(server.agreed(SignedIn.PHONE));
  }

  @Test
  public void disagreeingClosesWithCancelled() {
    HelpActivity help = termsToAgreeTo();
    help.findViewById(R.id.btn_disagree).performClick();
    // Disagreeing finishes synchronously with RESULT_CANCELED and leaves no agreement on the
    // server for the phone.
    assertTrue(help.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(help).getResultCode());
    assertFalse(server.agreed(SignedIn.PHONE));
  }

  @Test
  public void termsThatFailedToLoadOfflineCanBeAgreedToAfterTheRetryTap() {
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // The current network info is kept so it can be restored after the offline start; setting it
    // to null makes the screen see no connection.
    NetworkInfo online = connectivity.getActiveNetworkInfo();
    shadowOf(connectivity).setActiveNetworkInfo(null);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
        .putExtra("ask_user_confirmation", true);
    HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    TextView retry = help.findViewById(R.id.textViewInfoDisplay);
    // With no network the screen shows the tap-to-retry text in place of the page.
    assertEquals(help.getString(R.string.no_internet_tap_to_retry), retry.getText().toString());

    // Restoring the network before the tap lets the retry load the terms, after which the
    // confirmation appears just as in termsToAgreeTo.
    shadowOf(connectivity).setActiveNetworkInfo(online);
    retry.performClick();
    waitFor(() -> page(help, R.id.helpWebview).contains("Terms of use"));
    WebView webView = help.findViewById(R.id.helpWebview);
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
    assertEquals(View.VISIBLE, help.findViewById(R.id.layout_confirmation).getVisibility());
  }

  @Test
  public void theHomesHelpShowsTheTermsWithoutAsking() {
    // Opened from the home menu, without the confirmation extra, the same screen shows the help
    // page and keeps the confirmation layout hidden.
    HelpActivity help = SignedIn.open(HelpActivity.class, "Help");
    waitFor(() -> page(help, R.id.helpWebview).contains("Drive safely"));
    assertEquals(View.GONE, help.findViewById(R.id.layout_confirmation).getVisibility());
  }

  @Test
  public void theHelpListsItsSectionsAndShowsTheOneTapped() {
    HelpActivity help = SignedIn.open(HelpActivity.class, "Help");
    waitFor(() -> page(help, R.id.helpWebview).contains("Drive safely"));
    ListView list = help.findViewById(R.id.listViewHelp);
    StringBuilder rows = new StringBuilder();
    // Each row's name is read from a view built by the adapter for that position and joined with
    // newlines, so the expected string also fixes the order of the sections.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText()).append('\n');
    }
    assertEquals("Mail us\nCall us\nFAQs\nAbout\nTerms of use\nPrivacy policy\n", rows.toString());

    // Tapping the third row (position 2) loads that section's page, and the newest request sends
    // section 2.
    list.getAdapter().getView(2, null, list).performClick();
    waitFor(() -> page(help, R.id.helpWebview).contains("Payouts are made every week"));
    assertEquals("2", server.requests().get(server.requests().size() - 1).get("section"));
  }

  @Test
  public void theFareDetailsOpenAtTheAddressTheServerPublishesThemAt() {
    HelpParticularActivity fares = SignedIn.open(HelpParticularActivity.class, "Fare details");
    assertTrue(texts(fares).contains("Fare details"));
    // The fare details screen opens its page outside the app: the test waits for the started
    // activity, a VIEW intent to the server's help/6 address, matching section 6 in the newest
    // request.
    waitFor(() -> shadowOf(fares).peekNextStartedActivity() != null);
    Intent page = shadowOf(fares).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertEquals(server.url() + "help/6", page.getDataString());
    assertEquals("6", server.requests().get(server.requests().size() - 1).get("section"));
  }
}
