package product.clicklabs.jugnoo.driver.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static stubserver.Ui.waitFor;

import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.SignedIn;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class TutorialInfoDialogTest {

  private DriverServer server;

  @Before
  public void signIn() throws Exception {
    server = SignedIn.start();
  }

  @After
  public void stopServer() {
    stubserver.Ui.settle();
    server.stop();
  }

  @Test
  public void pagesThroughTheServersTollTutorial() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    TutorialInfoDialog.INSTANCE.showAddToll(home, new LatLng(30.74, 76.78));
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.viewPagerInfo) != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ViewPager pages = dialog.findViewById(R.id.viewPagerInfo);
    assertEquals(2, pages.getAdapter().getCount());
    assertEquals("10", server.requests().get(server.requests().size() - 1).get("section"));
    waitFor(() -> pages.getChildCount() > 0);
    assertEquals("Add a toll", ((TextView) pages.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());

    dialog.findViewById(R.id.ivNext).performClick();
    assertEquals(1, pages.getCurrentItem());
    dialog.findViewById(R.id.ivNext).performClick();
    assertFalse(dialog.isShowing());
  }
}
