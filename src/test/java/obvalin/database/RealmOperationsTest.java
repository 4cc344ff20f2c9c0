package obvalin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import obvalin.SignedInAgent;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.Task;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ObvalinServer;
import stubserver.Ui;

/** Status changes made offline are kept in Realm and synced to the server later, with progress. */
@RunWith(RobolectricTestRunner.class)
public class RealmOperationsTest {

  private ObvalinServer server;
  private Activity screen;

  @Before
  public void signIn() throws Exception {
    server = ObvalinServer.start();
    screen = Robolectric.buildActivity(Activity.class).setup().get();
    SignedInAgent.signIn(screen, server);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  private long requestsTo(String path) {
    return server.requests().stream().filter(r -> r.path.equals("/" + path)).count();
  }

  @Test
  public void anOfflineStatusChangeIsSyncedWithProgressAndThenNoLongerPending() throws Exception {
    CommonParams params = new CommonParams.Builder()
        .add("access_token", Dependencies.getAccessToken(screen)).add("job_id", 1002).build();
    CommonResponse answer = RestClient.getApiInterface(screen).viewTaskViaId(params.getParams())
        .execute().body();
    Task task = ((Task[]) answer.parseData(Task[].class))[0];
    RealmOperations.updateTask(screen, task);
    RealmOperations.insertPendingAction(screen, "1002", 4, "");
    assertTrue(RealmOperations.hasPendingTasks(screen));

    RealmOperations.syncPendingData(screen, false, "");
    String syncing = screen.getString(R.string.data_syncing_in_progress);
    Ui.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tvTitle) != null
        && ((TextView) d.findViewById(R.id.tvTitle)).getText().toString().equals(syncing)));
    Dialog progress = ShadowDialog.getShownDialogs().stream()
        .filter(d -> d.findViewById(R.id.progressBar) != null).findFirst().get();
    Ui.waitFor(() -> !RealmOperations.hasPendingTasks(screen)
        && ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress() == 100);
    assertEquals("4", server.task(1002).get("statusValue").getAsString());
    assertEquals(1, requestsTo("update_offline_data"));
  }

  @Test
  public void withNothingPendingNothingIsSent() {
    assertFalse(RealmOperations.hasPendingTasks(screen));
    RealmOperations.syncPendingData(screen, false, "");
    Ui.waitFor(() -> true);
    assertEquals(0, requestsTo("update_offline_data"));
    assertNull(ShadowDialog.getLatestDialog());
  }
}
