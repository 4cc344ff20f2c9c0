/*
 * Opens the credits screen from the home menu, moves to its earn-credits page and checks the
 * referral tasks that the server started by SignedIn.start returns. Each test signs in against a
 * fresh server in signIn, and stopServer calls Ui.settle before stopping it. The test checks the
 * pending and completed counts, switches between the two tabs, and follows where the share button
 * sends the referral code, first with no WhatsApp package that can resolve a share and then with
 * one.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class ReferalsFragmentTest {

  /**
   * A new server for each test, made by the sign-in in signIn.
   */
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
   * Binds row 0 through SignedIn.row rather than reading a laid-out child, so the name can be read
   * even when the list's window has had no layout pass.
   */
  private static String name(RecyclerView tasks) {
    return ((TextView) SignedIn.row(tasks, 0).findViewById(R.id.tvDriverNameValue)).getText().toString();
  }

  @Test
  public void shareAndEarnShowsPendingReferralsFirstTheCompletedOnesOnTheirTabAndSharesTheCode() {
    DriverCreditsActivity credits = SignedIn.open(DriverCreditsActivity.class, "Credits");
    credits.findViewById(R.id.buttonEarnCredits).performClick();
    // The submit button is clicked only once the title reads Earn credits, so the click reaches
    // that page.
    waitFor(() -> "Earn credits".equals(((TextView) credits.findViewById(R.id.title)).getText().toString()));
    credits.findViewById(R.id.buttonFormSubmit).performClick();
    // The task list appears only after the submit, so the wait for its view comes before the wait
    // for its adapter.
    waitFor(() -> credits.findViewById(R.id.rvReferralTasks) != null);
    RecyclerView tasks = credits.findViewById(R.id.rvReferralTasks);
    // The adapter is filled asynchronously. One item is expected because the pending tab shows
    // first and holds one of the two referrals.
    waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 1);
    assertTrue(texts(credits).contains("Your referral code: RAVI101"));
    // Each count label is the number, a line break and the tab name.
    assertEquals("1\nPending", ((TextView) credits.findViewById(R.id.tvTaskPending)).getText().toString());
    assertEquals("1\nCompleted", ((TextView) credits.findViewById(R.id.tvTaskCompleted)).getText().toString());
    assertEquals("Amit Singh", name(tasks));
    // No wait follows the tab click, so the completed referral must replace the pending one in the
    // same adapter straight away.
    credits.findViewById(R.id.tvTaskCompleted).performClick();
    assertEquals(1, tasks.getAdapter().getItemCount());
    assertEquals("Neha Verma", name(tasks));

    // without WhatsApp the code goes to the share chooser, with it straight to WhatsApp
    credits.findViewById(R.id.buttonListAction).performClick();
    // getNextStartedActivity consumes the intent, so the read after the second click sees only
    // that click's intent.
    Intent chooser = shadowOf(credits).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the share intent in EXTRA_INTENT, and that inner intent's text carries the
    // code.
    assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("RAVI101"));
    // Installs a package named com.whatsapp and a resolve entry for a plain-text ACTION_SEND that
    // points to its ContactPicker. The same click then must address that package directly instead
    // of using a chooser.
    ShadowPackageManager packages = shadowOf(credits.getPackageManager());
    PackageInfo whatsApp = new PackageInfo();
    whatsApp.packageName = "com.whatsapp";
    packages.installPackage(whatsApp);
    ResolveInfo share = new ResolveInfo();
    share.activityInfo = new ActivityInfo();
    share.activityInfo.packageName = "com.whatsapp";
    share.activityInfo.name = "com.whatsapp.ContactPicker";
    packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
    credits.findViewById(R.id.buttonListAction).performClick();
    Intent sent = shadowOf(credits).getNextStartedActivity();
    // A non-null component here shows the intent is explicit, unlike the chooser.
    assertEquals("com.whatsapp", sent.getComponent().getPackageName());
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("RAVI101"));
  }
}
