package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import obvalin.agent.sdk.R;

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
    if (server != null) {
      server.stop();
    }
  }

  /** The screen the last sign-in opened. */
  static Intent home;

  /** Starts the server on the seed as changed by edit, and signs the seed's agent in. */
  static ObvalinServer signIn(Consumer<JsonObject> edit) throws Exception {
    JsonObject seed = JsonParser.parseString(Files.readString(new File("stubs/server/seed.json").toPath()))
        .getAsJsonObject();
    edit.accept(seed);
    File file = File.createTempFile("seed", ".json");
    Files.writeString(file.toPath(), seed.toString());
    ObvalinServer server = ObvalinServer.start(file);
    Ui.pointObvalinAt(RuntimeEnvironment.getApplication(), server);
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    ((EditText) launcher.findViewById(R.id.etEmail)).setText("agent@obvalin.test");
    ((EditText) launcher.findViewById(R.id.etPassword)).setText("secret123");
    launcher.findViewById(R.id.btnSignIn).performClick();
    Ui.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
    home = shadowOf(launcher).getNextStartedActivity();
    return server;
  }

  static JsonObject task(JsonObject seed, long jobId) {
    for (var e : seed.getAsJsonArray("tasks")) {
      if (e.getAsJsonObject().get("jobNumber").getAsLong() == jobId) {
        return e.getAsJsonObject();
      }
    }
    throw new AssertionError(jobId);
  }

  /** The details of a task, opened as the task list opens them. */
  private static TaskDetailsActivity open(String jobId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class)
        .putExtra("is_task_in_progress", false).putExtra("is_filter_available", false)
        .putExtra("isFromHistory", false).putExtra("job_id", jobId);
    TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
    Ui.waitFor(() -> details.getTask() != null);
    return details;
  }

  private static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  private String statusOf(long jobId) {
    return server.task(jobId).get("statusValue").getAsString();
  }

  @Test
  public void theAgentAcceptsThenStartsATaskAndAddsANote() throws Exception {
    server = signIn(seed -> { });
    TaskDetailsActivity details = open("1002");
    Ui.waitFor(() -> Ui.texts(details).contains("Cafe Linden"));
    assertTrue(Ui.texts(details).contains(text(R.string.accept_text)));
    assertTrue(Ui.texts(details).contains(text(R.string.decline_text)));

    details.findViewById(R.id.btnPositive).performClick();
    // Once accepted, the app offers to navigate to the task; the agent declines.
    Dialog prompt = dialogWith(R.id.tvMessage);
    assertEquals(text(R.string.navigate_to_task_location),
        ((TextView) prompt.findViewById(R.id.tvMessage)).getText().toString());
    prompt.findViewById(R.id.btnNegative).performClick();
    Ui.waitFor(() -> Ui.texts(details).contains(text(R.string.start_text)));
    assertEquals("3", statusOf(1002));
    details.findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> statusOf(1002).equals("4"));

    details.findViewById(R.id.rlAddNote).performClick();
    LinearLayout notes = details.findViewById(R.id.llNotes);
    ((EditText) notes.getChildAt(notes.getChildCount() - 1).findViewById(R.id.etCustomFieldValue))
        .setText("Left at the back door");
    notes.getChildAt(notes.getChildCount() - 1).findViewById(R.id.rlSaveDelete).performClick();
    Ui.waitFor(() -> server.task(1002).getAsJsonArray("history").toString()
        .contains("Left at the back door"));
  }

  @Test
  public void aTaskThatAsksForTheCustomersOtpIsOnlyCompletedWithTheRightOne() throws Exception {
    server = signIn(seed -> {
      JsonObject settings = seed.getAsJsonArray("agents").get(0).getAsJsonObject().getAsJsonObject("settings");
      settings.addProperty("otpFlag", 1);
      settings.addProperty("otpStatus", 6);
      task(seed, 1003).addProperty("statusValue", "4");
    });
    TaskDetailsActivity details = open("1003");
    Ui.waitFor(() -> Ui.texts(details).contains(text(R.string.complete_text)));
    details.findViewById(R.id.btnPositive).performClick();
    Dialog otp = dialogWith(R.id.etOTP1);
    enter(otp, "1234");
    Ui.waitFor(() -> otp.findViewById(R.id.otp_dialog_tv_error).isShown());
    assertEquals("4", statusOf(1003));

    enter(otp, "4321");
    Ui.waitFor(() -> statusOf(1003).equals("6"));
    assertFalse(otp.isShowing());
  }

  /** The dialog on screen that holds the view with this id. */
  static Dialog dialogWith(int id) {
    Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(id) != null);
    return ShadowDialog.getLatestDialog();
  }

  private static void enter(Dialog otp, String code) {
    int[] ids = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
    for (int i = 0; i < 4; i++) {
      ((EditText) otp.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }
    otp.findViewById(R.id.btnSubmit).performClick();
  }

  @Test
  public void aStatusTheServerRefusesLeavesTheTaskAsItWas() throws Exception {
    server = signIn(seed -> task(seed, 1003).addProperty("otpRequired", 1));
    TaskDetailsActivity details = open("1003");
    details.findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> statusOf(1003).equals("4") && Ui.texts(details).contains(text(R.string.complete_text)));
    // Without the fleet's OTP check the app sends the completion, which the server refuses.
    details.findViewById(R.id.btnPositive).performClick();
    Ui.waitFor(() -> Ui.texts(details).contains("Verify the customer's OTP first."));
    assertEquals("4", statusOf(1003));
    assertTrue(details.findViewById(R.id.btnPositive).isEnabled());
  }

  private static JsonObject field(String label, String type) {
    JsonObject field = new JsonObject();
    field.addProperty("label", label);
    field.addProperty("dataType", type);
    field.addProperty("appSide", "1");
    field.addProperty("required", "0");
    field.addProperty("data", "");
    return field;
  }

  @Test
  public void everyKindOfCustomFieldShowsAndTypedAndChosenValuesReachTheServer() throws Exception {
    String[] types = {"Text", "Number", "Date", "Dropdown", "Checkbox", "Checklist", "Image",
        "Document", "Audio", "BarcodeVerification", "Table", "Conditional-Dropdown"};
    server = signIn(seed -> {
      JsonArray fields = task(seed, 1002).getAsJsonObject("fields").getAsJsonArray("customFields");
      for (String type : types) {
        fields.add(field("F" + type.replace("-", ""), type));
      }
      JsonArray items = new JsonArray();
      for (String value : new String[] {"Good", "Damaged"}) {
        JsonObject item = new JsonObject();
        item.addProperty("id", items.size() + 1);
        item.addProperty("value", value);
        items.add(item);
      }
      fields.get(4).getAsJsonObject().add("dropDownItems", items);
    });
    TaskDetailsActivity details = open("1002");
    Ui.waitFor(() -> Ui.texts(details).contains("FText"));
    String screen = Ui.texts(details);
    for (String type : types) {
      assertTrue(type, screen.contains("F" + type.replace("-", "")));
    }
    LinearLayout fields = details.findViewById(R.id.llCustomFields);

    fields.getChildAt(2).findViewById(R.id.rlEdit).performClick();
    ((EditText) fields.getChildAt(2).findViewById(R.id.etCustomFieldValue)).setText("42");
    fields.getChildAt(2).findViewById(R.id.llEditSave).performClick();
    ((Spinner) fields.getChildAt(4).findViewById(R.id.spnCustomFieldValues)).setSelection(2);
    fields.getChildAt(5).findViewById(R.id.rlCheckbox).performClick();
    Ui.waitFor(() -> "42".equals(dataOf(1002, "FNumber")) && "Damaged".equals(dataOf(1002, "FDropdown"))
        && "true".equals(dataOf(1002, "FCheckbox")));
  }

  private String dataOf(long jobId, String label) {
    for (var e : server.task(jobId).getAsJsonObject("fields").getAsJsonArray("customFields")) {
      if (label.equals(e.getAsJsonObject().get("label").getAsString())) {
        return e.getAsJsonObject().get("data").getAsString();
      }
    }
    return null;
  }
}
