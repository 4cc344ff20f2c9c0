/*
 * Robolectric tests of the Stripe payment details screen and its history, the background check
 * with its authorization, and two web-view screens, each run against a stub server with a
 * signed-in agent. signIn keeps the FleetInfo that sign-in returns, so openPaymentDetails can pass
 * it in the intent as the side menu does. Asserts read what reached the server through requestsTo
 * and server.requests(), and what the app kept through SignedInAgent.current. The first test is
 * one chained flow: it registers the account, reads the history, then reopens the screen to upload
 * a document.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import com.squareup.picasso.PicassoProvider;

import obvalin.SignedInAgent;
import obvalin.agent.sdk.R;
import obvalin.model.Extras;
import obvalin.model.FleetInfo;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ObvalinServer;
import stubserver.Ui;

/** Stripe onboarding and its history, the background check with its authorization, web pages. */
@RunWith(RobolectricTestRunner.class)
public class StripeActivityTest {

  /**
   * Application context used to build intents and to read the signed-in agent.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private ObvalinServer server;
  private FleetInfo fleetInfo;

  @Before
  public void signIn() throws Exception {
    server = ObvalinServer.start();
    fleetInfo = SignedInAgent.signIn(context, server);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  /** The payment details screen as the side menu opens it. */
  private StripeActivity openPaymentDetails() {
    // is_from_side_menu and button_type 1 are the extras the side menu sets; the FleetInfo is
    // keyed by its class name.
    Intent intent = new Intent(context, StripeActivity.class)
        .putExtra(FleetInfo.class.getName(), fleetInfo)
        .putExtra("is_from_side_menu", true).putExtra("button_type", 1);
    return Robolectric.buildActivity(StripeActivity.class, intent).setup().get();
  }

  private static void fillIn(StripeActivity stripe) {
    ((EditText) stripe.findViewById(R.id.metFirstName)).setText("Ada");
    ((EditText) stripe.findViewById(R.id.metLastName)).setText("Lane");
    // DatePicker months are zero-based, so month 4 is May and the request later carries dob_month
    // "5".
    stripe.onDateSet(null, 1990, 4, 12);
    ((EditText) stripe.findViewById(R.id.metAccountNumber)).setText("000123456789");
  }

  private long requestsTo(String path) {
    // Counts requests whose path is the name with a leading slash, e.g. "register_stripe_account"
    // matches /register_stripe_account.
    return server.requests().stream().filter(r -> r.path.equals("/" + path)).count();
  }

  @Test
  public void registeringABankAccountConnectsStripeAndTheHistoryShowsItThenADocumentIsUploaded() throws Exception {
    StripeActivity stripe = openPaymentDetails();
    assertEquals("United States", ((TextView) stripe.findViewById(R.id.tvCountryValue)).getText().toString());
    fillIn(stripe);
    ((CheckBox) stripe.findViewById(R.id.cbStripeTnC)).setChecked(true);
    stripe.findViewById(R.id.btnSubmit).performClick();
    // Waits both for a single registration request and for a showing dialog whose tvMessage has
    // the success text; dialogs without tvMessage are skipped.
    Ui.waitFor(() -> requestsTo("register_stripe_account") == 1
        && ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
            && d.findViewById(R.id.tvMessage) != null
            && ((TextView) d.findViewById(R.id.tvMessage)).getText().toString()
                .equals("Your Stripe account was created.")));
    // Checks fields of the most recent recorded request: the country code sent for the United
    // States shown above, and the month from onDateSet.
    assertEquals("US", server.requests().get(server.requests().size() - 1).get("bank_account_country"));
    assertEquals("5", server.requests().get(server.requests().size() - 1).get("dob_month"));
    // A successful registration clears the agent's stripe-connect-required flag.
    assertFalse(SignedInAgent.current(context).isStripeConnectRequired());

    StripeHistoryActivity history = Robolectric.buildActivity(StripeHistoryActivity.class).setup().get();
    Ui.waitFor(() -> Ui.texts(history).contains("Ada Lane"));
    String shown = Ui.texts(history);
    // The history masks the account number to its last four digits: 000123456789 shows as
    // ****6789.
    assertTrue(shown, shown.contains("acct_") && shown.contains("****6789"));

    // Stripe asks for an identity document: one picked from the gallery is uploaded on submit.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Picasso is started through its provider, which Robolectric doesn't start on its own.
    Robolectric.setupContentProvider(PicassoProvider.class);
    StripeActivity again = openPaymentDetails();
    Ui.waitFor(() -> again.findViewById(R.id.rlAddDocument) != null);
    again.findViewById(R.id.rlAddDocument).performClick();
    // Item 1 of the chooser leads to the gallery, whose started intent is then answered with a
    // cached file's URI.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent gallery = shadowOf(again).getNextStartedActivity();
    File image = new File(context.getCacheDir(), "passport.jpg");
    // The file only has to exist for the upload; its bytes are plain text, not a real image.
    Files.write(image.toPath(), "a photo of the passport".getBytes());
    shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    again.findViewById(R.id.btnSubmit).performClick();
    Ui.waitFor(() -> requestsTo("update_stripe_docs_fleet") == 1);
    // Then the details follow (no routing number was given).
    Ui.waitFor(() -> requestsTo("update_stripe_details_fleet") == 1);
  }

  @Test
  public void withoutAcceptedTermsOrANameNothingIsSent() {
    StripeActivity stripe = openPaymentDetails();
    // Neither a submit with nothing filled in nor one without the terms checkbox sends a
    // registration.
    stripe.findViewById(R.id.btnSubmit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    fillIn(stripe);
    stripe.findViewById(R.id.btnSubmit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, requestsTo("register_stripe_account"));
    // Skip opens the history for a result instead.
    stripe.findViewById(R.id.tvSkip).performClick();
    assertEquals(StripeHistoryActivity.class.getName(),
        shadowOf(stripe).getNextStartedActivityForResult().intent.getComponent().getClassName());
  }

  @Test
  public void theBackgroundCheckIsAcknowledgedThenAuthorizedWithSsnAndSignature() throws Exception {
    BackgroundCheckActivity check = Robolectric.buildActivity(BackgroundCheckActivity.class).setup().get();
    WebView page = check.findViewById(R.id.webDocument);
    ShadowWebView shadowPage = shadowOf(page);
    // The disclosure URL carries fleetInfo.getDistanceUnit() as company_name, as this assertion
    // expects.
    assertEquals(server.url() + "checker/disclosure?company_name=" + fleetInfo.getDistanceUnit(),
        shadowPage.getLastLoadedUrl());
    check.findViewById(R.id.btnNext).performClick();
    // Next starts nothing until the page has loaded and the disclosure is ticked; onPageFinished
    // is called by hand because Robolectric's WebView loads no page.
    assertNull(shadowOf(check).getNextStartedActivity());
    shadowPage.getWebViewClient().onPageFinished(page, shadowPage.getLastLoadedUrl());
    ((CheckBox) check.findViewById(R.id.cbDisclosure)).setChecked(true);
    check.findViewById(R.id.btnNext).performClick();
    Intent next = shadowOf(check).getNextStartedActivity();
    assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());

    AuthorizationActivity authorization = Robolectric.buildActivity(AuthorizationActivity.class, next).setup().get();
    authorization.findViewById(R.id.btnSubmit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // An empty SSN sets the ssn_can_not_be_empty string as the field's error.
    assertEquals(context.getString(R.string.ssn_can_not_be_empty),
        String.valueOf(((EditText) authorization.findViewById(R.id.metSSN)).getError()));
    ((EditText) authorization.findViewById(R.id.metSSN)).setText("123-45-6789");
    ((EditText) authorization.findViewById(R.id.metSignature)).setText("Ada Lane");
    ((CheckBox) authorization.findViewById(R.id.cbAuthorization)).setChecked(true);
    authorization.findViewById(R.id.btnSubmit).performClick();
    // Waits for one insert_checker_fleet request and for the next screen to be started.
    Ui.waitFor(() -> requestsTo("insert_checker_fleet") == 1
        && shadowOf(authorization).peekNextStartedActivity() != null);
    // The first recorded insert_checker_fleet request must carry copy_requested "1".
    assertEquals("1", server.requests().stream().filter(r -> r.path.equals("/insert_checker_fleet"))
        .findFirst().get().get("copy_requested"));
    // After the authorization, the agent's key-not-set flag is false.
    assertFalse(SignedInAgent.current(context).isKeyNotSet());
  }

  @Test
  public void aSideMenuPageAndAnInvoiceAreShownAndCloseWithOk() throws Exception {
    Intent link = new Intent(context, DynamicSideMenuWebView.class)
        .putExtra("header_webview", "Fleet rules").putExtra("url_webview", server.url() + "checker/rules");
    DynamicSideMenuWebView page = Robolectric.buildActivity(DynamicSideMenuWebView.class, link).setup().get();
    assertTrue(Ui.texts(page).contains("Fleet rules"));
    assertEquals(server.url() + "checker/rules",
        shadowOf((WebView) page.findViewById(R.id.webViewInvoice)).getLastLoadedUrl());
    // Back on the side menu page finishes with RESULT_OK.
    page.onBackPressed();
    assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

    CommonParams params = new CommonParams.Builder()
        .add("access_token", obvalin.appdata.Dependencies.getAccessToken(context)).add("job_id", 1002).build();
    // The extras for task 1002 are fetched on this thread with execute() and parsed into Extras,
    // the object InvoiceWebView reads from its intent.
    CommonResponse answer = RestClient.getApiInterface(context).getExtras(params.getParams()).execute().body();
    Intent open = new Intent(context, InvoiceWebView.class)
        .putExtra(Extras.class.getName(), (Extras) answer.parseData(Extras.class));
    InvoiceWebView invoice = Robolectric.buildActivity(InvoiceWebView.class, open).setup().get();
    // The invoice is rendered with loadDataWithBaseURL, so its HTML is read from that call rather
    // than from a URL.
    String html = shadowOf((WebView) invoice.findViewById(R.id.webViewInvoice)).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains("Task 1002") && html.contains("Cafe Linden"));
    invoice.findViewById(R.id.llBack).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(invoice).getResultCode());
  }
}
