/*
 * Robolectric tests of what follows the login form: typing a manual server address, routing each
 * account state to its own screen, a terms dialog that blocks progress until ticked, and the
 * forgot-password flow. Before each test a stub server is started and a launcher is built with no
 * intent and idled three seconds past its splash, and after each test the server is stopped.
 * Private helpers type into the launcher's fields, sign in and return the next started intent, or
 * check the server's request log for a path. idle and chooseManualServer are static and take the
 * launcher and server as arguments.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import obvalin.agent.sdk.R;
import obvalin.appdata.Config;
import obvalin.model.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ObvalinServer;
import stubserver.Ui;

@RunWith(RobolectricTestRunner.class)
public class LoginRoutingTest {

  private ObvalinServer server;
  private LauncherActivity launcher;

  @Before
  public void showTheLoginScreen() throws Exception {
    server = ObvalinServer.start();
    // The launcher is built before any server is set. Each test therefore either calls
    // pointObvalinAt or enters the server through the manual dialog.
    launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    idle(3);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  /**
   * Advances the main looper's clock by whole seconds and runs every task posted within that span,
   * so delays such as the splash pass instantly.
   */
  static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private void type(int id, String text) {
    ((EditText) launcher.findViewById(id)).setText(text);
  }

  /** Signs in on the login screen and gives the screen the app opens next. */
  private Intent signIn(String email) {
    type(R.id.etEmail, email);
    type(R.id.etPassword, "secret123");
    launcher.findViewById(R.id.btnSignIn).performClick();
    // getNextStartedActivity removes the intent it returns, so each of several signIn calls in one
    // test sees only its own routing.
    Ui.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
    return shadowOf(launcher).getNextStartedActivity();
  }

  private boolean served(String path) {
    // Matches the path exactly; query parameters are not looked at.
    return server.requests().stream().anyMatch(r -> r.path.equals(path));
  }

  /** Picks MANUAL in the login screen's server list and types the server's address in its dialog. */
  static void chooseManualServer(LauncherActivity launcher, ObvalinServer server, boolean signUp) {
    launcher.findViewById(R.id.tvServerName).performClick();
    // The server name opens an AppCompat list dialog, which is cast to reach its ListView.
    ListView modes = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // The row index is the enum's ordinal, which assumes the list shows AppMode values in
    // declaration order.
    int manual = Config.AppMode.MANUAL.ordinal();
    // performItemClick needs a row view, so one is made from the adapter for that position, and
    // both position and id are the ordinal.
    modes.performItemClick(modes.getAdapter().getView(manual, null, modes), manual, manual);
    idle(1);
    // After a second of idling, the newest dialog is the address form rather than the list. The
    // port field gets the digits between the last colon and the trailing slash of the server URL,
    // so a URL ending in :8080/ gives 8080. A URL without the trailing slash would not match the
    // regex and would be copied whole.
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.etScheme)).setText("http");
    ((EditText) dialog.findViewById(R.id.etHost)).setText("127.0.0.1");
    ((EditText) dialog.findViewById(R.id.etPort)).setText(server.url().replaceAll(".*:(\\d+)/$", "$1"));
    ((CheckBox) dialog.findViewById(R.id.cbSignup)).setChecked(signUp);
    // Done commits the typed address, and the idle that follows lets the dialog close and the
    // screen update.
    dialog.findViewById(R.id.btnDone).performClick();
    idle(1);
  }

  @Test
  public void aManualServerTypedOnTheLoginScreenIsWhereTheAppSignsIn() {
    chooseManualServer(launcher, server, false);

    // The scheme, host and port must rebuild exactly server.url(), trailing slash included.
    assertEquals(server.url(), Config.getServerUrl(launcher));
    assertEquals("MANUAL", ((TextView) launcher.findViewById(R.id.tvServerName)).getText().toString());
    assertEquals(HomeActivity.class.getName(), signIn("agent@obvalin.test").getComponent().getClassName());
    assertTrue(served("/fleet_login"));
  }

  @Test
  public void eachAccountStateOpensItsScreen() {
    // Here the server is set directly rather than through the dialog.
    Ui.pointObvalinAt(launcher, server);
    // Going on duty needs the location rights the agent gave the app.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    // Four sign-ins in a row go through the same launcher, and only the email changes, which picks
    // the account state.
    assertEquals(OTPActivity.class.getName(), signIn("otp.pending@obvalin.test").getComponent().getClassName());
    assertEquals(VerificationActivity.class.getName(), signIn("review@obvalin.test").getComponent().getClassName());
    assertEquals(BackgroundCheckActivity.class.getName(), signIn("check@obvalin.test").getComponent().getClassName());
    // An on-duty agent with a started task goes straight back to it.
    Intent taxi = signIn("driving@obvalin.test");
    assertEquals(TaxiActivity.class.getName(), taxi.getComponent().getClassName());
    // The taxi screen gets the started task as a Parcelable keyed by Task's class name.
    assertEquals("1201", ((Task) taxi.getParcelableExtra(Task.class.getName())).getJobId());
  }

  @Test
  public void theTermsMustBeTickedAndAgreedBeforeTheAppGoesOn() {
    Ui.pointObvalinAt(launcher, server);
    type(R.id.etEmail, "terms@obvalin.test");
    type(R.id.etPassword, "secret123");
    launcher.findViewById(R.id.btnSignIn).performClick();
    // Requiring the checkbox row tells the terms dialog apart from any other dialog that may be
    // showing.
    Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.llCheckbox) != null);
    Dialog terms = ShadowDialog.getLatestDialog();
    assertEquals(View.GONE, terms.findViewById(R.id.tvTitle).getVisibility());
    // With the box unticked, pressing the action button must neither close the dialog nor send the
    // consent request.
    terms.findViewById(R.id.btnAction).performClick();
    idle(1);
    assertTrue(terms.isShowing());
    assertFalse(served("/update_fleet_consent"));

    // Clicking the row ticks the box. The second press then sends terms_and_conditions=1, and
    // routing goes on to home.
    terms.findViewById(R.id.llCheckbox).performClick();
    terms.findViewById(R.id.btnAction).performClick();
    Ui.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
    assertEquals(HomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/update_fleet_consent")
        && "1".equals(r.get("terms_and_conditions"))));
  }

  @Test
  public void forgotPasswordSendsTheTypedEmailAndReturnsToLogin() {
    Ui.pointObvalinAt(launcher, server);
    type(R.id.etEmail, "agent@obvalin.test");
    launcher.findViewById(R.id.tvForgotPassword).performClick();
    idle(1);
    // The forgot-password form reuses the etEmail id, and the address typed on the login form
    // carries over into it.
    EditText email = launcher.findViewById(R.id.etEmail);
    assertEquals("agent@obvalin.test", email.getText().toString());
    // isShown is true only if the button and all its ancestors are visible, which proves the form
    // switched.
    assertTrue(launcher.findViewById(R.id.btnSubmit).isShown());

    launcher.findViewById(R.id.btnSubmit).performClick();
    Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    Dialog sent = ShadowDialog.getLatestDialog();
    // The confirmation message embeds the submitted address.
    assertEquals("A link to reset your password was sent to agent@obvalin.test.",
        ((TextView) sent.findViewById(R.id.tvMessage)).getText().toString());
    assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/fleet_forgot_password")
        && "agent@obvalin.test".equals(r.get("email"))));

    sent.findViewById(R.id.btnAction).performClick();
    idle(1);
    // Closing the confirmation brings the login form back into view.
    assertTrue(launcher.findViewById(R.id.btnSignIn).isShown());

    // Opened again for another address, the screen offers that one.
    type(R.id.etEmail, "driving@obvalin.test");
    // Opening the form a second time must show the newly typed address, not the first one.
    launcher.findViewById(R.id.tvForgotPassword).performClick();
    idle(1);
    assertEquals("driving@obvalin.test", ((EditText) launcher.findViewById(R.id.etEmail)).getText().toString());
  }

  @Test
  public void forgotPasswordRefusesABadAddressAndShowsTheServersRefusal() {
    Ui.pointObvalinAt(launcher, server);
    launcher.findViewById(R.id.tvForgotPassword).performClick();
    idle(1);
    EditText email = launcher.findViewById(R.id.etEmail);
    email.setText("not-an-address");
    // A text without the email shape gets a field error, and no request leaves the app.
    launcher.findViewById(R.id.btnSubmit).performClick();
    idle(1);
    assertTrue(email.getError() != null);
    assertFalse(served("/fleet_forgot_password"));

    email.setText("nobody@obvalin.test");
    // A well-formed address the server does not know gets the server's own message on screen, and
    // nothing is started.
    launcher.findViewById(R.id.btnSubmit).performClick();
    Ui.waitFor(() -> Ui.texts(launcher).contains("No account is registered with this email."));
    assertNull(shadowOf(launcher).getNextStartedActivity());
  }
}
