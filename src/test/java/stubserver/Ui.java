package stubserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the servers' replies, reading a screen, pointing the app. */
public final class Ui {

  private Ui() {
  }

  /** Runs the main looper until the condition holds (replies come from other threads). */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      SystemClock.sleep(20);
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /**
   * Lets replies still on their way reach the app within this test: one that landed after it
   * would run in the next test's set-up, on a torn-down app.
   */
  public static void settle() {
    for (int i = 0; i < 10; i++) {
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The texts of the visible text views of a screen, one a line; an empty field's hint in []. */
  public static String texts(Activity activity) {
    StringBuilder out = new StringBuilder();
    texts(activity.getWindow().getDecorView(), out);
    return out.toString();
  }

  private static void texts(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      if (text.getText().length() > 0) {
        out.append(text.getText()).append('\n');
      } else if (text.getHint() != null && text.getHint().length() > 0) {
        out.append('[').append(text.getHint()).append("]\n");
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  /**
   * What a new app process starts without, while Robolectric keeps a JVM's statics from test to
   * test: obvalin's last allowed tap (Utils.isClickAllowed refuses a tap within 900 ms of it, on a
   * clock that starts again in each test), material's snackbar queue (a snackbar of an earlier
   * test, whose timeout never comes, would hold back every later one) and FileProvider's cached
   * roots (an earlier test's storage folders). The phone takes its time from the network, as
   * obvalin asks (else its dialog, kept from test to test, shows or not by the tests run before).
   */
  public static void freshProcess() {
    android.provider.Settings.Global.putInt(
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
        android.provider.Settings.Global.AUTO_TIME, 1);
    try {
      java.lang.reflect.Field lastClick = obvalin.utility.Utils.class.getDeclaredField("mLastClickTime");
      lastClick.setAccessible(true);
      lastClick.setLong(null, 0);
      java.lang.reflect.Field snackbars = Class.forName(
          "com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
      snackbars.setAccessible(true);
      snackbars.set(null, null);
      java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((java.util.Map<?, ?>) roots.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The obvalin app's MANUAL server mode, set to this server, as the login screen offers it. */
  public static void pointObvalinAt(Context context, ObvalinServer server) {
    freshProcess();
    context.getSharedPreferences("obvalin_agent_prefs", Context.MODE_PRIVATE).edit()
        .putString("obvalin_app_mode", "MANUAL")
        .putString("obvalin_app_manual_mode", server.url())
        .commit();
    System.setProperty("obvalin.maps_base_url", server.url());
    System.setProperty("obvalin.directions_base_url", server.url());
    System.setProperty("obvalin.s3_endpoint", server.url().substring(0, server.url().length() - 1));
  }
}
