/*
 * Calls HomeUtil's server-backed actions with a signed-in session and a bare Activity as context.
 * The Get a call action must send the session, operator and device fields along with the saved
 * locale. Saving an address and then deleting it must make Data.userData's list follow the
 * server's answer. A repeated delete must show the server's refusal. Each check reads the server's
 * newest request through last.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.datastructure.SearchResultNew;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import production.moto.driver.R;
import stubserver.DriverServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeUtilTest {

  private DriverServer server;
  private Activity activity;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
    // A plain Activity serves as the context passed to HomeUtil and Prefs.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void stop() {
    stubserver.Ui.settle();
    server.stop();
  }

  private static String dialogMessage() {
    return ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.textMessage) == null
        ? "" : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
  }

  /**
   * Newest request in the server log; the get throws when the log is empty.
   */
  private StubServer.Request last() {
    return server.requests().get(server.requests().size() - 1);
  }

  @Test
  public void getACallOnTheHomeAsksTheServerToCallTheDriverBack() {
    // The language is saved first so the request's locale can be checked as hi.
    Prefs.with(activity).save("selected_language", "hi");

    SignedIn.fromMenu("Get a call");
    // Tapping OK on the confirmation dialog sends the call request.
    DialogPopup.currentDialog.findViewById(R.id.btnOk).performClick();

    waitFor(() -> dialogMessage().equals("We will call you shortly."));
    StubServer.Request call = last();
    assertEquals("/schedule_call_driver", call.path);
    assertEquals(server.accessToken(SignedIn.PHONE), call.get("access_token"));
    assertEquals(SignedIn.PHONE, call.get("phone_no"));
    assertEquals(activity.getString(R.string.white_label_key), call.get("operator_token"));
    assertEquals("1", call.get("login_type"));
    assertEquals("0", call.get("device_type"));
    assertEquals("hi", call.get("locale"));
  }

  @Test
  public void savedAddressesFollowTheServersListAndAFailedDeleteIsShown() {
    HomeUtil.saveAddress(activity, new SearchResultNew("home", "House 5, Sector 17", "", 30.7410, 76.7790), false);
    // the new home address replaces the one the driver signed in with
    waitFor(() -> "House 5, Sector 17".equals(Data.userData.getSearchResults().get(0).getAddress()));
    SearchResultNew home = Data.userData.getSearchResults().get(0);
    assertEquals(1, Data.userData.getSearchResults().size());
    assertEquals(server.accessToken(SignedIn.PHONE), last().get("access_token"));

    // Passing true deletes the address by the id the server assigned, leaving the list empty.
    HomeUtil.saveAddress(activity, home, true);
    waitFor(() -> Data.userData.getSearchResults().isEmpty());
    assertEquals(home.getAddressId(), last().get("address_id"));

    // Deleting the same address a second time fails on the server, and its message is shown in a
    // dialog.
    HomeUtil.saveAddress(activity, home, true);
    waitFor(() -> dialogMessage().equals("No such address."));
  }
}
