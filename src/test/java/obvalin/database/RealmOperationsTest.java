/*
 * Exercises RealmOperations against the stub server. Tasks are fetched with the app's REST client
 * and stored in Realm together with queued status changes or field records. syncPendingData then
 * sends them and shows a progress dialog while it does. Some tests point the app at a second
 * StubServer through the manual-mode preference, so that the sync endpoints return hand-built
 * replies. Those tests check that the dialog still closes and what stays pending. Other tests call
 * RealmOperations directly for related tasks, field records and an empty queue.
 */
package obvalin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import obvalin.SignedInAgent;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.offlinedatabase.RealmCustomFields;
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
import stubserver.StubServer;
import stubserver.Ui;

/** Status changes made offline are kept in Realm and synced to the server later, with progress. */
@RunWith(RobolectricTestRunner.class)
public class RealmOperationsTest {

  private ObvalinServer server;
  /** A server with only the answers a test gives it, for replies the seed's stand-in never gives. */
  private StubServer other;
  /**
   * A plain activity used as the Context for every RealmOperations call and as the source of the
   * sync dialogs.
   */
  private Activity screen;

  @Before
  public void signIn() throws Exception {
    // Starts from the unedited seed.
    server = ObvalinServer.start();
    screen = Robolectric.buildActivity(Activity.class).setup().get();
    SignedInAgent.signIn(screen, server);
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
    // Only the tests that call pointAt start a second server.
    if (other != null) {
      other.stop();
    }
  }

  private long requestsTo(String path) {
    // Counts the requests the seeded server received for a path, which is given without its
    // leading slash.
    return server.requests().stream().filter(r -> r.path.equals("/" + path)).count();
  }

  @Test
  public void anOfflineStatusChangeIsSyncedWithProgressAndThenNoLongerPending() throws Exception {
    // Task 1002 is read from the server and stored, and a change to value 4 is then queued for it,
    // which leaves one pending task.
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
    // The sync first shows a dialog whose title is the syncing text.
    Ui.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tvTitle) != null
        && ((TextView) d.findViewById(R.id.tvTitle)).getText().toString().equals(syncing)));
    // The dialog holding the progress bar is kept so that its bar can be read while the sync runs.
    Dialog progress = ShadowDialog.getShownDialogs().stream()
        .filter(d -> d.findViewById(R.id.progressBar) != null).findFirst().get();
    // Two things must hold together: the queue is empty and the bar has reached 100.
    Ui.waitFor(() -> !RealmOperations.hasPendingTasks(screen)
        && ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress() == 100);
    // The queued value 4 is now the server's status for task 1002.
    assertEquals("4", server.task(1002).get("statusValue").getAsString());
    // The whole sync takes exactly one update_offline_data request.
    assertEquals(1, requestsTo("update_offline_data"));
  }

  private Task task(long jobId) throws Exception {
    CommonParams params = new CommonParams.Builder()
        .add("access_token", Dependencies.getAccessToken(screen)).add("job_id", jobId).build();
    return ((Task[]) RestClient.getApiInterface(screen).viewTaskViaId(params.getParams()).execute()
        .body().parseData(Task[].class))[0];
  }

  /** The task, stored with a status change made offline. */
  private Task pendingTask(long jobId) throws Exception {
    Task task = task(jobId);
    RealmOperations.updateTask(screen, task);
    RealmOperations.insertPendingAction(screen, String.valueOf(jobId), 4, "");
    return task;
  }

  private void pointAt(StubServer server) {
    // Kept in the field other, so that stopServer stops it.
    other = server;
    // The manual-mode preference holds a base URL, and the requests counted on other show that the
    // app's calls then reach this server instead of the seeded one.
    screen.getSharedPreferences("obvalin_agent_prefs", Context.MODE_PRIVATE).edit()
        .putString("obvalin_app_manual_mode", server.url()).commit();
  }

  private Dialog syncProgress() {
    // Waits for a dialog that has a progress bar, then returns the first such dialog.
    Ui.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.progressBar) != null));
    return ShadowDialog.getShownDialogs().stream()
        .filter(d -> d.findViewById(R.id.progressBar) != null).findFirst().get();
  }

  @Test
  public void aTaskSyncAnsweredWithoutDataStillEndsTheSyncAndKeepsTheTaskPending() throws Exception {
    pendingTask(1002);
    // The second server answers update_offline_data with status 200 and only a message.
    pointAt(new StubServer().route("update_offline_data", r -> StubServer.error(200, "Synced.")).start());

    RealmOperations.syncPendingData(screen, false, "");
    Dialog progress = syncProgress();
    // The dialog closing marks the end of the sync.
    Ui.waitFor(() -> !progress.isShowing());
    // Because the reply carried no task data, the queued task stays pending.
    assertTrue(RealmOperations.hasPendingTasks(screen));
  }

  /** Syncs a task with a field value deleted offline, the field's upload answered by answer. */
  private void syncFieldAnswered(Map<String, Object> answer) throws Exception {
    Task task = pendingTask(1002);
    // The same document URL is used both as the field's value and as the value being deleted.
    String doc = "https://files.example/crates.pdf";
    // Queues the deletion of the value of the task's first custom field.
    RealmOperations.saveOrDeleteCustomFieldWithValue(screen, doc, task.getFields().getCustomFields().get(0),
        "delete", "1002", doc);
    Map<String, Object> synced = StubServer.error(200, "Synced.");
    // Unlike the bare reply, this reply carries data {"userId": 1002}, and the sync goes on to the
    // field upload.
    synced.put("data", Collections.singletonMap("userId", 1002));
    pointAt(new StubServer().route("update_offline_data", r -> synced)
        .route("update_custom_fields", r -> answer).start());

    RealmOperations.syncPendingData(screen, false, "");
    Dialog progress = syncProgress();
    Ui.waitFor(() -> !progress.isShowing());
    // Whatever the field upload's answer, exactly one update_custom_fields request reached the
    // second server.
    assertEquals(1, other.requests().stream().filter(r -> r.path.equals("/update_custom_fields")).count());
  }

  @Test
  public void aFieldUploadAnsweredWithoutDataStillEndsTheSync() throws Exception {
    // Status 200 with only a message.
    syncFieldAnswered(StubServer.error(200, "Field updated."));
  }

  @Test
  public void aFieldUploadRefusedWithEmptyDataStillEndsTheSync() throws Exception {
    Map<String, Object> refused = StubServer.error(400, "The field could not be saved.");
    // Status 400 with an empty list as its data.
    refused.put("data", new ArrayList<>());
    syncFieldAnswered(refused);
  }

  @Test
  public void relatedTasksAreLinkedWhileNoFleetIsKnown() throws Exception {
    Task pickup = task(1001);
    RealmOperations.saveTasks(screen, new ArrayList<>(Arrays.asList(pickup, task(1002))), "today");
    // Clearing both the fleet info and the stored login data leaves the app with no known fleet.
    AppManager.getInstance().setFleetInfo(null);
    Dependencies.saveLoginData(screen, null);

    ArrayList<Task> related = RealmOperations.getRelatedTasks(screen, pickup);
    // Both stored tasks come back as related to the pickup task.
    assertEquals(2, related.size());
  }

  @Test
  public void deletingOneFieldKeepsAnotherFieldsPendingRecord() {
    Gson gson = new Gson();
    CustomField proof = gson.fromJson("{\"label\": \"Proof\"}", CustomField.class);
    CustomField invoice = gson.fromJson("{\"label\": \"Invoice\"}", CustomField.class);
    // Two pending records under the same job 1002, told apart by their label and path.
    RealmOperations.addCustomFieldImage(screen, proof, "custom_field_image_added", "1002", "/files/proof.jpg", "", "");
    RealmOperations.addCustomFieldImage(screen, invoice, "custom_field_doc_added", "1002", "/files/invoice.pdf", "", "");

    // Deleting by label Invoice, job and path must leave Proof's record in place.
    RealmOperations.deleteCustomField(screen, "Invoice", "1002", "/files/invoice.pdf", "");
    assertNotNull(RealmOperations.getRealm(screen).where(RealmCustomFields.class).equalTo("label", "Proof").findFirst());
    assertNull(RealmOperations.getRealm(screen).where(RealmCustomFields.class).equalTo("label", "Invoice").findFirst());
  }

  @Test
  public void withNothingPendingNothingIsSent() {
    // Starts with an empty queue.
    assertFalse(RealmOperations.hasPendingTasks(screen));
    RealmOperations.syncPendingData(screen, false, "");
    Ui.waitFor(() -> true);
    // With nothing pending, no update_offline_data request is sent and no dialog is shown.
    assertEquals(0, requestsTo("update_offline_data"));
    assertNull(ShadowDialog.getLatestDialog());
  }
}
