package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class ReferalsFragmentTest {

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

  private static String name(RecyclerView tasks) {
    return ((TextView) SignedIn.row(tasks, 0).findViewById(R.id.tvDriverNameValue)).getText().toString();
  }

  @Test
  public void showsPendingReferralsFirstAndTheCompletedOnesOnTheirTab() {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReferalsFragment()).commitNow();
    RecyclerView tasks = host.findViewById(R.id.rvReferralTasks);
    waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 1);
    assertEquals("1\nPending", ((TextView) host.findViewById(R.id.tvTaskPending)).getText().toString());
    assertEquals("1\nCompleted", ((TextView) host.findViewById(R.id.tvTaskCompleted)).getText().toString());
    assertEquals("Amit Singh", name(tasks));

    host.findViewById(R.id.tvTaskCompleted).performClick();
    assertEquals(1, tasks.getAdapter().getItemCount());
    assertEquals("Neha Verma", name(tasks));
  }
}
