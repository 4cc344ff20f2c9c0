/*
 * Opens the incentive screen from the home menu and waits for the server's four programs. It opens
 * the Weekday bonus program's details, checks its description and figure, and checks that back
 * hides the details panel.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Ui.texts;
import static stubserver.Ui.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import production.moto.driver.R;
import stubserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
public class IncentiveActivityTest {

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
  public void listsTheProgramsAndOpensOnesDetails() {
    IncentiveActivity incentive = SignedIn.open(IncentiveActivity.class, "Incentive");
    RecyclerView programs = incentive.findViewById(R.id.rvPrograms);
    waitFor(() -> programs.getAdapter() != null && programs.getAdapter().getItemCount() == 4);
    assertTrue(texts(incentive).contains("Weekday bonus"));
    assertTrue(texts(incentive).contains("Festival bonus"));

    // Looks for the laid-out row whose name reads Weekday bonus; rows without a tvProgramName are
    // passed over and the last match wins, and if none is laid out weekday stays null and the
    // click below throws.
    View weekday = null;
    for (int i = 0; i < programs.getChildCount(); i++) {
      TextView name = programs.getChildAt(i).findViewById(R.id.tvProgramName);
      weekday = name != null && "Weekday bonus".equals(name.getText().toString()) ? programs.getChildAt(i) : weekday;
    }
    weekday.findViewById(R.id.ivProgramDetails).performClick();
    // The description view exists only once the details have loaded, so the test polls for it.
    waitFor(() -> incentive.findViewById(R.id.tvDescription) != null);
    assertEquals(View.VISIBLE, incentive.findViewById(R.id.llProgramDetails).getVisibility());
    assertEquals("Complete rides this week to earn a bonus.",
        ((TextView) incentive.findViewById(R.id.tvDescription)).getText().toString());
    assertTrue(texts(incentive).contains("300"));

    // Back hides the details panel.
    incentive.onBackPressed();
    assertEquals(View.GONE, incentive.findViewById(R.id.llProgramDetails).getVisibility());
  }
}
