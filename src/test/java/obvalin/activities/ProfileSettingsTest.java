/*
 * Robolectric tests of the profile and settings screens against a stub server, with an agent
 * signed in through SignedInAgent before each test. The profile tests save an edited name and a
 * picture and refuse a short or wrong password. The settings tests cover language, vibration,
 * navigation app, map style, a failed vehicle save, a data-rights request, a notification tone
 * read from a fake media provider, and mailing the log files. Helpers type into and read views,
 * count logged requests for one path, and open settings with the profile from sign-in as an extra.
 */
package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import obvalin.SignedInAgent;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.FleetInfo;
import obvalin.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ObvalinServer;
import stubserver.StubServer;
import stubserver.Ui;

/** The profile (edit, picture, password rules) and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

  /**
   * JUnit builds a new instance for each test, so the application context is fetched once per
   * test.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private ObvalinServer server;
  private FleetInfo fleetInfo;

  @Before
  public void signIn() throws Exception {
    server = ObvalinServer.start();
    fleetInfo = SignedInAgent.signIn(context, server);
  }

  /** The settings screen as the side menu opens it, with the agent's profile. */
  private SettingsActivity openSettings() {
    Intent intent = new Intent(context, SettingsActivity.class)
        .putExtra(FleetInfo.class.getName(), fleetInfo);
    return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
  }

  @After
  public void stopServer() {
    Ui.settle();
    server.stop();
  }

  private static void type(Activity screen, int id, String text) {
    ((EditText) screen.findViewById(id)).setText(text);
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private long requestsTo(String path) {
    // Counts requests whose path is exactly "/" plus the argument, so requestsTo("edit_profile")
    // counts "/edit_profile". Callers pass the path without the leading slash.
    return server.requests().stream().filter(r -> r.path.equals("/" + path)).count();
  }

  @Test
  public void anEditedNameAndANewPictureAreSavedAndTheSessionKept() throws Exception {
    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    assertEquals("Ada Lane", text(profile, R.id.metName));
    // No subscription plan and an unlocked picture: neither block shows.
    assertFalse(Ui.texts(profile).contains("Subscription"));
    assertFalse(Ui.texts(profile).contains("Please contact system administrator"));
    assertEquals("5550100", text(profile, R.id.metPhone));
    // llEdit switches the fields into edit mode, and btnDoneEditing then sends the change.
    profile.findViewById(R.id.llEdit).performClick();
    type(profile, R.id.metName, "Ada Quinn");
    profile.findViewById(R.id.btnDoneEditing).performClick();
    // The wait needs exactly one edit request, the new name on screen, and edit_profile as the
    // last logged request, so any request logged after it keeps the wait going.
    Ui.waitFor(() -> requestsTo("edit_profile") == 1 && text(profile, R.id.metName).equals("Ada Quinn")
        && server.requests().get(server.requests().size() - 1).path.equals("/edit_profile"));
    shadowOf(Looper.getMainLooper()).idle();
    // Once the queued main-thread work has run, the stored agent's getTagline holds the new name.
    assertEquals("Ada Quinn", SignedInAgent.current(context).getTagline());

    File picture = File.createTempFile("face", ".png");
    Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
    // The upload is driven through uploadProfilePic2 with the file's path, which skips any picker
    // screen.
    profile.uploadProfilePic2(picture.getPath());
    Ui.waitFor(() -> requestsTo("upload_profile_pic") == 1);
    // An exception from current() counts as not yet done instead of failing the test, and the wait
    // ends when getZipCode is non-null.
    Ui.waitFor(() -> {
      try {
        return SignedInAgent.current(context).getZipCode() != null;
      } catch (Exception e) {
        return false;
      }
    });
  }

  @Test
  public void aShortNewPasswordIsRefusedOnScreenAndAWrongOldOneByTheServer() {
    ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    profile.findViewById(R.id.llEdit).performClick();
    type(profile, R.id.metPassword, "secret123");
    type(profile, R.id.metNewPassword, "abc");
    type(profile, R.id.metRetypePassword, "abc");
    // The new password and its retyped copy match but are only three characters long. The length
    // error therefore lands on the retype field, and no edit request is sent.
    profile.findViewById(R.id.btnDoneEditing).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(context.getString(R.string.password_too_short),
        String.valueOf(((EditText) profile.findViewById(R.id.metRetypePassword)).getError()));
    assertEquals(0, requestsTo("edit_profile"));

    type(profile, R.id.metPassword, "wrong-one");
    type(profile, R.id.metNewPassword, "better-secret");
    type(profile, R.id.metRetypePassword, "better-secret");
    // This time the length check passes and the request goes out. The wait searches all shown
    // dialogs for one still showing whose tvMessage carries the server's refusal.
    profile.findViewById(R.id.btnDoneEditing).performClick();
    Ui.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
        && d.findViewById(R.id.tvMessage) != null
        && ((TextView) d.findViewById(R.id.tvMessage)).getText().toString()
            .contains("The old password is incorrect.")));
  }

  @Test
  public void aChosenLanguageLoadsItsTranslationsWhichTheAppThenUses() {
    SettingsActivity settings = openSettings();
    settings.findViewById(R.id.llChangeLanguage).performClick();
    RecyclerView languages = settings.findViewById(R.id.rvLanguage);
    // Position 1 is the second language row, and it is clicked only once its view holder is bound.
    Ui.waitFor(() -> languages.findViewHolderForAdapterPosition(1) != null);
    languages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_language_row)
        .performClick();
    Ui.waitFor(() -> text(settings, R.id.tvChangeLanguage).equals("Deutsch"));
    assertEquals("de", AppManager.getInstance().getLanguage(context));
    // A key found in the loaded translations returns the translated word. R.string.available must
    // come back equal to the app's own resource.
    assertEquals("Auftrag", Restring.getTranslatedString(context, R.string.task));
    assertEquals(context.getString(R.string.available),
        Restring.getTranslatedString(context, R.string.available));
  }

  @Test
  public void vibrationNavigationAppAndMapStyleAreKeptAndAStyleChangeIsReported() {
    SettingsActivity settings = openSettings();
    settings.findViewById(R.id.rlSystemVibration).performClick();
    settings.findViewById(R.id.rlWaze).performClick();
    int style = AppManager.getInstance().getMapStyle(context);
    // The map row clicked is the opposite of the stored style, so with style 0 or 1 the new value
    // is 1 - style, for example 0 becomes 1.
    settings.findViewById(style == 0 ? R.id.rlDarkMap : R.id.rlLightMap).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(1, AppManager.getInstance().getVibrationLevel(context));
    assertEquals(1, AppManager.getInstance().getNavigationApp(context));
    assertEquals(1 - style, AppManager.getInstance().getMapStyle(context));
    settings.findViewById(R.id.llBack).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(settings.isFinishing());
    // Leaving settings reports the style change to the caller as map_style_changed=1 in the result
    // intent.
    assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("map_style_changed", 0));
  }

  @Test
  public void aVehicleSaveThatFailsAndIsCancelledStillLetsTheScreenClose() {
    SettingsActivity settings = openSettings();
    settings.findViewById(R.id.rlEditVehicle).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    settings.findViewById(R.id.rlCar).performClick();
    type(settings, R.id.etModel, "Corolla");
    // Stopping the server before the submit makes the save fail. The dialog offering btnNegative
    // is then dismissed through that button, and back must still close the screen.
    server.stop();
    settings.findViewById(R.id.btnSubmitVehicleType).performClick();
    Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative) != null);
    ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    settings.findViewById(R.id.llBack).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(settings.isFinishing());
  }

  @Test
  public void aDataRightsRequestIsSentWithItsReason() {
    SettingsActivity settings = openSettings();
    settings.findViewById(R.id.rlRights).performClick();
    RecyclerView rights = settings.findViewById(R.id.settings_rv_rights);
    Ui.waitFor(() -> rights.findViewHolderForAdapterPosition(1) != null);
    assertTrue(Ui.texts(settings).contains("Erase my data"));
    // Clicking the row at position 1 opens a dialog that asks for a reason.
    rights.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent_layout).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Dialog reason = ShadowDialog.getLatestDialog();
    assertNotNull(reason);
    ((EditText) reason.findViewById(R.id.etMessage)).setText("Leaving the fleet");
    reason.findViewById(R.id.btnOk).performClick();
    Ui.waitFor(() -> requestsTo("submit_fleet_right") == 1);
    // The last logged request is the one checked, and the wait above makes it the submit request.
    StubServer.Request sent = server.requests().get(server.requests().size() - 1);
    assertEquals("2", sent.get("right_type"));
    assertEquals("Leaving the fleet", sent.get("comments"));
    Ui.waitFor(() -> Ui.texts(settings).contains("Your request was submitted."));
  }

  /** The device's ringtones as the media store lists them: one, "Chime". */
  public static class DeviceTones extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
      // The cursor uses whatever projection the caller asked for and the row fills it by position,
      // so MatrixCursor.addRow throws IllegalArgumentException unless that projection has exactly
      // four columns. Only the internal audio URI gets the row, with id 7, and any other URI gets
      // an empty cursor.
      MatrixCursor tones = new MatrixCursor(columns);
      if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
        tones.addRow(new Object[] {7, "Chime", "Chime", "chime"});
      }
      return tones;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
      return 0;
    }
  }

  @Test
  public void aChosenToneIsShownKeptAndUsedForAlerts() {
    // The provider is registered under the media authority, so the screen's MediaStore queries
    // through the content resolver reach DeviceTones.
    Robolectric.setupContentProvider(DeviceTones.class, "media");
    SettingsActivity settings = openSettings();
    settings.findViewById(R.id.rlToggleNotificationSound).performClick();
    RecyclerView tones = settings.findViewById(R.id.rvRingtone);
    // The tone is read from position 1, not 0, once that holder is bound.
    Ui.waitFor(() -> tones.findViewHolderForAdapterPosition(1) != null);
    View chime = tones.findViewHolderForAdapterPosition(1).itemView;
    assertEquals("Chime", ((TextView) chime.findViewById(R.id.tvRingtone)).getText().toString());
    chime.findViewById(R.id.rlRingtone).performClick();
    assertEquals("Chime", text(settings, R.id.tvNotificationsTone));
    // The stored sound is the internal audio URI with the provider's id 7 appended.
    assertEquals("content://media/internal/audio/media/7",
        AppManager.getInstance().getNotificationSound(context));
    // A freshly built settings screen shows the tone, which proves it was stored and not only
    // displayed.
    assertEquals("Chime", text(openSettings(), R.id.tvNotificationsTone));
  }

  @Test
  public void sendLogsHandsTheLogFilesToTheChosenMailApp() throws Exception {
    // Started from the app's own launcher (no host app configures the FileProvider), which signs
    // in again with the stored session.
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    // The wait ends once the launcher has started some screen.
    Ui.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
    File log = new File(Utils.getStorageDir(Constants.FileType.LOG_FILE), "locations.log");
    // The log is written into the app's log directory before settings opens, so the send action
    // finds it.
    Files.writeString(log.toPath(), "52.52,13.405");
    SettingsActivity settings = openSettings();
    // The app hides this row but keeps it wired to the click.
    settings.findViewById(R.id.rlSendLogs).performClick();
    // The started intent wraps the mail intent in EXTRA_INTENT, as Intent.createChooser does.
    Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
    ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    // Exactly one stream is expected: the provider URI for locations.log, with the space in the
    // folder name encoded as %20.
    assertEquals(List.of(Uri.parse(
        "content://production.moto.driver.provider/external/Obvalin%20Agent/Logs/locations.log")), files);
    // Reading that URI back through the content resolver must return the bytes written above.
    assertEquals("52.52,13.405",
        new String(context.getContentResolver().openInputStream(files.get(0)).readAllBytes()));
  }
}
