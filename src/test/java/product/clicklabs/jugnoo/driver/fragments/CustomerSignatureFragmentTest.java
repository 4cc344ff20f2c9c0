/*
 * Tests the customer-signature step of a delivery ride. The driver opens deliveries, expands the
 * second delivery's row and selects it, which makes it the one in progress. Deliver opens a
 * signature screen with a pad and a name field. Submit is refused until something is drawn; a
 * signed submit then records the delivery as delivered and closes the screen. A second test checks
 * that pausing and resuming the home activity keeps the signature screen open.
 */
package product.clicklabs.jugnoo.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.SignedIn;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerSignatureFragmentTest {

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

  private static void sign(View pad) {
    // One stroke: a down, three moves 20 ms apart and an up at the last point, all sharing down
    // time t and a zero meta state.
    long t = SystemClock.uptimeMillis();
    float[][] points = {{20, 20}, {60, 40}, {100, 30}, {140, 60}};
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
    for (int i = 1; i < points.length; i++) {
      pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
    }
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, points[3][0], points[3][1], 0));
  }

  @Test
  public void theCustomerSignsForThePickedDeliveryWhichEndsItsStop() {
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    home.findViewById(R.id.driverHomeDeliveries).performClick();
    ShadowLooper.idleMainLooper();
    // the second delivery's row, picked, is the one in progress
    RecyclerView deliveries = home.findViewById(R.id.recyclerViewDeliveryInfos);
    // Row 2 is the second delivery, after the start row and the first delivery; the first click
    // expands it to reveal buttonSelect.
    deliveries.getChildAt(2).performClick();
    ShadowLooper.idleMainLooper();
    deliveries.getChildAt(2).findViewById(R.id.buttonSelect).performClick();
    ShadowLooper.idleMainLooper();
    // Selecting the second delivery puts the first back to pending.
    assertTrue(texts(home).contains("House 7, Sector 12, Panchkula\nPending\n"));
    assertTrue(texts(home).contains("Shop 3, Sector 9, Panchkula\nIn progress\n"));

    home.findViewById(R.id.buttonDeliver).performClick();
    ShadowLooper.idleMainLooper();
    home.findViewById(R.id.bSubmit).performClick();
    // Submitting with an empty pad only shows a toast.
    assertEquals(home.getString(R.string.provide_sign_msg), ShadowToast.getTextOfLatestToast());
    sign(home.findViewById(R.id.spSignaturePad));
    ((EditText) home.findViewById(R.id.etCustomerName)).setText("  Priya Sharma ");
    home.findViewById(R.id.bSubmit).performClick();

    // The list shrinks to 3 once the server has recorded the delivery.
    waitFor(() -> deliveries.getAdapter().getItemCount() == 3);
    // The stub records status, name and that a signature came with it.
    assertEquals("delivered: Priya Sharma (signed)", server.delivery(6003, 2));
    // A missing pad means the signature screen has closed.
    assertNull(home.findViewById(R.id.spSignaturePad));
    assertTrue(texts(home).contains("House 7, Sector 12, Panchkula\nPending\n"));
  }

  @Test
  public void theSignatureScreenStaysWhenTheHomeIsPausedAndResumed() {
    ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
    HomeActivity home = controller.get();
    home.findViewById(R.id.driverHomeDeliveries).performClick();
    ShadowLooper.idleMainLooper();
    RecyclerView deliveries = home.findViewById(R.id.recyclerViewDeliveryInfos);
    deliveries.getChildAt(2).performClick();
    ShadowLooper.idleMainLooper();
    deliveries.getChildAt(2).findViewById(R.id.buttonSelect).performClick();
    home.findViewById(R.id.buttonDeliver).performClick();
    ShadowLooper.idleMainLooper();
    sign(home.findViewById(R.id.spSignaturePad));

    // Pausing and resuming must not drop the screen or the signature drawn on it.
    controller.pause().resume();
    ShadowLooper.idleMainLooper();
    assertNotNull(home.findViewById(R.id.spSignaturePad));
  }
}
