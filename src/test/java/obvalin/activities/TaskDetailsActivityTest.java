/*
 * Robolectric tests of the task details screen and the screens it opens (related tasks, scanner,
 * checklist, table rows). Each runs against a stub server whose seed a test may change before the
 * agent signs in. signIn resets the process, starts the server on the edited seed, signs in
 * through the login screen and keeps the started home intent in the static home field for tests
 * that build HomeActivity. open builds TaskDetailsActivity as the task list would and waits for a
 * new view_task_via_id fetch; where a child screen returns a result, the test feeds it back with
 * receiveResult. Asserts mostly read the server's copy of a task through statusOf and dataOf, so
 * they check what the app sent, and several static helpers are shared with other test classes.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.Consumer;

import obvalin.SignedInAgent;
import obvalin.agent.sdk.R;
import obvalin.model.TaskHistory;
import obvalin.services.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ObvalinServer;
import stubserver.Ui;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsActivityTest {

  private ObvalinServer server;

  @After
  public void stopServer() {
    // A test that fails before signIn leaves server null, so there is nothing to stop.
    if (server != null) {
      // Answers still on their way reach the app before the server goes.
      SystemClock.sleep(300);
      // Runs the main-thread callbacks those answers posted before Ui.settle and the stop.
      shadowOf(Looper.getMainLooper()).idle();
      Ui.settle();
      server.stop();
    }
  }

  /** The screen the last sign-in opened. */
  static Intent home;

  /** Starts the server on the seed as changed by edit, and signs the seed's agent in. */
  static ObvalinServer signIn(Consumer<JsonObject> edit) throws Exception {
    Ui.freshProcess();
    ObvalinServer server = ObvalinServer.start(edit);
    Ui.pointObvalinAt(RuntimeEnvironment.getApplication(), server);
    home = SignedInAgent.throughLoginScreen("agent@obvalin.test");
    return server;
  }

  /** Waits for the app to start a screen of this class (passing over others) and gives its intent. */
  static Intent started(Class<?> screen) {
    var app = shadowOf(RuntimeEnvironment.getApplication());
    Ui.waitFor(() -> {
      // Inside the wait, queued intents with no component or of another class are dropped one by
      // one; the wait ends when the head of the queue is the wanted screen, which is then taken.
      while (app.peekNextStartedActivity() != null && (app.peekNextStartedActivity().getComponent() == null
          || !app.peekNextStartedActivity().getComponent().getClassName().equals(screen.getName()))) {
        app.getNextStartedActivity();
      }
      return app.peekNextStartedActivity() != null;
    });
    return app.getNextStartedActivity();
  }

  public static JsonObject task(JsonObject seed, long jobId) {
    // Linear search by jobNumber; an absent id fails the test with an AssertionError carrying the
    // id.
    for (var e : seed.getAsJsonArray("tasks")) {
      if (e.getAsJsonObject().get("jobNumber").getAsLong() == jobId) {
        return e.getAsJsonObject();
      }
    }
    throw new AssertionError(jobId);
  }

  /** The details of a task, opened as the task list opens them. */
  private TaskDetailsActivity open(String jobId) {
    // Counting fetches before the screen is built lets the wait below tell a new fetch from
    // earlier ones, e.g. when a test opens the same task twice.
    long fetched = server.requests().stream().filter(r -> r.path.equals("/view_task_via_id")).count();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
        .putExtra("is_task_in_progress", false).putExtra("is_filter_available", false)
        .putExtra("isFromHistory", false).putExtra("job_id", jobId);
    TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
    // The server's copy replaces a stored one, with the rows built anew.
    Ui.waitFor(() -> server.requests().stream().filter(r -> r.path.equals("/view_task_via_id")).count() > fetched);
    Ui.settle();
    // Returns only once the screen holds a task.
    Ui.waitFor(() -> details.getTask() != null);
    return details;
  }

  private static String text(int id) {
    // Resolves a string resource, so asserts follow the app's own wording.
    return RuntimeEnvironment.getApplication().getString(id);
  }

  private String statusOf(long jobId) {
    // Reads the server's stored statusValue, so it reflects what the app sent, not what it shows.
    return server.task(jobId).get("statusValue").getAsString();
  }

  @Test
  public void theAgentAcceptsThenStartsATaskAndAddsANote() throws Exception {
    // An empty edit runs the seed as it is.
    server = signIn(seed -> { });
    TaskDetailsActivity details = open("1002");
    Ui.waitFor(() -> Ui.texts(details).contains("Cafe Linden"));
    assertEquals("4 Linden Ave", ((TextView) details.findViewById(R.id.tvAddress)).getText().toString());
    assertTrue(Ui.texts(details).contains(text(R.string.accept_text)));
    assertTrue(Ui.texts(details).contains(text(R.string.decline_text)));

    details.findViewById(R.id.btnPositive).performClick();
    // Once accepted, the app offers to navigate to the task; the agent declines.
    Dialog prompt = dialogWith(R.id.tvMessage);
    assertEquals(text(R.string.navigate_to_task_location),
        ((TextView) prompt.findViewById(R.id.tvMessage)).getText().toString());
    prompt.findViewById(R.id.btnNegative).performClick();
    Ui.waitFor(() -> Ui.texts(details).contains(text(R.string.start_text)));
    // Accepting is stored as status "3" and starting as "4", per these asserts.
    assertEquals("3", statusOf(1002));
    details.findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> statusOf(1002).equals("4"));

    // Add note appends an editable row at the end of llNotes; its save button then sends the typed
    // text.
    details.findViewById(R.id.rlAddNote).performClick();
    LinearLayout notes = details.findViewById(R.id.llNotes);
    ((EditText) notes.getChildAt(notes.getChildCount() - 1).findViewById(R.id.etCustomFieldValue))
        .setText("Left at the back door");
    notes.getChildAt(notes.getChildCount() - 1).findViewById(R.id.rlSaveDelete).performClick();
    Ui.waitFor(() -> server.task(1002).getAsJsonArray("history").toString()
        .contains("Left at the back door"));

    // Opened again, the note shows its text, and it can be removed.
    TaskDetailsActivity again = open("1002");
    LinearLayout saved = again.findViewById(R.id.llNotes);
    // Reopened, the list holds just the saved note, with its text in the field.
    Ui.waitFor(() -> saved.getChildCount() == 1 && ((EditText) saved.getChildAt(0)
        .findViewById(R.id.etCustomFieldValue)).getText().toString().equals("Left at the back door"));
    // The same button on a saved note removes it, which the server's history records as
    // text_deleted.
    saved.getChildAt(0).findViewById(R.id.rlSaveDelete).performClick();
    Ui.waitFor(() -> server.task(1002).getAsJsonArray("history").toString().contains("text_deleted"));
  }

  @Test
  public void theRelatedTasksOpenFromTheDetailsAndThePickedOneIsShown() throws Exception {
    server = signIn(seed -> { });
    // The home screen keeps the day's tasks, from which the details find the related ones.
    HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    RecyclerView tasks = homeScreen.findViewById(R.id.recyclerview);
    // The three seeded tasks must be listed before the details can find related ones.
    Ui.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 3);
    // Bo Berg's parcel has no label, so no other task relates to it.
    assertEquals(View.GONE, open("1003").findViewById(R.id.tvMoreTask).getVisibility());
    TaskDetailsActivity details = open("1002");
    Ui.waitFor(() -> details.findViewById(R.id.tvMoreTask).isShown());
    details.findViewById(R.id.tvMoreTask).performClick();
    Intent request = started(RelatedTaskActivity.class);
    RelatedTaskActivity related = Robolectric.buildActivity(RelatedTaskActivity.class, request).setup().get();
    RecyclerView list = related.findViewById(R.id.recyclerview);
    Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    // A RecyclerView that isn't attached lays out no children; measuring and laying it out by hand
    // creates the item views the loop clicks.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 3000);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    for (int i = 0; i < list.getChildCount(); i++) {
      // Clicks the row whose address contains Collect vegetables; the result then names job 1001.
      if (((TextView) list.getChildAt(i).findViewById(R.id.tvAddress)).getText().toString().contains("Collect vegetables")) {
        list.getChildAt(i).findViewById(R.id.rlTask).performClick();
      }
    }
    assertEquals("1001", shadowOf(related).getResultIntent().getStringExtra("job_id"));
    // Feeds the related screen's result back to the details, which then show task 1001's Green
    // Grocer.
    shadowOf(details).receiveResult(request, Activity.RESULT_OK, shadowOf(related).getResultIntent());
    Ui.waitFor(() -> Ui.texts(details).contains("Green Grocer"));
  }

  @Test
  public void aTaskThatAsksForTheCustomersOtpIsOnlyCompletedWithTheRightOne() throws Exception {
    server = signIn(seed -> {
      // The first agent's settings turn the OTP check on with otpStatus 6, and task 1003 starts
      // under way as "4".
      JsonObject settings = seed.getAsJsonArray("agents").get(0).getAsJsonObject().getAsJsonObject("settings");
      settings.addProperty("otpFlag", 1);
      settings.addProperty("otpStatus", 6);
      task(seed, 1003).addProperty("statusValue", "4");
    });
    TaskDetailsActivity details = open("1003");
    Ui.waitFor(() -> Ui.texts(details).contains(text(R.string.complete_text)));
    details.findViewById(R.id.btnPositive).performClick();
    Dialog otp = dialogWith(R.id.etOTP1);
    // 1234 is refused: an error shows and the status stays "4"; 4321 completes the task as "6" and
    // closes the dialog.
    enter(otp, "1234");
    Ui.waitFor(() -> otp.findViewById(R.id.otp_dialog_tv_error).isShown());
    assertEquals("4", statusOf(1003));

    enter(otp, "4321");
    Ui.waitFor(() -> statusOf(1003).equals("6"));
    assertFalse(otp.isShowing());
  }

  /** The dialog on screen that holds the view with this id. */
  static Dialog dialogWith(int id) {
    // Waits for the latest dialog to be showing and to hold the id, so an older or closed dialog
    // isn't returned.
    Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(id) != null);
    return ShadowDialog.getLatestDialog();
  }

  private static void enter(Dialog otp, String code) {
    int[] ids = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
    // The code needs at least four characters, one per box, typed before submit.
    for (int i = 0; i < 4; i++) {
      ((EditText) otp.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }
    otp.findViewById(R.id.btnSubmit).performClick();
  }

  @Test
  public void aStatusTheServerRefusesLeavesTheTaskAsItWas() throws Exception {
    // Only the task's otpRequired flag is set here, not the agent's OTP settings.
    server = signIn(seed -> task(seed, 1003).addProperty("otpRequired", 1));
    TaskDetailsActivity details = open("1003");
    // The first tap starts the task ("4"); the second below tries to complete it.
    details.findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> statusOf(1003).equals("4") && Ui.texts(details).contains(text(R.string.complete_text)));
    // Without the fleet's OTP check the app sends the completion, which the server refuses.
    details.findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> Ui.texts(details).contains("Verify the customer's OTP first."));
    assertEquals("4", statusOf(1003));
    // The button stays enabled after the refusal, so the agent can try again.
    assertTrue(details.findViewById(R.id.btnPositive).isEnabled());
  }

  @Test
  public void aTaskStartedOfflineIsSyncedWhenTheHomeScreenOpensOnline() throws Exception {
    // The fleet keeps tasks for offline work (its caching flag).
    server = signIn(seed -> seed.getAsJsonArray("agents").get(0).getAsJsonObject()
        .getAsJsonObject("settings").addProperty("count", "1"));
    TaskDetailsActivity details = open("1003");
    var network = shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE));
    // The online NetworkInfo is kept so the test can restore it; clearing the active network puts
    // the app offline.
    NetworkInfo online = ((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    network.setActiveNetworkInfo(null);
    var prefs = details.getSharedPreferences("obvalin_agent_prefs", Context.MODE_PRIVATE);
    prefs.edit().putString("obvalin_app_manual_mode", "http://127.0.0.1:9/").commit();
    details.findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> Ui.texts(details).contains(text(R.string.complete_text)));
    // Offline, the start shows on screen but the server still holds status "1".
    assertEquals("1", statusOf(1003));

    network.setActiveNetworkInfo(online);
    Ui.pointObvalinAt(details, server);
    // Building HomeActivity with the stored home intent, online again, brings the server's status
    // to "4".
    Robolectric.buildActivity(HomeActivity.class, home).setup();
    Ui.waitFor(() -> statusOf(1003).equals("4"));
  }

  @Test
  public void aNoteAddedAndRemovedOfflineIsNotSyncedLater() throws Exception {
    server = signIn(seed -> {
      seed.getAsJsonArray("agents").get(0).getAsJsonObject().getAsJsonObject("settings").addProperty("count", "1");
      task(seed, 1002).addProperty("statusValue", "4");
    });
    TaskDetailsActivity details = open("1002");
    var network = shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE));
    NetworkInfo online = ((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    network.setActiveNetworkInfo(null);
    details.findViewById(R.id.rlAddNote).performClick();
    LinearLayout notes = details.findViewById(R.id.llNotes);
    View note = notes.getChildAt(notes.getChildCount() - 1);
    ((EditText) note.findViewById(R.id.etCustomFieldValue)).setText("Gate code 12");
    // Saved while offline, then removed.
    note.findViewById(R.id.rlSaveDelete).performClick();
    // Tapping the same button again removes the note just saved; both taps happen offline.
    note.findViewById(R.id.rlSaveDelete).performClick();

    // Back online, the home screen syncs what was kept for the task.
    network.setActiveNetworkInfo(online);
    Robolectric.buildActivity(HomeActivity.class, home).setup();
    // The sync request arrives, but the note added and removed offline leaves no text_added in the
    // history.
    Ui.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/update_offline_data")));
    Ui.settle();
    assertFalse(String.valueOf(server.task(1002).get("history")).contains("text_added"));
  }

  @Test
  public void aFinishedTaskOpensInItsDetailsWhichExportItsPdf() throws Exception {
    // Task 1004 gets taxiStatus "1", and storage permissions are granted before the details open.
    server = signIn(seed -> task(seed, 1004).addProperty("taxiStatus", "1"));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    TaskDetailsActivity details = open("1004");
    Ui.waitFor(() -> details.findViewById(R.id.tvExportTask).isShown());
    details.findViewById(R.id.tvExportTask).performClick();
    Ui.waitFor(() -> shadowOf(details).peekNextStartedService() != null);
    Intent download = shadowOf(details).getNextStartedService();
    assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
    // The export starts DownloadService; toUri(0) flattens the intent with its extras into one
    // string, which must name job-1004.pdf.
    assertTrue(download.toUri(0).contains("job-1004.pdf"));
  }

  @Test
  public void aRequiredFieldLeftEmptyHoldsTheCompletionUntilItIsFilledIn() throws Exception {
    // A Text field with required switched on; underWayWith puts the task under way and appends it.
    JsonObject receipt = field("Receipt", "Text");
    receipt.addProperty("required", "1");
    server = signIn(seed -> underWayWith(seed, receipt));
    TaskDetailsActivity details = open("1002");
    Ui.waitFor(() -> Ui.texts(details).contains(text(R.string.complete_text)));
    details.findViewById(R.id.btnPositive).performClick();
    Dialog missing = dialogWith(R.id.llMandatoryList);
    LinearLayout listed = missing.findViewById(R.id.llMandatoryList);
    // The first missing field is child 1 of llMandatoryList, its label prefixed with a dash.
    assertEquals("- Receipt", ((TextView) ((LinearLayout) listed.getChildAt(1)).getChildAt(0)).getText().toString());
    // Dismissing the dialog leaves the task at "4".
    missing.findViewById(R.id.btnAction).performClick();
    assertEquals("4", statusOf(1002));

    LinearLayout fields = details.findViewById(R.id.llCustomFields);
    // The appended field is the last row of llCustomFields.
    View row = fields.getChildAt(fields.getChildCount() - 1);
    assertTrue(row.findViewById(R.id.tvRequired).isShown());
    row.findViewById(R.id.rlEdit).performClick();
    ((EditText) row.findViewById(R.id.etCustomFieldValue)).setText("R-77");
    // Edit, type, then save sends the value to the server.
    row.findViewById(R.id.llEditSave).performClick();
    // Once the app has the server's answer, the row no longer asks for a value.
    Ui.waitFor(() -> !row.findViewById(R.id.tvRequired).isShown());
    SystemClock.sleep(1000); // the app refuses a tap within 900 ms of the last
    details.findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> statusOf(1002).equals("6"));
  }

  @Test
  public void aTaskUnderWayFailsWithTheReasonPickedFromTheFleets() throws Exception {
    server = signIn(seed -> task(seed, 1002).addProperty("statusValue", "4"));
    TaskDetailsActivity details = open("1002");
    Ui.waitFor(() -> details.findViewById(R.id.btnNegativeAction).isShown());
    details.findViewById(R.id.btnNegativeAction).performClick();
    Dialog reasons = dialogWith(R.id.dialog_radio_buttons_rv_list);
    RecyclerView list = reasons.findViewById(R.id.dialog_radio_buttons_rv_list);
    // Laid out by hand so the reasons list has children; child 1 is the reason the history later
    // records as Wrong address.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    list.getChildAt(1).performClick();
    reasons.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();
    // Failing with a reason is stored as status "8", with the reason in the history.
    Ui.waitFor(() -> statusOf(1002).equals("8"));
    assertTrue(server.task(1002).get("history").toString().contains("\"reason\":\"Wrong address\""));
  }

  /** Task 1002 of the seed, under way (fields are filled in then), with this custom field. */
  public static void underWayWith(JsonObject seed, JsonObject field) {
    // Sets status "4" and appends the field after the task's existing custom fields; the tests
    // that wait for two rows show it lands as child 1.
    task(seed, 1002).addProperty("statusValue", "4");
    task(seed, 1002).getAsJsonObject("fields").getAsJsonArray("customFields").add(field);
  }

  public static JsonObject field(String label, String type) {
    // Defaults: shown on the app side, not required, empty data; tests override required or data
    // afterwards.
    JsonObject field = new JsonObject();
    field.addProperty("label", label);
    field.addProperty("dataType", type);
    field.addProperty("appSide", "1");
    field.addProperty("required", "0");
    field.addProperty("data", "");
    return field;
  }

  private static JsonArray dropDownItems(String... values) {
    JsonArray items = new JsonArray();
    for (String value : values) {
      JsonObject item = new JsonObject();
      // Ids count from 1 in order, e.g. Good is 1 and Damaged is 2.
      item.addProperty("id", items.size() + 1);
      item.addProperty("value", value);
      items.add(item);
    }
    return items;
  }

  @Test
  public void everyKindOfCustomFieldShowsAndTypedAndChosenValuesReachTheServer() throws Exception {
    // Twelve types, each added as a field labelled F plus the type without dashes, e.g.
    // FConditionalDropdown.
    String[] types = {"Text", "Number", "Date", "Dropdown", "Checkbox", "Checklist", "Image",
        "Document", "Audio", "BarcodeVerification", "Table", "Conditional-Dropdown"};
    server = signIn(seed -> {
      // Fields are filled in while the task is under way.
      task(seed, 1002).addProperty("statusValue", "4");
      JsonArray fields = task(seed, 1002).getAsJsonObject("fields").getAsJsonArray("customFields");
      for (String type : types) {
        fields.add(field("F" + type.replace("-", ""), type));
      }
      // Index 4 of customFields is the Dropdown field, types[3], since the seed task already has
      // one field ahead of the added ones.
      fields.get(4).getAsJsonObject().add("dropDownItems", dropDownItems("Good", "Damaged"));
    });
    TaskDetailsActivity details = open("1002");
    Ui.waitFor(() -> Ui.texts(details).contains("FText"));
    String screen = Ui.texts(details);
    for (String type : types) {
      assertTrue(type, screen.contains("F" + type.replace("-", "")));
    }
    LinearLayout fields = details.findViewById(R.id.llCustomFields);

    // Rows keep the same offset: child 2 is FNumber, 3 FDate, 4 FDropdown and 5 FCheckbox.
    fields.getChildAt(2).findViewById(R.id.rlEdit).performClick();
    ((EditText) fields.getChildAt(2).findViewById(R.id.etCustomFieldValue)).setText("42");
    fields.getChildAt(2).findViewById(R.id.llEditSave).performClick();
    ((Spinner) fields.getChildAt(4).findViewById(R.id.spnCustomFieldValues)).setSelection(2);
    fields.getChildAt(5).findViewById(R.id.rlCheckbox).performClick();
    fields.getChildAt(3).findViewById(R.id.rootCustomFieldCalendar).performClick();
    DatePickerDialog picker = (DatePickerDialog) dialogWith(android.R.id.button1);
    // DatePicker months are zero-based, so 11 is the twelfth month; the regex below accepts any
    // separator between year, month and day.
    picker.updateDate(2026, 11, 24);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // All four values are read back from the server's copy; the date is only checked to be
    // non-empty here.
    Ui.waitFor(() -> "42".equals(dataOf(1002, "FNumber")) && "Damaged".equals(dataOf(1002, "FDropdown"))
        && "true".equals(dataOf(1002, "FCheckbox")) && !dataOf(1002, "FDate").isEmpty());
    assertTrue(dataOf(1002, "FDate"), dataOf(1002, "FDate").matches(".*2026.12.24.*"));
  }

  @Test
  public void aConditionalChoiceReachesTheServerAndShowsOnlyTheFieldsOfThatChoice() throws Exception {
    server = signIn(seed -> {
      JsonObject conditional = field("Condition", "Conditional-Dropdown");
      conditional.add("dropDownItems", dropDownItems("Good", "Damaged"));
      JsonArray children = new JsonArray();
      for (String[] choice : new String[][] {{"Good", "Received by"}, {"Damaged", "Damage seen"}}) {
        JsonObject child = new JsonObject();
        child.addProperty("name", choice[0]);
        child.add("customFields", new JsonArray());
        child.getAsJsonArray("customFields").add(field(choice[1], "Text"));
        children.add(child);
      }
      conditional.add("child_items", children);
      underWayWith(seed, conditional);
    });
    TaskDetailsActivity details = open("1002");
    LinearLayout fields = details.findViewById(R.id.llCustomFields);
    // Two rows: the seed's field and the conditional one; neither choice's child field shows
    // before a choice.
    Ui.waitFor(() -> fields.getChildCount() == 2);
    assertFalse(Ui.texts(details).contains("Damage seen") || Ui.texts(details).contains("Received by"));
    // Opens the dropdown row; spinner positions 2 and 1 then pick Damaged and Good.
    fields.getChildAt(1).findViewById(R.id.rlDropDownParent).performClick();
    Spinner choices = fields.getChildAt(1).findViewById(R.id.spnCustomFieldValues);
    choices.setSelection(2);
    // Each choice stores its name and shows that choice's child fields only.
    Ui.waitFor(() -> "Damaged".equals(dataOf(1002, "Condition")) && Ui.texts(details).contains("Damage seen"));
    assertFalse(Ui.texts(details).contains("Received by"));
    choices.setSelection(1);
    Ui.waitFor(() -> "Good".equals(dataOf(1002, "Condition")) && Ui.texts(details).contains("Received by"));
    assertFalse(Ui.texts(details).contains("Damage seen"));
  }

  @Test
  public void aConditionalCheckboxWithFieldsOnlyForTickedShowsThemOnceTicked() throws Exception {
    server = signIn(seed -> {
      JsonObject sealed = field("Sealed", "Conditional-Checkbox");
      JsonObject ticked = new JsonObject();
      // The only child item is named "true", so Seal number shows only while the box is ticked.
      ticked.addProperty("name", "true");
      ticked.add("customFields", new JsonArray());
      ticked.getAsJsonArray("customFields").add(field("Seal number", "Text"));
      sealed.add("child_items", new JsonArray());
      sealed.getAsJsonArray("child_items").add(ticked);
      underWayWith(seed, sealed);
    });
    TaskDetailsActivity details = open("1002");
    LinearLayout fields = details.findViewById(R.id.llCustomFields);
    Ui.waitFor(() -> fields.getChildCount() == 2);
    assertFalse(Ui.texts(details).contains("Seal number"));
    // Each tap on the parent flips the stored value between "true" and "false".
    fields.getChildAt(1).findViewById(R.id.rlConditionalCheckboxParent).performClick();
    Ui.waitFor(() -> "true".equals(dataOf(1002, "Sealed")) && Ui.texts(details).contains("Seal number"));
    fields.getChildAt(1).findViewById(R.id.rlConditionalCheckboxParent).performClick();
    Ui.waitFor(() -> "false".equals(dataOf(1002, "Sealed")) && !Ui.texts(details).contains("Seal number"));
  }

  @Test
  public void aScannedCodeVerifiesItsListedBarcodeAndAnUnlistedOneIsRefused() throws Exception {
    server = signIn(seed -> {
      JsonObject parcels = field("Parcels", "BarcodeVerification");
      // data is a JSON string listing barcodes, each with a verified flag.
      parcels.addProperty("data", "[{\"barcode\":\"PKG-1\",\"verified\":0},{\"barcode\":\"PKG-2\",\"verified\":0}]");
      underWayWith(seed, parcels);
    });
    TaskDetailsActivity details = open("1002");
    LinearLayout fields = details.findViewById(R.id.llCustomFields);
    Ui.waitFor(() -> fields.getChildCount() == 2);
    // An unlisted code shows could_not_read_barcode and sends no update_custom_fields request.
    scan(details, fields.getChildAt(1).findViewById(R.id.scanBarCodeIV), "PKG-9");
    Ui.waitFor(() -> Ui.texts(details).contains(text(R.string.could_not_read_barcode)));
    assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/update_custom_fields")));

    // Lower-case pkg-2 still verifies PKG-2, so matching ignores case; PKG-1 stays unverified.
    scan(details, fields.getChildAt(1).findViewById(R.id.scanBarCodeIV), "pkg-2");
    Ui.waitFor(() -> dataOf(1002, "Parcels").contains("{\"barcode\":\"PKG-2\",\"verified\":1"));
    assertTrue(dataOf(1002, "Parcels").contains("{\"barcode\":\"PKG-1\",\"verified\":0"));
  }

  @Test
  public void aCodeScannedForABarcodeFieldIsSavedAsItsValue() throws Exception {
    server = signIn(seed -> {
      underWayWith(seed, field("Seal", "Barcode"));
    });
    TaskDetailsActivity details = open("1002");
    LinearLayout fields = details.findViewById(R.id.llCustomFields);
    Ui.waitFor(() -> fields.getChildCount() == 2);
    fields.getChildAt(1).findViewById(R.id.rlEdit).performClick();
    // For a plain Barcode field, the edit opens a dialog whose positive button starts the scanner;
    // the typed code becomes the field's data.
    scan(details, dialogWith(R.id.btnPositive).findViewById(R.id.btnPositive), "SEAL-0042");
    Ui.waitFor(() -> "SEAL-0042".equals(dataOf(1002, "Seal")));
  }

  /** Types a code in the scanner that this view starts, as the agent does when the camera can't read it. */
  private static void scan(TaskDetailsActivity details, View button, String code) {
    // Advances the main looper's clock by a second before the tap, past the 900 ms the app needs
    // between taps.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    button.performClick();
    Intent request = started(CustomScannerActivity.class);
    CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class, request).setup().get();
    ((EditText) scanner.findViewById(R.id.etBarcode)).setText(code);
    scanner.findViewById(R.id.btnDone).performClick();
    // Passes the scanner's own result code and intent back, as on finishing for a result.
    shadowOf(details).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
  }

  @Test
  public void aChecklistFieldOpensItsListAndATickedItemReachesTheServer() throws Exception {
    server = signIn(seed -> {
      JsonObject checklist = field("Kit", "Checklist");
      checklist.addProperty("required", "1");
      checklist.addProperty("data", "[{\"id\":\"1\",\"value\":\"Helmet\",\"check\":\"false\"},"
          + "{\"id\":\"2\",\"value\":\"Gloves\",\"check\":\"false\"}]");
      underWayWith(seed, checklist);
    });
    TaskDetailsActivity details = open("1002");
    LinearLayout fields = details.findViewById(R.id.llCustomFields);
    Ui.waitFor(() -> fields.getChildCount() == 2);
    fields.getChildAt(1).findViewById(R.id.rlCheckList).performClick();
    // The request is kept so the checklist's result can be routed back to the details.
    Intent request = started(CheckListActivity.class);
    CheckListActivity checklist = Robolectric.buildActivity(CheckListActivity.class, request).setup().get();
    RecyclerView items = checklist.findViewById(R.id.rvCheckList);
    items.measure(0, 0);
    items.layout(0, 0, 1000, 1000);
    // Laid out by hand for item views; child 1 is Gloves, whose tap saves check "true".
    TextView gloves = items.getChildAt(1).findViewById(R.id.cbCheckListItem);
    assertEquals("Gloves", gloves.getText().toString());
    gloves.performClick();
    // The item is enabled again once the app has the server's answer.
    Ui.waitFor(() -> gloves.isEnabled() && dataOf(1002, "Kit").contains("\"value\":\"Gloves\",\"check\":\"true\""));
    assertTrue(dataOf(1002, "Kit").contains("\"value\":\"Helmet\",\"check\":\"false\""));
    // Back on the details, the required field's row has its ticked item and no longer asks for one.
    View required = fields.getChildAt(1).findViewById(R.id.tvRequired);
    // The required marker still shows until the checklist returns its result.
    assertTrue(required.isShown());
    checklist.onBackPressed();
    shadowOf(details).receiveResult(request, shadowOf(checklist).getResultCode(), shadowOf(checklist).getResultIntent());
    // After the result, the row holds the ticked item and hides the marker.
    assertFalse(required.isShown());
  }

  @Test
  public void aChecklistTickKeptOfflineAfterAFailedSaveStillCountsTheNextSave() throws Exception {
    server = signIn(seed -> {
      // The fleet keeps tasks for offline work (its caching flag).
      seed.getAsJsonArray("agents").get(0).getAsJsonObject().getAsJsonObject("settings").addProperty("count", "1");
      JsonObject checklist = field("Kit", "Checklist");
      checklist.addProperty("data", "[{\"id\":\"1\",\"value\":\"Helmet\",\"check\":\"false\"},"
          + "{\"id\":\"2\",\"value\":\"Gloves\",\"check\":\"false\"}]");
      underWayWith(seed, checklist);
    });
    TaskDetailsActivity details = open("1002");
    LinearLayout fields = details.findViewById(R.id.llCustomFields);
    Ui.waitFor(() -> fields.getChildCount() == 2);
    fields.getChildAt(1).findViewById(R.id.rlCheckList).performClick();
    // The checklist is built from the intent the row tap queued.
    CheckListActivity checklist = Robolectric.buildActivity(CheckListActivity.class, started(CheckListActivity.class)).setup().get();
    RecyclerView items = checklist.findViewById(R.id.rvCheckList);
    items.measure(0, 0);
    items.layout(0, 0, 1000, 1000);
    TextView helmet = items.getChildAt(0).findViewById(R.id.cbCheckListItem);
    TextView gloves = items.getChildAt(1).findViewById(R.id.cbCheckListItem);
    // The server can't be reached, and the connection is gone by the time the save fails: the
    // tick is kept on the phone.
    var network = shadowOf((ConnectivityManager) checklist.getSystemService(Context.CONNECTIVITY_SERVICE));
    NetworkInfo online = ((ConnectivityManager) checklist.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    checklist.getSharedPreferences("obvalin_agent_prefs", Context.MODE_PRIVATE).edit()
        .putString("obvalin_app_manual_mode", "http://127.0.0.1:9/").commit();
    helmet.performClick();
    network.setActiveNetworkInfo(null);
    // The helmet item is enabled again once the failed save is over.
    Ui.waitFor(helmet::isEnabled);
    // Back online, the next tick is on its way to the server, and leaving waits for it.
    network.setActiveNetworkInfo(online);
    Ui.pointObvalinAt(checklist, server);
    gloves.performClick();
    checklist.onBackPressed();
    // Leaving doesn't finish the screen while the gloves save is under way.
    assertFalse(checklist.isFinishing());
    // The wait for enabled also covers the server's answer recording Gloves as checked.
    Ui.waitFor(() -> gloves.isEnabled() && dataOf(1002, "Kit").contains("\"value\":\"Gloves\",\"check\":\"true\""));
  }

  @Test
  public void aDeletedImageLeavesTheListAndTheNextOneDeletesItself() throws Exception {
    server = signIn(seed -> {
      task(seed, 1002).add("history", new JsonArray());
      for (String name : new String[] {"front", "back"}) {
        JsonObject image = new JsonObject();
        image.addProperty("type", "image_added");
        image.addProperty("description", "http://127.0.0.1:9/" + name + ".jpg");
        image.addProperty("id", name);
        image.addProperty("latitude", "52.5163");
        image.addProperty("longitude", "13.3777");
        task(seed, 1002).getAsJsonArray("history").add(image);
      }
    });
    // The thumbnails go through Picasso, whose provider Robolectric doesn't start.
    Robolectric.setupContentProvider(PicassoProvider.class);
    TaskDetailsActivity details = open("1002");
    RecyclerView images = details.findViewById(R.id.rvImages);
    Ui.waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 2);
    // The agent looks at the second image and comes back to the first.
    images.scrollToPosition(1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    images.scrollToPosition(0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // After scrolling back, child 0 is the front image.
    View front = images.getChildAt(0);
    front.findViewById(R.id.llDeleteImage).performClick();
    dialogWith(R.id.btnPositive).findViewById(R.id.btnPositive).performClick();
    // Deleting sends image_deleted with the image's URL as its description.
    Ui.waitFor(() -> server.task(1002).get("history").toString()
        .contains("\"type\":\"image_deleted\",\"description\":\"http://127.0.0.1:9/front.jpg\""));
    // The deleted row leaves the list, which keeps one child.
    Ui.waitFor(() -> !front.isShown() && images.getChildCount() == 1);

    View back = images.getChildAt(0);
    back.findViewById(R.id.llDeleteImage).performClick();
    dialogWith(R.id.btnPositive).findViewById(R.id.btnPositive).performClick();
    // A second tap on the row as it goes leaves the task's history as it was.
    back.findViewById(R.id.llDeleteImage).performClick();
    Ui.waitFor(() -> server.task(1002).get("history").toString()
        .contains("\"type\":\"image_deleted\",\"description\":\"http://127.0.0.1:9/back.jpg\""));
    // Every history entry the screen keeps has a non-empty type after the double tap.
    for (TaskHistory entry : details.getTask().getTaskHistory()) {
      assertFalse(entry.getType().isEmpty());
    }
  }

  @Test
  public void aTableRowIsMarkedCompleteFromItsSubTaskList() throws Exception {
    server = signIn(seed -> {
      JsonObject table = field("Stops", "Table");
      // Three columns and one body row whose cells point at columns through head; the Note cell
      // has no head.
      table.add("data", JsonParser.parseString("{\"head\":["
          + "{\"id\":\"item\",\"label\":\"Item\",\"type\":\"Text\",\"show\":1,\"app_side\":1},"
          // A column without an id, before the status column.
          + "{\"label\":\"Note\",\"type\":\"Text\",\"show\":1,\"app_side\":1},"
          + "{\"id\":\"status\",\"label\":\"Status\",\"type\":\"Text\",\"show\":1,\"app_side\":1}],"
          + "\"body\":[[{\"id\":\"1\",\"head\":\"item\",\"val\":\"Box A\"},"
          + "{\"id\":\"3\",\"val\":\"Fragile\"},"
          + "{\"id\":\"2\",\"head\":\"status\",\"val\":\"0\"}]]}"));
      underWayWith(seed, table);
    });
    TaskDetailsActivity details = open("1002");
    LinearLayout fields = details.findViewById(R.id.llCustomFields);
    Ui.waitFor(() -> fields.getChildCount() == 2);
    fields.getChildAt(1).findViewById(R.id.rlCheckList).performClick();
    Intent request = started(SubTaskActivity.class);
    SubTaskActivity rows = Robolectric.buildActivity(SubTaskActivity.class, request).setup().get();
    RecyclerView list = rows.findViewById(R.id.rvCheckList);
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    assertTrue(Ui.texts(rows).contains("Box A"));
    // Completing row 0 sets its status cell (id 2) to val "1" on the server.
    list.getChildAt(0).findViewById(R.id.btnComplete).performClick();
    Ui.waitFor(() -> server.task(1002).get("fields").toString()
        .contains("{\"id\":\"2\",\"head\":\"status\",\"val\":\"1\"}"));

    // Saved from edit mode, the whole table's rows are sent; reopened, the table shows them.
    rows.findViewById(R.id.llEdit).performClick();
    rows.findViewById(R.id.llSave).performClick();
    // Two update_table_fields requests: one from completing the row, one from the edit-mode save.
    Ui.waitFor(() -> server.requests().stream().filter(r -> r.path.equals("/update_table_fields")).count() == 2);
    Ui.settle();
    // Reopened after the save, the sub-task list still shows Box A.
    TaskDetailsActivity again = open("1002");
    LinearLayout reloaded = again.findViewById(R.id.llCustomFields);
    reloaded.getChildAt(1).findViewById(R.id.rlCheckList).performClick();
    SubTaskActivity table = Robolectric.buildActivity(SubTaskActivity.class, started(SubTaskActivity.class)).setup().get();
    assertTrue(Ui.texts(table).contains("Box A"));
  }

  @Test
  public void aCancelledTableEditIsNotSentWithTheNextSave() throws Exception {
    server = signIn(seed -> {
      JsonObject table = field("Stops", "Table");
      table.add("data", JsonParser.parseString("{\"head\":["
          + "{\"id\":\"item\",\"label\":\"Item\",\"type\":\"Text\",\"show\":1,\"app_side\":1}],"
          + "\"body\":[[{\"id\":\"1\",\"head\":\"item\",\"val\":\"Box A\"}]]}"));
      underWayWith(seed, table);
    });
    // Only the details' field rows are needed here.
    LinearLayout fields = open("1002").findViewById(R.id.llCustomFields);
    Ui.waitFor(() -> fields.getChildCount() == 2);
    fields.getChildAt(1).findViewById(R.id.rlCheckList).performClick();
    SubTaskActivity rows = Robolectric.buildActivity(SubTaskActivity.class, started(SubTaskActivity.class)).setup().get();
    RecyclerView list = rows.findViewById(R.id.rvCheckList);
    rows.findViewById(R.id.llEdit).performClick();
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    ((EditText) list.getChildAt(0).findViewById(R.id.tvTableValue)).setText("Box B");
    // Cancel drops the value typed above; the next edit and save must send the original Box A.
    rows.findViewById(R.id.llCancel).performClick();
    rows.findViewById(R.id.llEdit).performClick();
    rows.findViewById(R.id.llSave).performClick();
    Ui.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/update_table_fields")));
    String sent = server.requests().stream().filter(r -> r.path.equals("/update_table_fields"))
        .findFirst().get().get("data");
    assertTrue(sent, sent.contains("Box A") && !sent.contains("Box B"));
  }

  @Test
  public void aBarcodeTypedInTheScannerIsSavedToTheTask() throws Exception {
    server = signIn(seed -> { });
    TaskDetailsActivity details = open("1002");
    // Tapping the barcode section adds a row to llBarcode.
    Ui.waitFor(() -> details.findViewById(R.id.rlBarCode).isShown());
    details.findViewById(R.id.rlBarCode).performClick();
    LinearLayout barcodes = details.findViewById(R.id.llBarcode);
    // Child 0 of llBarcode is the new row, and its save button starts the scanner.
    scan(details, barcodes.getChildAt(0).findViewById(R.id.llSaveDelete), "4006381333931");
    Ui.waitFor(() -> server.task(1002).get("history").toString().contains("4006381333931"));
    // The server's history records the code as barcode_added.
    assertTrue(server.task(1002).get("history").toString().contains("barcode_added"));
  }

  private String dataOf(long jobId, String label) {
    for (var e : server.task(jobId).getAsJsonObject("fields").getAsJsonArray("customFields")) {
      if (label.equals(e.getAsJsonObject().get("label").getAsString())) {
        JsonElement data = e.getAsJsonObject().get("data");
        // Returns data as a string only when it is a JSON primitive; object or array data, or no
        // matching label, give null.
        return data.isJsonPrimitive() ? data.getAsString() : null;
      }
    }
    return null;
  }
}
