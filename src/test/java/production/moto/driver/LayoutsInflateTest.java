/*
 * Inflates each file in src/main/res/layout inside a fresh AppCompatActivity and collects every
 * failure instead of stopping at the first. Each failure is reported as the layout's name and the
 * innermost cause of the exception. The test passes only when the list stays empty, and the
 * assertion message lists all failures.
 */
package production.moto.driver;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of src/main/res inflates, with the view classes it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

  @Test
  public void everyLayoutInflates() {
    List<String> failures = new ArrayList<>();
    // The path is relative to the working directory, so the test expects to run from the module's
    // root.
    File[] layouts = new File("src/main/res/layout").listFiles();
    for (File file : layouts) {
      String name = file.getName().replace(".xml", "");
      // a fresh host each time: two layouts may hold the same map fragment
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      // The resource id is looked up from the file name without ".xml".
      int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
      try {
        // The parent supplies layout params without attaching the view, so nothing is added to a
        // window.
        LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), false);
      } catch (Throwable e) {
        // Inflation errors are wrapped. The innermost cause names the view class or attribute that
        // failed.
        Throwable cause = e;
        while (cause.getCause() != null) {
          cause = cause.getCause();
        }
        failures.add(name + ": " + cause);
      }
    }
    // The message holds every failure, one per line, so a single run shows them all.
    assertEquals(String.join("\n", failures), 0, failures.size());
  }
}
