/*
 * Builds the two notification trampoline screens from an intent with action push and a JSON
 * payload extra, and checks which screen each starts. HomeActivity.instance is cleared before each
 * test so that no home from an earlier test counts as open.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.datastructure.PushFlags;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/** The notification trampolines: PushClickActivity and PushHandoverActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushClickActivityTest {

  @Before
  public void noHome() {
    HomeActivity.instance = null;
  }

  /**
   * Intent for the given screen with action push and the payload string as its payload extra.
   */
  private static Intent push(Class<?> screen, String payload) {
    return new Intent(RuntimeEnvironment.getApplication(), screen).setAction("push").putExtra("payload", payload);
  }

  @Test
  public void aChatPushRemembersToOpenTheChatAndStartsTheSplash() {
    // The payload's flag is CHAT_MESSAGE's kOrdinal, the value that makes the click store
    // open_chat before starting the splash.
    PushClickActivity click = Robolectric.buildActivity(PushClickActivity.class,
        push(PushClickActivity.class, "{\"flag\":" + PushFlags.CHAT_MESSAGE.kOrdinal + "}")).setup().get();
    assertTrue(click.isFinishing());
    assertEquals(DriverSplashActivity.class.getName(),
        shadowOf(click).getNextStartedActivity().getComponent().getClassName());
    assertTrue(Prefs.with(click).getBoolean("open_chat", false));
  }

  @Test
  public void anotherPushOnlyStartsTheSplash() {
    // Any other flag, here the next ordinal, still starts the splash but leaves open_chat false.
    PushClickActivity click = Robolectric.buildActivity(PushClickActivity.class,
        push(PushClickActivity.class, "{\"flag\":" + (PushFlags.CHAT_MESSAGE.kOrdinal + 1) + "}")).setup().get();
    assertEquals(DriverSplashActivity.class.getName(),
        shadowOf(click).getNextStartedActivity().getComponent().getClassName());
    assertFalse(Prefs.with(click).getBoolean("open_chat", false));
  }

  @Test
  public void aHandedOverPushGoesToTheOpenHomeElseToTheSplash() {
    // With no home instance, the handover forwards the payload unchanged to the splash.
    PushHandoverActivity toSplash = Robolectric.buildActivity(PushHandoverActivity.class,
        push(PushHandoverActivity.class, "{}")).setup().get();
    Intent started = shadowOf(toSplash).getNextStartedActivity();
    assertEquals(DriverSplashActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("{}", started.getStringExtra("payload"));

    // A home created without setup is enough to make instance non-null; the handover then brings
    // that home to the front with FLAG_ACTIVITY_REORDER_TO_FRONT and the push action, and
    // finishes.
    HomeActivity.instance = Robolectric.buildActivity(HomeActivity.class).get();
    PushHandoverActivity toHome = Robolectric.buildActivity(PushHandoverActivity.class,
        push(PushHandoverActivity.class, "{}")).setup().get();
    started = shadowOf(toHome).getNextStartedActivity();
    assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    assertEquals("push", started.getAction());
    assertTrue(toHome.isFinishing());
  }
}
