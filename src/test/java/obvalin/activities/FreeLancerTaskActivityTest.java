/*
 * Opens the list of open jobs the way an agent reaches it, from the home screen, and checks
 * accepting, sorting and declining against a stub server. Setup seeds a second open job, 1008,
 * copied from 1007 with an earlier time and its own label and pickup address, signs in through the
 * login intent, taps the available entry and builds the FreeLancerTaskActivity that home started,
 * waiting until both rows are bound. Tests read rows through jobs and row and check results by
 * task id on the server.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;

import obvalin.SignedInAgent;
import obvalin.agent.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ObvalinServer;
import stubserver.Ui;

@RunWith(RobolectricTestRunner.class)
public class FreeLancerTaskActivityTest {

  private ObvalinServer server;
  /**
   * Built once in setup and shared by the helpers and both tests.
   */
  private FreeLancerTaskActivity screen;

  @Before
  public void openTodaysOpenJobsFromHome() throws Exception {
    // A second open job today, at 12:00, before the seed's 16:00 one.
    server = ObvalinServer.start(seed -> {
      // deepCopy leaves the seed's 1007 untouched while the copy gets its own number, time, label
      // and pickup address.
      JsonObject early = TaskDetailsActivityTest.task(seed, 1007).deepCopy();
      early.addProperty("jobNumber", 1008);
      early.addProperty("time", "12:00:00");
      early.addProperty("label", "rel-1008");
      early.addProperty("pickupAddress", "8 Early Rd");
      seed.getAsJsonArray("tasks").add(early);
    });
    // The app is pointed at this server before home is built, so its sign-in and task calls reach
    // it.
    Ui.pointObvalinAt(RuntimeEnvironment.getApplication(), server);
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
        SignedInAgent.throughLoginScreen("agent@obvalin.test")).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    home.findViewById(R.id.llAvailable).performClick();
    screen = Robolectric.buildActivity(FreeLancerTaskActivity.class,
        TaskDetailsActivityTest.started(FreeLancerTaskActivity.class)).setup().get();
    // A bound holder at position 1 means both rows exist; the count check confirms there are no
    // more.
    Ui.waitFor(() -> jobs().findViewHolderForAdapterPosition(1) != null);
    assertEquals(2, jobs().getAdapter().getItemCount());
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  private RecyclerView jobs() {
    return screen.findViewById(R.id.rvAvailable);
  }

  /**
   * Idles first so pending adapter updates are applied; a position with no bound holder makes the
   * lookup return null and this helper throw.
   */
  private View row(int position) {
    shadowOf(Looper.getMainLooper()).idle();
    return jobs().findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void acceptingAnOpenJobMakesItTheAgentsAndTakesItOffTheList() {
    // Before any sort, the row with 1007's pickup comes ahead of 1008's.
    assertTrue(Ui.texts(screen).indexOf("5 Page Ln") < Ui.texts(screen).indexOf("8 Early Rd"));
    row(0).findViewById(R.id.llAcceptPickUp).performClick();
    // Accepting moves 1007 to status "3" and sets fleet_id 101, the same id this agent is recorded
    // under when declining.
    Ui.waitFor(() -> "3".equals(server.task(1007).get("statusValue").getAsString()));
    assertEquals(101, server.task(1007).get("fleet_id").getAsInt());
    Ui.waitFor(() -> jobs().getAdapter().getItemCount() == 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(Ui.texts(screen).contains("5 Page Ln"));
  }

  @Test
  public void sortedByTimeTheEarlierJobComesFirstAndDecliningItLeavesTheOther() {
    screen.findViewById(R.id.llFilterIcon).performClick();
    // Sorting by time puts 12:00 ahead of 16:00, so 1008 moves to row 0.
    screen.findViewById(R.id.rlSortingTime).performClick();
    screen.findViewById(R.id.btnApplyFilter).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Ui.texts(screen).indexOf("8 Early Rd") < Ui.texts(screen).indexOf("5 Page Ln"));
    assertEquals(View.VISIBLE, row(0).findViewById(R.id.llDeclinePickUp).getVisibility());
    row(0).findViewById(R.id.llDeclinePickUp).performClick();
    // A decline records the agent in declined_by and leaves the job at status "0", yet the row
    // still leaves this agent's list.
    Ui.waitFor(() -> server.task(1008).has("declined_by"));
    JsonObject task = server.task(1008);
    assertEquals(101, task.getAsJsonArray("declined_by").get(0).getAsInt());
    assertEquals("0", task.get("statusValue").getAsString());
    Ui.waitFor(() -> jobs().getAdapter().getItemCount() == 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Ui.texts(screen).contains("5 Page Ln"));
    assertFalse(Ui.texts(screen).contains("8 Early Rd"));
  }
}
