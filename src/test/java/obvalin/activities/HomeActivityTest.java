package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import obvalin.agent.sdk.R;
import obvalin.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ObvalinServer;
import stubserver.Ui;

// A phone-sized screen: the list shares the map area with the top bar and the new-task button.
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  private ObvalinServer server;
  private HomeActivity home;

  @Before
  public void signInToHome() throws Exception {
    // Taps are throttled against the last allowed tap, kept across tests in a static field.
    Field lastClick = Utils.class.getDeclaredField("mLastClickTime");
    lastClick.setAccessible(true);
    lastClick.setLong(null, 0);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    server = ObvalinServer.start();
    Ui.pointObvalinAt(RuntimeEnvironment.getApplication(), server);
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    ((EditText) launcher.findViewById(R.id.etEmail)).setText("agent@obvalin.test");
    ((EditText) launcher.findViewById(R.id.etPassword)).setText("secret123");
    launcher.findViewById(R.id.btnSignIn).performClick();
    Ui.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
    home = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity())
        .setup().get();
    RecyclerView list = home.findViewById(R.id.recyclerview);
    Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private void click(int id) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    home.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String nextScreen() {
    Intent next = shadowOf(home).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void todaysTasksShowAsTextsInTheList() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    String texts = Ui.texts(home);
    assertTrue(texts, texts.contains("Green Grocer"));
    assertTrue(texts, texts.contains("Cafe Linden"));
    assertTrue(texts, texts.contains("Bo Berg"));
    assertEquals(View.GONE, home.findViewById(R.id.frameBottomSheet).getVisibility());
  }

  @Test
  public void theBurgerOpensTheSideMenuWhoseEntriesOpenTheirScreens() {
    assertEquals(View.VISIBLE, home.findViewById(R.id.llBurgerButton).getVisibility());
    click(R.id.llBurgerButton);
    assertEquals(View.VISIBLE, home.findViewById(R.id.layout_side_menu).getVisibility());
    click(R.id.llProfile);
    assertEquals(ProfileActivity.class.getName(), nextScreen());
    click(R.id.tvSettings);
    assertEquals(SettingsActivity.class.getName(), nextScreen());
    click(R.id.tvSchedules);
    assertEquals(ScheduleActivity.class.getName(), nextScreen());
    click(R.id.llEarnings);
    assertEquals(EarningsActivity.class.getName(), nextScreen());
    click(R.id.tvAgentWallet);
    assertEquals(AgentWalletActivity.class.getName(), nextScreen());
    click(R.id.tvNotifications);
    assertEquals(NotificationsActivity.class.getName(), nextScreen());
    click(R.id.llHistory);
    assertEquals(HomeActivity.class.getName(), nextScreen());
  }

  @Test
  public void theSupportEntryMailsTheServersSupportAddress() {
    click(R.id.llBurgerButton);
    click(R.id.tvSupport);
    Intent[] chooser = new Intent[1];
    Ui.waitFor(() -> {
      Intent next = shadowOf(home).getNextStartedActivity();
      chooser[0] = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : chooser[0];
      return chooser[0] != null;
    });
    Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertTrue(mail.getData().getSchemeSpecificPart().startsWith("support@obvalin.test?"));
    assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/get_support_email")));
  }

  @Test
  public void theDutySwitchTurnsTheAgentOnAndOffDutyAtTheServer() {
    click(R.id.vFleetStatus);
    Ui.waitFor(() -> dutyChanges().equals(List.of("1")));
    Ui.waitFor(() -> home.findViewById(R.id.layout_fleet_status).getVisibility() == View.GONE);
    assertTrue(Ui.texts(home).contains("On duty"));
    click(R.id.vFleetStatus);
    Ui.waitFor(() -> dutyChanges().equals(List.of("1", "0")));
    Ui.waitFor(() -> home.findViewById(R.id.layout_fleet_status).getVisibility() == View.VISIBLE);
    assertTrue(Ui.texts(home).contains("Off duty"));
  }

  private List<String> dutyChanges() {
    return server.requests().stream().filter(r -> r.path.equals("/change_fleet_status"))
        .map(r -> r.get("is_available")).collect(Collectors.toList());
  }

  @Test
  public void aSearchKeywordNarrowsTheList() {
    click(R.id.llFilterIcon);
    ((EditText) home.findViewById(R.id.etSearch)).setText("Linden");
    click(R.id.btnApplyFilter);
    RecyclerView list = home.findViewById(R.id.recyclerview);
    assertEquals(1, list.getAdapter().getItemCount());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(Ui.texts(home).contains("Green Grocer"));
  }
}
