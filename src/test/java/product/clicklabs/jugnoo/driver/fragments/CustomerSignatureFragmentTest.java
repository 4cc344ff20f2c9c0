package product.clicklabs.jugnoo.driver.fragments;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import product.clicklabs.jugnoo.driver.SignedIn;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerSignatureFragmentTest {

  /** The screen that asks for the signature: it hears of the upload. */
  public static class Host extends FragmentActivity implements CustomerSignatureFragment.Callback {
    String uploaded;

    @Override
    public void onSignatureUploaded(int engagementId, int deliveryId, String recipientName) {
      uploaded = engagementId + "/" + deliveryId + " " + recipientName;
    }

    @Override
    public void onBackRequested() {
    }
  }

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

  private static void sign(View pad) {
    long t = SystemClock.uptimeMillis();
    float[][] points = {{20, 20}, {60, 40}, {100, 30}, {140, 60}};
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
    for (int i = 1; i < points.length; i++) {
      pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
    }
    pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, points[3][0], points[3][1], 0));
  }

  @Test
  public void uploadsTheSignatureWithTheRecipientsName() {
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    host.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, CustomerSignatureFragment.Companion.newInstance(5002, 2)).commitNow();
    ShadowLooper.idleMainLooper();

    host.findViewById(R.id.bSubmit).performClick();
    assertEquals(host.getString(R.string.provide_sign_msg), ShadowToast.getTextOfLatestToast());

    sign(host.findViewById(R.id.spSignaturePad));
    assertEquals(View.VISIBLE, host.findViewById(R.id.tvReset).getVisibility());
    ((EditText) host.findViewById(R.id.etCustomerName)).setText("  Priya Sharma ");
    host.findViewById(R.id.bSubmit).performClick();
    waitFor(() -> host.uploaded != null);
    assertEquals("5002/2 Priya Sharma", host.uploaded);
    assertEquals("delivered: Priya Sharma (signed)", server.delivery(5002, 2));
  }
}
