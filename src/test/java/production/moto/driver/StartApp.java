/*
 * Starts a stub server, launches an app through its launcher intent, signs in with a seeded
 * account and prints the text each screen shows. Two apps are covered. The agent app moves from
 * splash to login within one activity. The driver app goes from its sign-in screen to the home,
 * whose menu rows are printed as well. Each server is stopped in a finally block, so a failed step
 * still releases it.
 */
package production.moto.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import stubserver.DriverServer;
import stubserver.ObvalinServer;
import stubserver.Ui;

/**
 * The start command (README): starts the server stand-ins, launches the app's two launchers
 * under Robolectric as the launcher would, signs in with the seeds' accounts and prints what each
 * screen shows. Not one of the tests: run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  /**
   * Prints a header with the title and activity class, then the screen's visible texts.
   */
  private static void show(String title, Activity activity) {
    System.out.println("===== " + title + " (" + activity.getClass().getName() + ")\n" + Ui.texts(activity));
  }

  /**
   * Builds the MAIN and LAUNCHER intent a device launcher sends to start an app.
   */
  private static Intent launcher(Class<?> activity) {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), activity.getName());
  }

  @Test
  public void agentApp() throws Exception {
    ObvalinServer server = ObvalinServer.start();
    try {
      // Points the agent app at this stub server before any activity starts.
      Ui.pointObvalinAt(RuntimeEnvironment.getApplication(), server);
      System.out.println("===== agent app, server stand-in at " + server.url());
      LauncherActivity launcher =
          Robolectric.buildActivity(LauncherActivity.class, launcher(LauncherActivity.class)).setup().get();
      show("splash", launcher);
      // Advancing the main looper three seconds lets the splash hand over to the login form in the
      // same activity.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
      show("login", launcher);
      ((EditText) launcher.findViewById(obvalin.agent.sdk.R.id.etEmail)).setText("agent@obvalin.test");
      ((EditText) launcher.findViewById(obvalin.agent.sdk.R.id.etPassword)).setText("secret123");
      launcher.findViewById(obvalin.agent.sdk.R.id.btnSignIn).performClick();
      // Sign-in is asynchronous, so the next step waits for the home to be started.
      Ui.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
      HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
          shadowOf(launcher).getNextStartedActivity()).setup().get();
      Ui.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/view_task_for_date")));
      // After the tasks request arrives, two more seconds let the home draw what it received.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      show("home of agent@obvalin.test", home);
    } finally {
      server.stop();
    }
  }

  @Test
  public void driverApp() throws Exception {
    DriverServer server = DriverServer.start();
    try {
      // The driver app reads its server URL from these preferences, so it must be written before
      // the splash starts.
      RuntimeEnvironment.getApplication().getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
          .edit().putString(RestClient.SP_SERVER_URL, server.url()).commit();
      System.out.println("===== driver app, server stand-in at " + server.url());
      new android.app.Instrumentation().setInTouchMode(true); // as a phone's screen is (see SignedIn.start)
      DriverSplashActivity splash = Robolectric.buildActivity(DriverSplashActivity.class,
          launcher(DriverSplashActivity.class)).setup().get();
      show("driver sign-in", splash);
      ((EditText) splash.findViewById(R.id.driverSplashPhone)).setText("+919876543210");
      ((EditText) splash.findViewById(R.id.driverSplashPassword)).setText("driver123");
      splash.findViewById(R.id.driverSplashLogin).performClick();
      Ui.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
      Activity home = Robolectric.buildActivity(product.clicklabs.jugnoo.driver.HomeActivity.class,
          shadowOf(splash).getNextStartedActivity()).setup().get();
      show("driver home", home);
      // The home's menu is printed as rows, below the tiles already shown.
      System.out.println("===== its menu, below the tiles\n" + product.clicklabs.jugnoo.driver.SignedIn.rows(home, R.id.driverHomeMenu));
    } finally {
      server.stop();
    }
  }
}
