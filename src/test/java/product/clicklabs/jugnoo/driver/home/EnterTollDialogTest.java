/*
 * Tests the toll dialog of a ride in progress. The toll button opens an alert dialog that loads
 * the ride's tolls into a list and keeps the total in an amount field. Edits change that total,
 * and deletes change it after a confirmation. The positive button sends the total as toll_charge
 * and shows it on the home screen. A second test pages through the tutorial the server returns for
 * section 10, and a third checks that a non-numeric total is refused without a request.
 */
package product.clicklabs.jugnoo.driver.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Ui.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.SignedIn;
import production.moto.driver.R;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EnterTollDialogTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start(SignedIn.RIDING_PHONE, "driver456");
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  /**
   * Reads the toll name from the row at that visible position.
   */
  private static String name(RecyclerView tolls, int row) {
    return ((TextView) tolls.getChildAt(row).findViewById(R.id.tvTollName)).getText().toString();
  }

  @Test
  public void theRidesTollsAreEditedAndRemovedIntoTheTollSent() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.driverHomeTollButton).performClick();
    AlertDialog tollDialog = ShadowAlertDialog.getLatestAlertDialog();
    RecyclerView tolls = tollDialog.findViewById(R.id.recyclerViewTolls);
    EditText amount = tollDialog.findViewById(R.id.editTextToll);
    // The tolls arrive from the server, so the test waits for both rows.
    waitFor(() -> tolls.getChildCount() == 2);
    assertEquals("Zirakpur toll plaza", name(tolls, 0));
    // The amount field holds the sum of the tolls, here 75.0.
    assertEquals("75.0", amount.getText().toString());

    // the second toll edited to 40, the first removed
    tolls.getChildAt(1).performClick();
    AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(edit).getView()).setText("40");
    edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // Worked total: the second toll set to 40 makes 70, so the first is 30 and the second was 45
    // before the edit.
    assertEquals("70.0", amount.getText().toString());
    tolls.getChildAt(0).findViewById(R.id.ivDelete).performClick();
    // Deleting asks for confirmation; only OK removes the row.
    ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, tolls.getChildCount());
    assertEquals("Dappar toll plaza", name(tolls, 0));
    // With the first toll removed, the total is just the edited 40.
    assertEquals("40.0", amount.getText().toString());

    tollDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> home.findViewById(R.id.driverHomeTollText).isShown());
    // The home screen shows the total with two decimals, while the request carries "40.0".
    assertTrue(((TextView) home.findViewById(R.id.driverHomeTollText)).getText().toString().contains("40.00"));
    assertEquals("40.0", server.requests().get(server.requests().size() - 1).get("toll_charge"));
  }

  @Test
  public void theTollEntryPagesThroughTheServersTollTutorial() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    // A location is set so the tutorial request can carry it.
    SignedIn.locatedAt(30.74, 76.78);
    home.findViewById(R.id.driverHomeTollButton).performClick();
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textViewHowToAddToll).performClick();
    // The tutorial dialog appears only once the server answers, so the test waits for its pager.
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.viewPagerInfo) != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ViewPager pages = dialog.findViewById(R.id.viewPagerInfo);
    assertEquals(2, pages.getAdapter().getCount());
    StubServer.Request tutorial = server.requests().stream().filter(r -> r.path.equals("/get_information")).findFirst().get();
    assertEquals("10", tutorial.get("section"));
    assertEquals("30.74", tutorial.get("latitude"));
    // Pages are inflated after layout, so the test waits for a child before reading the title.
    waitFor(() -> pages.getChildCount() > 0);
    assertEquals("Add a toll", ((TextView) pages.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

    dialog.findViewById(R.id.ivNext).performClick();
    assertEquals(1, pages.getCurrentItem());
    // Next on the last of the two pages closes the dialog instead of advancing.
    dialog.findViewById(R.id.ivNext).performClick();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void aTollThatIsNoNumberGetsAMessageAndIsNotSent() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.driverHomeTollButton).performClick();
    AlertDialog tollDialog = ShadowAlertDialog.getLatestAlertDialog();
    RecyclerView tolls = tollDialog.findViewById(R.id.recyclerViewTolls);
    waitFor(() -> tolls.getChildCount() == 2);
    ((EditText) tollDialog.findViewById(R.id.editTextToll)).setText(".");
    tollDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(home.getString(R.string.please_enter_some_value), ShadowToast.getTextOfLatestToast());
    assertFalse(server.requests().stream().anyMatch(r -> r.path.equals("/update_toll_data")));
  }
}
