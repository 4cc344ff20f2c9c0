/*
 * Drives TaskDetailsActivity and the offline sync against the stub server, which also serves as
 * the S3 bucket under the "obvalin/" path. Each upload is checked twice: once by the URL the
 * backend records, in the task history or in a custom field's data, and once by the bytes the
 * bucket then returns for that URL. Each test starts the server from a seed edited by a lambda and
 * signs the agent in. It then picks, records or queues a file through the real screens, and
 * helpers read back the server's copy of task 1002. The last test swaps the agent's AWS keys to
 * see an upload being refused.
 */
package obvalin.appdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import obvalin.SignedInAgent;
import obvalin.activities.EditImageActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaskDetailsActivityTest;
import obvalin.agent.sdk.R;
import obvalin.database.RealmOperations;
import obvalin.model.Task;
import obvalin.model.offlinedatabase.RealmCustomFields;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ObvalinServer;
import stubserver.Ui;

/** Files the agent adds go to the fleet's S3 bucket, and their URLs to the backend. */
@RunWith(RobolectricTestRunner.class)
public class AwsUploadTest {

  /**
   * Set by signIn inside each test, because each test seeds the server differently; stopServer
   * stops it after every test.
   */
  private ObvalinServer server;

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  /** Starts the server on the seed as changed by edit, and signs its agent in. */
  private void signIn(Consumer<JsonObject> edit) throws Exception {
    server = ObvalinServer.start(edit);
    SignedInAgent.signIn(RuntimeEnvironment.getApplication(), server);
  }

  /**
   * Task 1002 of the seed, which is the task every test here opens and edits.
   */
  private static JsonObject task(JsonObject seed) {
    return TaskDetailsActivityTest.task(seed, 1002);
  }

  /** Task 1002, under way, with one custom field of this type. */
  private static void withField(JsonObject seed, String label, String type) {
    TaskDetailsActivityTest.underWayWith(seed, TaskDetailsActivityTest.field(label, type));
  }

  private static File file(String name, String content) throws Exception {
    // Files are written to the app's files dir, where both the gallery pick and ScansProvider find
    // them. Their plain-text content is compared byte for byte with what the bucket serves back.
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    Files.writeString(file.toPath(), content);
    return file;
  }

  /** What the bucket serves at this URL. */
  private static byte[] fetch(String url) throws Exception {
    // The URL is read directly over HTTP, so a match proves the stub bucket stored the uploaded
    // bytes under that exact key.
    try (InputStream in = new URL(url).openStream()) {
      return in.readAllBytes();
    }
  }

  private String s3() {
    // Every upload URL must start with this prefix: the server's root URL followed by the bucket
    // path.
    return server.url() + "obvalin/";
  }

  private JsonArray history() {
    return server.task(1002).getAsJsonArray("history");
  }

  private JsonObject fieldOf(String label) {
    // Reads the server's copy of task 1002, so field values are checked as the backend stored them
    // and not as the app holds them.
    for (JsonElement e : server.task(1002).getAsJsonObject("fields").getAsJsonArray("customFields")) {
      if (label.equals(e.getAsJsonObject().get("label").getAsString())) {
        return e.getAsJsonObject();
      }
    }
    // A missing label fails the test, with the label as the failure message.
    throw new AssertionError(label);
  }

  private JsonElement dataOf(String label) {
    return fieldOf(label).get("data");
  }

  private static TaskDetailsActivity details() {
    // The job id is passed as the String extra "1002".
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
        .putExtra("job_id", "1002");
    return Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
  }

  /** The details of task 1002, with an image picked from the gallery on the add-image button with this id. */
  private TaskDetailsActivity pickImage(int addButton, File image) {
    // The screen shows the added images with Picasso, whose provider Robolectric doesn't start.
    Robolectric.setupContentProvider(PicassoProvider.class);
    TaskDetailsActivity details = details();
    // The click waits until the task has loaded and the button is both present and shown.
    Ui.waitFor(() -> details.getTask() != null && details.findViewById(addButton) != null
        && details.findViewById(addButton).isShown());
    details.findViewById(addButton).performClick();
    // Item 1 is the second entry of the chooser dialog, and the ACTION_GET_CONTENT check below
    // confirms that it starts a gallery pick.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent gallery = shadowOf(details).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    // No gallery app runs, so the pick's result is delivered by hand with the file's Uri; the
    // screen then reads that file and uploads it.
    shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    return details;
  }

  @Test
  public void anImageAddedToATaskIsUploadedAndItsUrlAddedToTheTaskHistory() throws Exception {
    signIn(seed -> { });
    pickImage(R.id.rlAddImages, file("parcel.jpg", "a photo of the parcel"));
    // history() reads from the server, so this waits until the backend has recorded the image.
    Ui.waitFor(() -> history().toString().contains("image_added"));
    String url = null;
    // The description of the last image_added entry is the uploaded URL.
    for (JsonElement entry : history()) {
      if (entry.getAsJsonObject().get("type").getAsString().equals("image_added")) {
        url = entry.getAsJsonObject().get("description").getAsString();
      }
    }
    // The key is generated, so the picked name parcel.jpg is not kept; the key lies under
    // task_images/ and ends in -obvalintempimage.jpg.
    assertTrue(url, url.startsWith(s3() + "task_images/") && url.endsWith("-obvalintempimage.jpg"));
    assertArrayEquals("a photo of the parcel".getBytes(StandardCharsets.UTF_8), fetch(url));

    // Opened again, the image of the task's history can be removed.
    TaskDetailsActivity again = details();
    RecyclerView images = again.findViewById(R.id.rvImages);
    Ui.waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1
        && images.findViewHolderForAdapterPosition(0) != null);
    // The first image's delete control opens a confirmation dialog, and its positive button sends
    // the removal; success shows up as an image_deleted entry in the history.
    images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llDeleteImage).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> history().toString().contains("image_deleted"));
  }

  @Test
  public void aDocumentOfADocumentFieldIsUploadedAndItsUrlSetOnTheField() throws Exception {
    // The seed gives task 1002 a custom field of type Document labelled Invoice.
    signIn(seed -> withField(seed, "Invoice", "Document"));
    // Storage permissions are granted before the screen opens, so the click below goes straight to
    // the ACTION_GET_CONTENT picker.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    TaskDetailsActivity details = details();
    Ui.waitFor(() -> Ui.texts(details).contains("Invoice"));
    // The lookup is limited to the Invoice field's own row, so that row's rlAddImages is clicked
    // rather than the screen's task-image button with the same id.
    View field = ((LinearLayout) details.findViewById(R.id.llCustomFields)).getChildAt(1);
    field.findViewById(R.id.rlAddImages).performClick();
    Intent picker = shadowOf(details).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    shadowOf(details).receiveResult(picker, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(file("invoice.pdf", "%PDF invoice"))));
    // The field's data becomes a JSON array of URLs once the upload has been recorded.
    Ui.waitFor(() -> dataOf("Invoice").isJsonArray());
    String url = dataOf("Invoice").getAsJsonArray().get(0).getAsString();
    // Documents go under task_docs/ and keep their file name after a generated prefix and a dash,
    // unlike task images.
    assertTrue(url, url.startsWith(s3() + "task_docs/") && url.endsWith("-invoice.pdf"));
    assertArrayEquals("%PDF invoice".getBytes(StandardCharsets.UTF_8), fetch(url));
  }

  /** Another app's files: each under the display name "Scans/" + its file name. */
  public static class ScansProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Answers any query with one row whose display name is "Scans/" plus the Uri's last segment,
     * for example "Scans/receipt.pdf".
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
      cursor.addRow(new Object[] {"Scans/" + uri.getLastPathSegment()});
      return cursor;
    }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Serves the file of the same name from this app's files dir, opened read-only.
      return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
          ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public String getType(Uri uri) { return "application/pdf"; }
    /**
     * Only query, openFile and getType take part in the test; the write methods do nothing.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void aDocumentWhoseProviderNamesItWithAFolderIsUploadedUnderItsFileName() throws Exception {
    signIn(seed -> withField(seed, "Invoice", "Document"));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Robolectric.setupContentProvider(PicassoProvider.class);
    // Registered under the authority test.scans, which is the authority of the Uri handed back
    // below.
    Robolectric.setupContentProvider(ScansProvider.class, "test.scans");
    // This is the file the provider opens, and its content is the bytes expected in the bucket.
    file("receipt.pdf", "%PDF receipt");
    TaskDetailsActivity details = details();
    Ui.waitFor(() -> Ui.texts(details).contains("Invoice"));
    View field = ((LinearLayout) details.findViewById(R.id.llCustomFields)).getChildAt(1);
    field.findViewById(R.id.rlAddImages).performClick();
    Intent picker = shadowOf(details).getNextStartedActivity();
    shadowOf(details).receiveResult(picker, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://test.scans/receipt.pdf")));
    Ui.waitFor(() -> dataOf("Invoice").isJsonArray());
    String url = dataOf("Invoice").getAsJsonArray().get(0).getAsString();
    // The provider's display name is Scans/receipt.pdf, yet the key ends in -receipt.pdf, so the
    // folder part of the name is not kept in the key.
    assertTrue(url, url.startsWith(s3() + "task_docs/") && url.endsWith("-receipt.pdf"));
    assertArrayEquals("%PDF receipt".getBytes(StandardCharsets.UTF_8), fetch(url));
  }

  @Test
  public void anImageOfAnImageFieldIsUploadedAndItsUrlSetOnTheField() throws Exception {
    signIn(seed -> withField(seed, "Proof", "Image"));
    File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "proof.jpg");
    // A real JPEG is needed here because the uploaded bytes are decoded below; the text files used
    // by the other tests would not decode.
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    pickImage(R.id.addImageLL, photo);
    Ui.waitFor(() -> dataOf("Proof").isJsonArray());
    String url = dataOf("Proof").getAsJsonArray().get(0).getAsString();
    assertTrue(url, url.startsWith(s3() + "task_images/"));
    // The field stamps the time onto the picked photo before the upload.
    BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(fetch(url)));
    // The time stamp changes the pixels, so only the size is compared, 64x48, and not the bytes.
    assertEquals("64x48", uploaded.getWidth() + "x" + uploaded.getHeight());
  }

  @Test
  public void withImageEditingOnAFieldsImageIsCaptionedBeforeItIsUploaded() throws Exception {
    signIn(seed -> {
      withField(seed, "Proof", "Image");
      JsonObject edit = new JsonObject();
      // The optional field image_edit with hint "1" makes the app open EditImageActivity after the
      // pick and before the upload.
      edit.addProperty("key", "image_edit");
      edit.addProperty("hint", "1");
      task(seed).getAsJsonObject("fields").getAsJsonArray("optionalFields").add(edit);
    });
    File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "proof.jpg");
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    TaskDetailsActivity details = pickImage(R.id.addImageLL, photo);
    // The editor is the next activity the details screen starts, and it is built by hand from that
    // intent.
    Intent edit = shadowOf(details).getNextStartedActivity();
    EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
    ((EditText) editor.findViewById(R.id.etCaptions)).setText("Left at the door");
    editor.findViewById(R.id.fabSend).performClick();
    // The editor's result code and intent are passed back to the details screen by hand, because
    // Robolectric does not deliver results between activities that were built separately.
    shadowOf(details).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    Ui.waitFor(() -> dataOf("Proof").isJsonArray());
    String url = dataOf("Proof").getAsJsonArray().get(0).getAsString();
    assertTrue(url, url.startsWith(s3() + "task_images/"));
    // The captions array pairs the uploaded URL, as its label, with the typed text.
    assertEquals("[{\"label\":\"" + url + "\",\"text\":\"Left at the door\"}]",
        fieldOf("Proof").get("captions").toString());
  }

  @Test
  public void anAudioRecordedForAnAudioFieldIsUploadedAndItsUrlSetOnTheField() throws Exception {
    signIn(seed -> withField(seed, "Voice", "Audio"));
    // Recording and storage permissions are granted up front, so the touch below starts recording.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    TaskDetailsActivity details = details();
    Ui.waitFor(() -> Ui.texts(details).contains("Voice"));
    View mic = details.findViewById(R.id.recordBtn);
    // The device plays the control's start and finish sounds.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    // ACTION_DOWN at time 0 starts recording, and the matching ACTION_UP below carries an event
    // time of 2000 ms.
    mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    // The device's part: the microphone fills the file the view handed the recorder.
    Object recorder = ReflectionHelpers.getField(details.getTask().getFields().getCustomFields().get(1)
        .getListenerView(), "recorder");
    // This takes two reflection steps: first the listener view's recorder field, then that
    // object's MediaRecorder, whose shadow reports the output path the app set.
    MediaRecorder media = ReflectionHelpers.getField(recorder, "recorder");
    Files.writeString(new File(shadowOf(media).getOutputPath()).toPath(), "a voice note");
    // Held past the shortest recording the control takes, by the wall clock (the looper can't idle while
    // the mic glows).
    Thread.sleep(1600);
    mic.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
    Ui.waitFor(() -> dataOf("Voice").isJsonArray());
    String url = dataOf("Voice").getAsJsonArray().get(0).getAsString();
    // Audio lands under task_images/ as well, not in a folder of its own.
    assertTrue(url, url.startsWith(s3() + "task_images/"));
    assertArrayEquals("a voice note".getBytes(StandardCharsets.UTF_8), fetch(url));
    // The field keeps the path the server answers.
    Ui.waitFor(() -> url.equals(details.getTask().getFields().getCustomFields().get(1).getDataString()));
  }

  @Test
  public void aCustomFieldImageKeptOfflineIsUploadedWhenTheTaskSyncs() throws Exception {
    signIn(seed -> withField(seed, "Proof", "Image"));
    // A bare activity serves as the Context for the Realm and REST calls; no task screen is opened
    // in this test.
    Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    CommonParams params = new CommonParams.Builder()
        .add("access_token", Dependencies.getAccessToken(screen)).add("job_id", 1002).build();
    // The task is fetched over the app's own REST client, so the copy stored in Realm matches what
    // the server holds.
    CommonResponse answer = RestClient.getApiInterface(screen).viewTaskViaId(params.getParams()).execute().body();
    Task task = ((Task[]) answer.parseData(Task[].class))[0];
    RealmOperations.updateTask(screen, task);
    // Queues a pending action with value 6 for job 1002. It then queues a pending image record for
    // the Proof field that points to a local file, which the sync is expected to upload from that
    // path.
    RealmOperations.insertPendingAction(screen, "1002", 6, "");
    RealmOperations.addCustomFieldImage(screen, task.getFields().getCustomFields().get(1),
        "custom_field_image_added", "1002", file("proof.jpg", "signed proof").getPath(), "", "");

    // syncPendingData is called directly, with no task screen open.
    RealmOperations.syncPendingData(screen, false, "");
    Ui.waitFor(() -> dataOf("Proof").isJsonArray());
    String url = dataOf("Proof").getAsJsonArray().get(0).getAsString();
    assertTrue(url, url.startsWith(s3() + "task_images/"));
    assertArrayEquals("signed proof".getBytes(StandardCharsets.UTF_8), fetch(url));
    // The synced record is dropped from the offline store.
    Ui.waitFor(() -> RealmOperations.getRealm(screen).where(RealmCustomFields.class).findAll().isEmpty());
  }

  @Test
  public void anUploadTheBucketRefusesShowsTheErrorAndAddsNothing() throws Exception {
    // The agent holds a key the bucket doesn't know.
    signIn(seed -> {
      // The first seeded agent gets an aws object in its settings holding keys that the bucket
      // does not accept.
      JsonObject keys = new JsonObject();
      keys.addProperty("accessKey", "AKIAREVOKED");
      keys.addProperty("secretKey", "revoked");
      seed.getAsJsonArray("agents").get(0).getAsJsonObject().getAsJsonObject("settings").add("aws", keys);
    });
    TaskDetailsActivity details = pickImage(R.id.rlAddImages, file("parcel.jpg", "a photo of the parcel"));
    // The refused upload shows the slow_internet text on screen, and the history check then
    // confirms that nothing was recorded.
    Ui.waitFor(() -> Ui.texts(details).contains(details.getString(R.string.slow_internet)));
    assertFalse(history().toString().contains("image_added"));
  }
}
