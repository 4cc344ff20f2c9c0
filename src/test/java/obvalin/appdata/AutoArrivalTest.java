/*
 * Checks auto-arrival from start to finish. The stub server's seed gets two optional fields on
 * task 1001. The agent signs in through the login screen and lands on the home list.
 * AppManager.checkAutoArrival is then fed one far position and one near position. The server's
 * stored status of task 1001 shows whether a check sent a status change, and the server's request
 * log shows the flag sent with that change.
 */
package obvalin.appdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import obvalin.SignedInAgent;
import obvalin.activities.HomeActivity;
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

/** An accepted task set to arrive on its own is marked arrived once the agent is close enough. */
@RunWith(RobolectricTestRunner.class)
public class AutoArrivalTest {

  private ObvalinServer server;

  /** The seed, with task 1001 (accepted, at 52.5200,13.4050) arriving on its own within 100 m. */
  @Before
  public void homeWithAnAutoArrivingTask() throws Exception {
    // Only task 1001's optional fields gain the auto-arrival flag and the 100 m radius; every
    // other seeded task keeps its fields, which the final check on task 1002 relies on.
    server = ObvalinServer.start(seed -> {
      for (JsonElement task : seed.getAsJsonArray("tasks")) {
        if (task.getAsJsonObject().get("jobNumber").getAsLong() == 1001) {
          JsonObject fields = task.getAsJsonObject().getAsJsonObject("fields");
          fields.getAsJsonArray("optionalFields").add(JsonParser.parseString(
              "{\"key\": \"auto_arrival_on_accepted\", \"hint\": \"1\"}"));
          fields.getAsJsonArray("optionalFields").add(JsonParser.parseString(
              "{\"key\": \"auto_arrival_distance\", \"hint\": \"100\"}"));
        }
      }
    });
    // Location permissions are granted before the app is pointed at the server and before the home
    // activity is built.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    Ui.pointObvalinAt(RuntimeEnvironment.getApplication(), server);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  private String statusOf(long jobId) {
    return server.task(jobId).get("statusValue").getAsString();
  }

  @Test
  public void theTaskArrivesWithinItsDistanceAndNotBefore() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
        SignedInAgent.throughLoginScreen("agent@obvalin.test")).setup().get();
    RecyclerView list = home.findViewById(R.id.recyclerview);
    // The home list must show all three seeded tasks before any arrival check, so the tasks are
    // loaded in the app when the check runs.
    Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

    // This point is about 0.01° of latitude north of the task, roughly 1.1 km away and far outside
    // 100 m. One second of looper time lets any queued status request go out before the status is
    // read, so an unchanged "3" means no request was sent.
    AppManager.getInstance().checkAutoArrival(new LatLng(52.5300, 13.4050));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("3", statusOf(1001));

    // This point is 0.0004° north and 0.0002° east of the task: about 44 m and 14 m, roughly 46 m
    // in all, which is inside the 100 m radius.
    AppManager.getInstance().checkAutoArrival(new LatLng(52.5204, 13.4052));
    Ui.waitFor(() -> "5".equals(statusOf(1001)));
    // The first status request the server logged carries is_auto_arrival_status set to "1".
    assertEquals("1", server.requests().stream().filter(r -> r.path.equals("/change_job_status"))
        .findFirst().get().get("is_auto_arrival_status"));
    // Task 1002 was given no auto-arrival fields, so its status stays at "1".
    assertEquals("1", statusOf(1002));
  }
}
