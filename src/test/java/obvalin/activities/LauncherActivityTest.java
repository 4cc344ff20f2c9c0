/*
 * Robolectric tests of the launcher screen. After three seconds of main-looper time the splash
 * gives way to the login form, an empty email is refused on screen, and a recreate during the
 * splash still reaches the login. Signing in against a stub server either opens the home screen
 * with today's tasks or shows the server's refusal. The signIn helper starts the server and stores
 * it in the field, and the teardown skips stopping when a test never called signIn.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.LocalDate;

import obvalin.agent.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ObvalinServer;
import stubserver.Ui;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

  private ObvalinServer server;

  @After
  public void stopServer() {
    if (server != null) {
      Ui.settle();
      server.stop();
    }
  }

  /**
   * Builds the launcher from the same MAIN/LAUNCHER intent the system would send, and setup()
   * drives it through create, start and resume. The controller is returned rather than the
   * activity so a test can recreate it.
   */
  private static ActivityController<LauncherActivity> start() {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
    return Robolectric.buildActivity(LauncherActivity.class, intent).setup();
  }

  private static LauncherActivity launch() {
    return start().get();
  }

  /**
   * Order matters here: the server is started and handed to Ui.pointObvalinAt before the activity
   * is built, and the fields are looked up only after the splash wait, as the first test also
   * does.
   */
  private LauncherActivity signIn(String email, String password) throws Exception {
    server = ObvalinServer.start();
    Ui.pointObvalinAt(RuntimeEnvironment.getApplication(), server);
    LauncherActivity activity = launch();
    // Three seconds of simulated time on the main looper let the splash's delayed work run without
    // any real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
    ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    // The click only starts the sign-in, and each caller waits on its own outcome.
    activity.findViewById(R.id.btnSignIn).performClick();
    return activity;
  }

  @Test
  public void showsTheSplashThenTheLoginAndRefusesAnEmptyEmail() {
    LauncherActivity activity = launch();
    assertNotNull(activity.findViewById(R.id.imgSplashLogo));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertNotNull(activity.findViewById(R.id.etEmail));
    assertEquals("New user Sign up", ((TextView) activity.findViewById(R.id.tvSignUp)).getText().toString());
    activity.findViewById(R.id.btnSignIn).performClick();
    // idle() runs the work the click queued on the main looper without moving the clock, and only
    // then is the error text searched.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Ui.texts(activity).contains("Please enter username"));
  }

  @Test
  public void aTurnDuringTheSplashStillLeadsToTheLogin() {
    ActivityController<LauncherActivity> launcher = start();
    // recreate() destroys and rebuilds the activity before the splash delay has run, and get()
    // then returns the new instance, which must still reach the login after three seconds.
    launcher.recreate();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertNotNull(launcher.get().findViewById(R.id.etEmail));
  }

  @Test
  public void theSeedsAgentSignsInAndSeesTodaysTasks() throws Exception {
    LauncherActivity activity = signIn("agent@obvalin.test", "secret123");
    // peek leaves the intent queued, so the getNextStartedActivity call below can take it.
    Ui.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    // Home takes the login screen's place: back from home doesn't return to it.
    assertTrue(activity.isFinishing());
    // Home is built from the exact intent the launcher sent, so any extras it carries reach the
    // screen.
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    RecyclerView list = home.findViewById(R.id.recyclerview);
    // The wait ends only when the list has an adapter holding exactly three items.
    Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    // The request log must show a task query whose date parameter is today in LocalDate.toString's
    // yyyy-MM-dd form.
    assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/view_task_for_date")
        && LocalDate.now().toString().equals(r.get("date"))));
  }

  @Test
  public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
    LauncherActivity activity = signIn("agent@obvalin.test", "nope");
    Ui.waitFor(() -> Ui.texts(activity).contains("The password is incorrect."));
    // getNextStartedActivity returns null when nothing was started, so a refused sign-in leaves
    // the login screen in place.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
