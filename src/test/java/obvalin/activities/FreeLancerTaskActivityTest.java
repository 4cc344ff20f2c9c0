package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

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
  private FreeLancerTaskActivity screen;

  @Before
  public void openTodaysOpenJobs() throws Exception {
    server = ObvalinServer.start();
    SignedInAgent.signIn(RuntimeEnvironment.getApplication(), server);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeLancerTaskActivity.class)
        .putExtra("selected_date", LocalDate.now().toString());
    screen = Robolectric.buildActivity(FreeLancerTaskActivity.class, intent).setup().get();
    RecyclerView jobs = screen.findViewById(R.id.rvAvailable);
    Ui.waitFor(() -> jobs.findViewHolderForAdapterPosition(0) != null);
    assertEquals(1, jobs.getAdapter().getItemCount());
    assertTrue(Ui.texts(screen).contains("5 Page Ln"));
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  private void tap(int id) {
    RecyclerView jobs = screen.findViewById(R.id.rvAvailable);
    jobs.findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick();
  }

  @Test
  public void acceptingAnOpenJobMakesItTheAgentsAndEmptiesTheList() {
    tap(R.id.llAcceptPickUp);
    Ui.waitFor(() -> "3".equals(server.task(1007).get("statusValue").getAsString()));
    assertEquals(101, server.task(1007).get("fleet_id").getAsInt());
    Ui.waitFor(() -> screen.findViewById(R.id.frameNoTask).getVisibility() == View.VISIBLE);
  }

  @Test
  public void decliningAnOpenJobLeavesItUnassignedAndOffTheAgentsList() {
    tap(R.id.llDeclinePickUp);
    Ui.waitFor(() -> server.task(1007).has("declined_by"));
    JsonObject task = server.task(1007);
    assertEquals(101, task.getAsJsonArray("declined_by").get(0).getAsInt());
    assertEquals("0", task.get("statusValue").getAsString());
    Ui.waitFor(() -> screen.findViewById(R.id.frameNoTask).getVisibility() == View.VISIBLE);
  }
}
