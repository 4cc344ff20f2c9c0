/*
 * Drives the create-task, edit-task, image-caption, place-search, address-picker and
 * template-search screens under Robolectric, mostly against a stub server, and checks what each
 * screen shows, hands back or makes the server store. A server-backed test starts the server
 * through signIn with a lambda that edits the seed data first, and keeps it in the server field
 * for stopServer. Child screens are never run for real: the intent a parent started is fetched
 * with started, and a result is played back into the parent with receiveResult. Clicks go through
 * click, which moves the main looper's clock on before each one.
 */
package obvalin.activities;

import static obvalin.activities.TaskDetailsActivityTest.signIn;
import static obvalin.activities.TaskDetailsActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;

import obvalin.activities.addNewTask.GetAddress;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.subtask.Location;
import obvalin.utility.placeapi.PlaceSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.ObvalinServer;
import stubserver.Ui;

@RunWith(RobolectricTestRunner.class)
public class CreateTaskActivityTest {

  /**
   * JUnit makes a new instance for each test, so this stays null unless the test called signIn;
   * the image-caption test never does, and stopServer then has nothing to stop.
   */
  private ObvalinServer server;

  @After
  public void stopServer() {
    if (server != null) {
      // Answers still on their way reach the app before the server goes.
      SystemClock.sleep(300);
      // Runs the main-looper work those late replies posted, then Ui.settle, so no screen is still
      // talking to the server when stop is called.
      shadowOf(Looper.getMainLooper()).idle();
      Ui.settle();
      server.stop();
    }
  }

  /** A click a second after the last one (the screens refuse quicker repeats). */
  private static void click(Activity activity, int id) {
    // idleFor moves the paused looper's clock a second forward and runs everything that falls due,
    // so delayed posts from the previous step have also run before the click.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    activity.findViewById(id).performClick();
  }

  @Test
  public void theAgentSendsATaskAtAPickedAddressToOthersAndItIsLeftOpen() throws Exception {
    // The fleet lets its agents create unassigned tasks.
    server = signIn(seed -> seed.getAsJsonArray("agents").get(0).getAsJsonObject()
        .getAsJsonObject("settings").addProperty("payment", "1"));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskActivity.class)
        .putExtra(FleetInfo.class.getName(), AppManager.getInstance().getFleetInfo());
    // setup() takes the screen through create, start, resume and visible, so its views exist
    // before the location fix is delivered.
    CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class, intent).setup().get();
    // The fix is handed straight to onLocationChanged instead of coming from a provider, so the
    // test controls its coordinates.
    android.location.Location fix = new android.location.Location("fused");
    fix.setLatitude(52.52);
    fix.setLongitude(13.40);
    create.onLocationChanged(fix, 0);
    // The fix's address comes first; the agent then picks another.
    Ui.waitFor(() -> ((EditText) create.findViewById(R.id.metAddress)).getText().length() > 0);
    // A lookup of a fix the screen's own location request got may still be on its way.
    Ui.settle();

    // The delivery form is chosen before its fields are filled; the ten-digit phone number given
    // here is one the form accepts, unlike the shorter one in the edit test below.
    click(create, R.id.btnDelivery);
    ((EditText) create.findViewById(R.id.metPhone)).setText("5550199999");
    ((EditText) create.findViewById(R.id.metDescription)).setText("Three boxes");
    // Tapping the address field opens GetAddress; its result is played back with the same extra
    // keys that GetAddress returns in its own test further down.
    click(create, R.id.metAddress);
    Intent pick = started(GetAddress.class);
    shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent()
        .putExtra("selected_address", "4 Linden Ave, Berlin")
        .putExtra("selected_latlng", new LatLng(52.5163, 13.3777)));
    ((RadioButton) create.findViewById(R.id.rdBtnAutoAssign)).setChecked(true);
    click(create, R.id.btnSaveDetails);

    // Not the agent's own, the task isn't opened; the app goes back to the home.
    started(HomeActivity.class);
    // reduce keeps the last matching request, so if the task was fetched more than once the latest
    // job_id wins; that id is then read back from the server's own store.
    String jobId = server.requests().stream().filter(r -> r.path.equals("/view_task_via_id"))
        .reduce((first, last) -> last).get().get("job_id");
    JsonObject created = server.task(Long.parseLong(jobId));
    assertEquals("4 Linden Ave, Berlin", created.get("deliveryAddress").getAsString());
    assertEquals("Three boxes", created.get("description").getAsString());
    // No fleet_id on the stored task means no agent was set; statusValue "0" is the state this
    // test treats as left open, the same value a declined job keeps in FreeLancerTaskActivityTest.
    assertFalse(created.has("fleet_id"));
    assertEquals("0", created.get("statusValue").getAsString());
  }

  @Test
  public void theAgentEditsARideFromItsMenuAndTheServerKeepsTheChange() throws Exception {
    // The ride is built with Gson from the stored JSON of task 1003, so the screen starts from the
    // same record the server later changes.
    server = signIn(seed -> TaskDetailsActivityTest.task(seed, 1003).addProperty("taxiStatus", "1"));
    Task ride = new Gson().fromJson(server.task(1003).toString(), Task.class);
    TaxiActivity taxi = Robolectric.buildActivity(TaxiActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), TaxiActivity.class).putExtra(Task.class.getName(), ride))
        .setup().get();
    taxi.findViewById(R.id.ivMoreOptions).performClick();
    // The edit entry is chosen by passing onMenuItemClick a RoboMenuItem that carries its id,
    // after the options button has been pressed.
    taxi.onMenuItemClick(new RoboMenuItem(R.id.menu_edit_task));
    // EditTaskActivity is built from the intent TaxiActivity started, so it opens on the ride's
    // data; the address check below confirms that.
    EditTaskActivity edit = Robolectric.buildActivity(EditTaskActivity.class, started(EditTaskActivity.class))
        .setup().get();
    ((EditText) edit.findViewById(R.id.metDescriptionEditTask)).setText("Leave with the neighbour");
    assertEquals("77 River Rd", ((EditText) edit.findViewById(R.id.metAddressEditTask)).getText().toString());
    // The seed's phone number is too short for the form's rule, and the e-mail box shows the
    // order id: the agent corrects both.
    ((EditText) edit.findViewById(R.id.metPhoneEditTask)).setText("5550133000");
    ((EditText) edit.findViewById(R.id.metEmailEditTask)).setText("");
    // Saves through click so that a full second has passed since the last click on this screen.
    click(edit, R.id.btnSaveDetailsEditTask);
    // The seeded task has no description key, so its appearance marks the moment the save reached
    // the server.
    Ui.waitFor(() -> server.task(1003).has("description"));
    assertEquals("Leave with the neighbour", server.task(1003).get("description").getAsString());
    // Waiting for the screen to finish also means no reply is still pending when the test ends.
    Ui.waitFor(edit::isFinishing);
  }

  @Test
  public void aPickedImageIsSentBackWithItsRequiredCaption() throws Exception {
    // Robolectric doesn't start the manifest's providers as the system would.
    Robolectric.setupContentProvider(PicassoProvider.class);
    // The file is created empty; only its path is passed in and checked on the way out.
    File image = File.createTempFile("photo", ".jpg");
    // With required set, a caption is mandatory, which is why the send button is expected hidden
    // until text is typed.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
        .putExtra("image", image.getPath()).putExtra("required", true);
    EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
    // Idling runs the work the screen posted while starting, so the button's first visibility is
    // settled before the check.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(edit.findViewById(R.id.fabSend).isShown());
    ((EditText) edit.findViewById(R.id.etCaptions)).setText(" Signed receipt ");
    // Idling again lets any posted reaction to the new text run before the button is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(edit.findViewById(R.id.fabSend).isShown());
    edit.findViewById(R.id.fabSend).performClick();
    // The caption went in as " Signed receipt " and comes back as "Signed receipt", so the screen
    // trims it before returning.
    assertEquals("Signed receipt", shadowOf(edit).getResultIntent().getStringExtra("captions"));
    assertEquals(image.getPath(), shadowOf(edit).getResultIntent().getStringExtra("image"));
  }

  @Test
  public void aPhoneNumberIsNeededBeforeATaskIsSent() throws Exception {
    server = signIn(seed -> { });
    // Built with no intent, unlike the first test, so no FleetInfo extra is passed; the phone
    // check does not need one.
    CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
    click(create, R.id.btnDelivery);
    // Save is pressed with the phone field still empty.
    click(create, R.id.btnSaveDetails);
    shadowOf(Looper.getMainLooper()).idle();
    // The expected text is read from the app's own resources, so the check holds in whatever
    // locale the test runs.
    assertEquals(create.getString(R.string.please_enter_phone_number),
        ((EditText) create.findViewById(R.id.metPhone)).getError().toString());
    // No /create_task request was recorded, so the empty phone stops the send rather than only
    // showing an error.
    assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("/create_task")));
  }

  @Test
  public void thePlaceSearchFindsAnAddressAndGivesBackItsPosition() throws Exception {
    server = signIn(seed -> { });
    PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
    ((EditText) search.findViewById(R.id.etSearch)).setText("Station");
    // The clock moves on a second so any search the typing scheduled after a delay falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    RecyclerView list = search.findViewById(R.id.rvSearchList);
    // The stock seed has exactly one place matching this text.
    Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    // Cleared and typed again, the same text is searched again.
    search.findViewById(R.id.ivDelete).performClick();
    // Checked at once with no wait: clearing empties the list straight away.
    assertEquals(0, list.getAdapter().getItemCount());
    ((EditText) search.findViewById(R.id.etSearch)).setText("Station");
    // Typing the same text again after clearing must start a new search; this is what the second
    // wait proves.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
    // The list makes no child views until measured and laid out, so a manual pass in a 1000 by
    // 1000 box creates the row that getChildAt(0) reads.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tvAddress)).getText().toString()
        .contains("Central Station"));
    // Tapping the row picks the place; the screen then finishes with a Location parcelable keyed
    // by its class name and an address string.
    list.getChildAt(0).findViewById(R.id.llPlaceParent).performClick();
    Ui.waitFor(search::isFinishing);
    Intent result = shadowOf(search).getResultIntent();
    Location location = result.getParcelableExtra(Location.class.getName());
    // Latitude is compared within 1e-6, allowing for the rounding of a double.
    assertEquals(52.5251, location.getLatLng().latitude, 1e-6);
    assertTrue(result.getStringExtra("address").contains("1 Station Sq"));
  }

  @Test
  public void theAddressScreenNamesThePointFromTheGeocoderAndGivesItBack() throws Exception {
    server = signIn(seed -> { });
    // The point given in these extras is the one expected back in selected_latlng.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetAddress.class)
        .putExtra("obvalin_latitude", 52.5201).putExtra("obvalin_longitude", 13.4049);
    GetAddress pick = Robolectric.buildActivity(GetAddress.class, intent).setup().get();
    TextView address = pick.findViewById(R.id.tvAddress);
    // The nearest seed place is "12 Market St, Berlin", which comes back in its parts.
    Ui.waitFor(() -> address.getText().toString().equals("12, Market St, Berlin"));
    // Checked only after the address has arrived, then pressed to return the pick.
    assertTrue(pick.findViewById(R.id.btnPickThisLocation).isShown());
    pick.findViewById(R.id.btnPickThisLocation).performClick();
    Intent result = shadowOf(pick).getResultIntent();
    // The returned address is the shown one with the comma after the house number, e.g. "12 Market
    // St, Berlin" comes back as "12, Market St, Berlin".
    assertEquals("12, Market St, Berlin", result.getStringExtra("selected_address"));
    LatLng picked = result.getParcelableExtra("selected_latlng");
    // LatLng equality compares both coordinates exactly, so the pick returns the very point it was
    // given.
    assertEquals(new LatLng(52.5201, 13.4049), picked);
  }

  @Test
  public void theAddressScreenShowsAPlaceNameWithUmlautsAsTheGeocoderSendsIt() throws Exception {
    // A place with umlauts is added to the seed at the exact point the screen opens on, so it is
    // the nearest.
    server = signIn(seed -> {
      JsonObject place = new JsonObject();
      place.addProperty("place_id", "pl-mueller");
      place.addProperty("name", "Müller Bäckerei");
      place.addProperty("address", "7 Müllerstraße, Berlin");
      place.addProperty("lat", 52.5500);
      place.addProperty("lng", 13.3500);
      seed.getAsJsonArray("places").add(place);
    });
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetAddress.class)
        .putExtra("obvalin_latitude", 52.5500).putExtra("obvalin_longitude", 13.3500);
    GetAddress pick = Robolectric.buildActivity(GetAddress.class, intent).setup().get();
    TextView address = pick.findViewById(R.id.tvAddress);
    // Waits for any text and then compares, so a wrong rendering fails the assertion instead of
    // timing out the wait.
    Ui.waitFor(() -> address.getText().length() > 0);
    // The comma split applies here too: "7 Müllerstraße" shows as "7, Müllerstraße" with its
    // umlauts kept.
    assertEquals("7, Müllerstraße, Berlin", address.getText().toString());
  }

  @Test
  public void theTemplateFieldOffersTheFleetsTemplatesToSearchAndPick() throws Exception {
    // Two templates are added to the seed's templates array before sign-in.
    server = signIn(seed -> {
      for (String name : new String[] {"Pallet", "Document"}) {
        JsonObject template = new JsonObject();
        template.addProperty("name", name);
        seed.getAsJsonArray("templates").add(template);
      }
    });
    CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
    // The create screen fetches the templates as it starts; the field is tapped only after that
    // request was made and its work settled, so the picker has the list.
    Ui.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.equals("/get_templates")));
    Ui.settle();
    click(create, R.id.relTemplateParent);
    Intent open = started(SearchTemplateActivity.class);
    SearchTemplateActivity search = Robolectric.buildActivity(SearchTemplateActivity.class, open).setup().get();
    ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("pa", false);
    RecyclerView list = search.findViewById(R.id.rvTemplate);
    // The query "pa" leaves two rows, and the row at position 1 is Pallet, so the match does not
    // depend on letter case.
    assertEquals(2, list.getAdapter().getItemCount());
    list.measure(0, 0);
    list.layout(0, 0, 1000, 1000);
    list.getChildAt(1).findViewById(R.id.rlParent).performClick();
    assertEquals("Pallet", shadowOf(search).getResultIntent().getStringExtra("selected_template"));
    // The search screen's own result intent is handed to the create screen as if the picker had
    // returned, which fills the template field.
    shadowOf(create).receiveResult(open, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    assertEquals("Pallet", ((EditText) create.findViewById(R.id.et_template)).getText().toString());
  }
}
