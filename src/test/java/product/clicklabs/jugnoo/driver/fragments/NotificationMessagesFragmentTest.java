package product.clicklabs.jugnoo.driver.fragments;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.driver.SignedIn;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessagesFragmentTest {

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
  public void aMessageWithoutAnImageShowsItsTextOnly() {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NotificationMessagesFragment()).commitNow();
    RecyclerView messages = host.findViewById(R.id.recyclerViewItems);
    waitFor(() -> messages.getChildCount() > 0 && messages.getChildAt(0).findViewById(R.id.textViewTitle) != null);

    View row = messages.getChildAt(0);
    assertEquals("Weekly payout", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
    assertEquals(View.GONE, row.findViewById(R.id.linearLayoutNotificationImage).getVisibility());
  }
}
