/*
 * Picks Hindi from the two languages the server lists. The tap finishes the screen at once and
 * saves hi under selected_language. The server's stored locale for the phone then changes to hi,
 * which the test waits for.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.waitFor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.driver.utils.Prefs;
import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class LanguagePrefrencesActivityTest {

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
  public void picksALanguageFromTheServersList() {
    LanguagePrefrencesActivity languages = SignedIn.open(LanguagePrefrencesActivity.class, "Select language");
    ListView list = languages.findViewById(R.id.listView);
    // The list fills once the server answers, so the test polls until both rows are there.
    waitFor(() -> list.getAdapter().getCount() == 2);
    View hindi = list.getAdapter().getView(1, null, list);
    assertEquals("हिन्दी", ((TextView) hindi.findViewById(R.id.languageName)).getText().toString());

    // The tap goes to the row's relative view built by the adapter at position 1.
    hindi.findViewById(R.id.relative).performClick();
    assertTrue(languages.isFinishing());
    assertEquals("hi", Prefs.with(languages).getString("selected_language", ""));
    waitFor(() -> "hi".equals(server.locale(SignedIn.PHONE)));
  }
}
