/*
 * Robolectric tests that walk the self audit from the signed-in home menu, against the stub driver
 * server that SignedIn starts. Each test taps the menu row, then drives whatever fragment the
 * home's container shows: the list of audits, the other-vehicle form, the list of photos and the
 * camera screen. Waits poll until that fragment and its list adapter exist, because the screens
 * load from the server. The controller and home fields are replaced whenever the activity is built
 * again. Recreating the activity, or saving and restoring its state, checks that the audit's place
 * survives.
 */
package product.clicklabs.jugnoo.driver.selfAudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.SignedIn;
import production.moto.driver.R;
import stubserver.DriverServer;
import stubserver.StubServer;

/** The self audit the home menu starts: the audits the server holds, the details, the photos and the submit. */
@RunWith(RobolectricTestRunner.class)
public class SelectAuditFragmentTest {

  /**
   * Stub server started and signed in before each test, and stopped after it.
   */
  private DriverServer server;
  /**
   * Kept so rebuild and the process-death test can drive the activity's lifecycle. The home field
   * must be re-read from it after each rebuild.
   */
  private ActivityController<HomeActivity> controller;
  private HomeActivity home;

  @Before
  public void signIn() throws Exception {
    // SignedIn.start hands back the stub server with a signed-in session ready for the home.
    server = SignedIn.start();
    // setup() runs create, start and resume, so the home's menu can be tapped at once.
    controller = Robolectric.buildActivity(HomeActivity.class).setup();
    home = controller.get();
  }

  @After
  public void stopServer() {
    // Lets pending main-looper and background work finish before the server goes away.
    stubserver.Ui.settle();
    server.stop();
  }

  /** The audit screen shown over the home's menu, once its list has loaded. */
  private ListView shownList(Class<? extends Fragment> screen) {
    // Polls until the expected screen class fills the container, has a view, and its list has an
    // adapter. Before the server's answer arrives the adapter is null, and reading an item would
    // fail.
    waitFor(() -> screen.isInstance(shown()) && shown().getView() != null
        && ((ListView) shown().getView().findViewById(R.id.listViewItems)).getAdapter() != null);
    return shown().getView().findViewById(R.id.listViewItems);
  }

  private Fragment shown() {
    // The audit screens replace each other in this one container. Null here means no audit screen
    // is left.
    return home.getSupportFragmentManager().findFragmentById(R.id.driverHomeContainer);
  }

  /** The home built again, as a turn of the phone does. */
  private void rebuild() {
    // recreate() builds a new HomeActivity instance, so the field must be fetched again or later
    // lookups hit the old, destroyed one.
    controller.recreate();
    home = controller.get();
  }

  /** Fills in and sends the other vehicle's form, once it shows. */
  private void submitTheOtherVehiclesForm() {
    // The form's view may not exist yet after a click or a rebuild, so this waits for both the
    // fragment and its view.
    waitFor(() -> shown() instanceof NonJugnooAuditFragment && shown().getView() != null);
    View form = shown().getView();
    ((TextView) form.findViewById(R.id.editTextFormFirst)).setText("Harpreet");
    ((TextView) form.findViewById(R.id.editTextFormSecond)).setText("+919800000009");
    ((TextView) form.findViewById(R.id.editTextFormThird)).setText("PB10 AB 1234");
    // Sending the form leads on to the photo list, which the callers wait for.
    form.findViewById(R.id.buttonFormSubmit).performClick();
  }

  private StubServer.Request request(String path) {
    // Finds the first recorded request to that path. get() throws if the path was never called,
    // which fails the test.
    return server.requests().stream().filter(r -> r.path.equals(path)).findFirst().get();
  }

  private static String message() {
    // Gives "" when no dialog or no message view exists yet, so the polling equals() checks can
    // run before a dialog appears.
    return ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) == null
        ? "" : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
  }

  @Test
  public void theDriverFillsInAnOtherVehiclesAuditTakesItsPhotoAndSubmitsIt() {
    SignedIn.tapMenu(home, "Self audit");
    // Opening the audit asks for the camera permission first. The test checks the request, then
    // grants it as the user would.
    ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
    assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

    ListView audits = shownList(SelectAuditFragment.class);
    assertEquals("Vehicle audit", audits.getAdapter().getItem(0));
    // Row 1 is the audit that needs the other vehicle's details first. Row 0, "Vehicle audit",
    // goes straight to its photos, as the third test shows.
    audits.performItemClick(null, 1, 1);

    submitTheOtherVehiclesForm();

    ListView photos = shownList(SubmitAuditFragment.class);
    assertEquals("Front - not taken yet", photos.getAdapter().getItem(0));
    // a photo missing: the server refuses the audit
    shown().getView().findViewById(R.id.buttonListAction).performClick();
    waitFor(() -> message().equals("Please take the photo: Front"));

    // Tapping a photo row opens the camera screen, which starts the camera app for a result.
    photos.performItemClick(null, 0, 0);
    waitFor(() -> shown() instanceof SelfAuditCameraFragment);
    Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
    // Feeds back an 8x8 bitmap under "data", the extra a camera app puts its thumbnail in.
    shadowOf(home).receiveResult(camera, Activity.RESULT_OK,
        new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    waitFor(() -> shownList(SubmitAuditFragment.class).getAdapter().getItem(0).equals("Front - taken"));
    // The form's typed vehicle number reached the server as vehicle_no.
    assertEquals("PB10 AB 1234", request("/update_njb_driver_details").get("vehicle_no"));

    shown().getView().findViewById(R.id.buttonListAction).performClick();
    // Only a full set of photos lets the submit through.
    waitFor(() -> message().equals("Audit submitted"));
    // the submitted audit leaves the list; back leaves the audit
    waitFor(() -> shownList(SelectAuditFragment.class).getAdapter().getCount() == 1);
    // With the list at one audit, back closes the audit screens entirely.
    home.onBackPressed();
    // Runs the queued fragment pop before the container is checked.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertNull(shown());
  }

  @Test
  public void theOtherVehiclesFormAndTheAuditsPhotosComeBackForTheSameAuditWhenTheHomeIsRebuilt() {
    SignedIn.tapMenu(home, "Self audit");
    shownList(SelectAuditFragment.class).performItemClick(null, 1, 1);
    waitFor(() -> shown() instanceof NonJugnooAuditFragment && shown().getView() != null);
    // Rebuilt while the form shows: the form must come back, or submitTheOtherVehiclesForm would
    // time out.
    rebuild();
    submitTheOtherVehiclesForm();
    assertEquals("Front - not taken yet", shownList(SubmitAuditFragment.class).getAdapter().getItem(0));

    // A second rebuild, now on the photo list, must keep the same audit's photos.
    rebuild();
    assertEquals("Front - not taken yet", shownList(SubmitAuditFragment.class).getAdapter().getItem(0));
  }

  /** The process may end while the camera app is open; the photo still goes to its audit and place. */
  @Test
  public void aPhotoTakenWhileTheAppWasGoneGoesToItsAuditAndPlace() {
    SignedIn.tapMenu(home, "Self audit");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    shownList(SelectAuditFragment.class).performItemClick(null, 0, 0);
    shownList(SubmitAuditFragment.class).performItemClick(null, 1, 1);
    waitFor(() -> shown() instanceof SelfAuditCameraFragment);
    // The request code is kept so the result can be sent to the newly built activity's registry.
    int camera = shadowOf(home).getNextStartedActivityForResult().requestCode;
    Bundle state = new Bundle();
    // Pausing, saving state and stopping mirrors the app going to the background before its
    // process is killed.
    controller.pause().saveInstanceState(state).stop();
    Data.userData = null; // a new process holds no session

    // setup(state) rebuilds the home from the saved bundle, as a restarted process does.
    controller = Robolectric.buildActivity(HomeActivity.class).setup(state);
    home = controller.get();
    // The result goes through the ActivityResultRegistry under the saved request code, the way a
    // restored activity receives it.
    home.getActivityResultRegistry().dispatchResult(camera, Activity.RESULT_OK,
        new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    waitFor(() -> shown() instanceof SubmitAuditFragment);
    StubServer.Request upload = request("/update_audit_image");
    assertEquals("8001", upload.get("engagement_id"));
    // The photo row tapped was index 1, so the upload names place "1" of the audit picked earlier.
    assertEquals("1", upload.get("image_position"));
  }
}
