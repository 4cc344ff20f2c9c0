/*
 * Robolectric tests of sign-up, phone OTP and document verification, driven from LauncherActivity
 * against a stub server, with Play services reported present by the PlayServicesPresent shadow.
 * Screens are chained with next, which waits for the started intent and builds the target activity
 * from it, so each step runs with the extras the previous screen passed. The tests cover a full
 * sign-up with OTP resend and the template upload, a verified agent's sign-in, refused forms and a
 * wrong OTP. Two of them end by logging out through a confirmation dialog. showTheLoginScreen
 * calls Ui.freshProcess before starting the server and opening the launcher.
 */
package obvalin.activities;

import static obvalin.activities.LoginRoutingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import obvalin.agent.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ObvalinServer;
import stubserver.Ui;

@Config(shadows = SignUpFlowTest.PlayServicesPresent.class)
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

  /** A device with Play services, which sign-up asks for. */
  @Implements(GoogleApiAvailability.class)
  public static class PlayServicesPresent {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
      // Reports SUCCESS for any context, so code that checks for Play services goes on as on a
      // device that has them.
      return ConnectionResult.SUCCESS;
    }
  }

  private static final String EMAIL = "nia@obvalin.test";
  private ObvalinServer server;
  private LauncherActivity launcher;

  @Before
  public void showTheLoginScreen() throws Exception {
    Ui.freshProcess();
    server = ObvalinServer.start();
    launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    idle(3);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Activity> T next(Activity from, Class<T> screen) {
    // Peeking leaves the intent queued while waiting; getNextStartedActivity then takes it, so
    // exactly one started screen is consumed.
    Ui.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    Intent intent = shadowOf(from).getNextStartedActivity();
    // Fails the test when the app started a different screen than the one expected.
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  private SignUpActivity openSignUp() {
    LoginRoutingTest.chooseManualServer(launcher, server, true);
    assertEquals(View.VISIBLE, launcher.findViewById(R.id.tvSignUp).getVisibility());
    launcher.findViewById(R.id.tvSignUp).performClick();
    return next(launcher, SignUpActivity.class);
  }

  private void fill(SignUpActivity signUp, String email, String confirmPassword) {
    type(signUp, R.id.metFirstName, "Nia");
    type(signUp, R.id.metLastName, "Park");
    type(signUp, R.id.metEmail, email);
    type(signUp, R.id.metPhone, "5550999");
    type(signUp, R.id.metPassword, "secret123");
    type(signUp, R.id.metConfirmPassword, confirmPassword);
    signUp.findViewById(R.id.btnSignUp).performClick();
  }

  private void typeCode(OTPActivity otp, String code) {
    // The code must have at least four characters; substring(i, i + 1) takes one per box, e.g.
    // "4821" puts 4, 8, 2 and 1 in etOTP1 to etOTP4.
    int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
    // Filling the last box verifies the code.
    for (int i = 0; i < 4; i++) {
      type(otp, boxes[i], code.substring(i, i + 1));
    }
  }

  @Test
  public void aNewAgentSignsUpVerifiesThePhoneAndSubmitsTheTemplate() {
    SignUpActivity signUp = openSignUp();
    assertEquals("Have an account? Sign in", ((TextView) signUp.findViewById(R.id.tvSignIn)).getText().toString());
    fill(signUp, EMAIL, "secret123");
    OTPActivity otp = next(signUp, OTPActivity.class);
    // Keeps the first code so the assert below can show the resend replaced it on the server.
    String first = server.otpOf(EMAIL);
    otp.findViewById(R.id.tvResendOTP).performClick();
    Ui.waitFor(() -> Ui.texts(otp).contains("A new code was sent to 5550999."));
    assertNotEquals(first, server.otpOf(EMAIL));
    typeCode(otp, server.otpOf(EMAIL));

    VerificationActivity verification = next(otp, VerificationActivity.class);
    // Once the right code is entered, the server no longer holds a code for the email.
    assertNull(server.otpOf(EMAIL));
    assertTrue(verification.findViewById(R.id.layoutStartVerification).isShown());
    verification.findViewById(R.id.btnStartVerification).performClick();
    idle(1);
    assertTrue(Ui.texts(verification).contains("Driving licence"));
    assertFalse(Ui.texts(verification).contains("Label\n"));
    // With the custom field still empty, the upload tap sends no template to the server.
    verification.findViewById(R.id.btnUploadDocuments).performClick();
    idle(1);
    assertFalse(server.requests().stream().anyMatch(r -> r.path.equals("/submit_sign_up_template")));

    ((EditText) verification.findViewById(R.id.etCustomFieldValue)).setText("DL-77");
    verification.findViewById(R.id.btnUploadDocuments).performClick();
    Ui.waitFor(() -> verification.findViewById(R.id.layoutVerificationPending).isShown());
    // The submitted template's fields carry the value typed into the custom field, quoted as JSON.
    assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/submit_sign_up_template")
        && r.get("fields").contains("\"DL-77\"")));
    logOut(verification, R.id.tvPendingLogout);
  }

  /** Logs out with the screen's logout text; the login screen opens in its place. */
  private void logOut(Activity screen, int logout) {
    screen.findViewById(logout).performClick();
    // Confirms the logout dialog with its positive button; the server must then receive
    // /fleet_logout.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/fleet_logout")));
    // started skips over other started screens until the launcher appears.
    assertEquals(LauncherActivity.class.getName(),
        TaskDetailsActivityTest.started(LauncherActivity.class).getComponent().getClassName());
  }

  @Test
  public void aVerifiedAgentAcknowledgesAndReachesHome() {
    Ui.pointObvalinAt(launcher, server);
    type(launcher, R.id.etEmail, "verified@obvalin.test");
    type(launcher, R.id.etPassword, "secret123");
    launcher.findViewById(R.id.btnSignIn).performClick();
    VerificationActivity verification = next(launcher, VerificationActivity.class);
    assertTrue(verification.findViewById(R.id.layoutVerificationSuccessful).isShown());
    verification.findViewById(R.id.btnContinue).performClick();
    assertNotNull(next(verification, HomeActivity.class));
  }

  @Test
  public void signUpRefusesAMismatchedPasswordAndATakenEmail() {
    SignUpActivity signUp = openSignUp();
    fill(signUp, EMAIL, "other123");
    idle(1);
    // A mismatched confirmation sets an error on the confirm field and sends no /fleet_sign_up
    // request.
    assertNotNull(((EditText) signUp.findViewById(R.id.metConfirmPassword)).getError());
    assertFalse(server.requests().stream().anyMatch(r -> r.path.equals("/fleet_sign_up")));

    fill(signUp, "agent@obvalin.test", "secret123");
    Ui.waitFor(() -> Ui.texts(signUp).contains("An account with this email already exists."));
    assertNull(shadowOf(signUp).getNextStartedActivity());
  }

  @Test
  public void aWrongCodeIsRefusedAndTheScreenStaysUntilTheAgentLogsOut() {
    SignUpActivity signUp = openSignUp();
    fill(signUp, EMAIL, "secret123");
    OTPActivity otp = next(signUp, OTPActivity.class);
    // Types a code that differs from the real one: "1111" when the server's code is "0000",
    // otherwise "0000".
    typeCode(otp, server.otpOf(EMAIL).equals("0000") ? "1111" : "0000");
    Ui.waitFor(() -> Ui.texts(otp).contains("The code is incorrect."));
    assertNull(shadowOf(otp).getNextStartedActivity());
    // A wrong code leaves the server's OTP in place.
    assertNotNull(server.otpOf(EMAIL));
    logOut(otp, R.id.tvLogout);
  }
}
