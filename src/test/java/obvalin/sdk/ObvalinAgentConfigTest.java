/*
 * Tests for the SDK's configuration entry point and its builders. configure takes a built
 * attribute set and writes tokens, agent data, position and language into the app's stores,
 * replacing an earlier session. Config.getServerUrl returns a default URL until a manual mode and
 * URL are written to the agent preferences. The two builders reject a missing device token,
 * template, phone number or country code with fixed messages.
 */
package obvalin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;

import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Dependencies;
import obvalin.utility.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObvalinAgentConfigTest {

  /**
   * A valid user left unbuilt, with both required fields set and a position that configure stores.
   */
  private static CaptureUserData.Builder user() {
    return new CaptureUserData.Builder().phoneNumber("5550100").countryCode("+1")
        .latitude(52.52).longitude(13.405);
  }

  @Test
  public void configureStoresTokensTypeAttributesPositionAndLanguage() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // An old token is saved first, so the test shows configure replacing it and clearing the saved
    // login data.
    Dependencies.saveAccessToken(host, "old-token");
    // Values reappear under other names below: pollInterval 3 is read back as the device type and
    // callbackUrl "de" as the language.
    ObvalinConfigAttributes attributes = new ObvalinConfigAttributes.Builder()
        .userData(user().build()).deviceToken("push-1").template("Parcel").pollInterval(3)
        .callbackUrl("de").appName("Host").build();
    attributes.setAccessToken("sdk-token");

    ObvalinAgentConfig.configure(host, attributes);

    assertNull(Dependencies.getLoginData(host));
    assertEquals("sdk-token", Dependencies.getAccessToken(host));
    assertEquals("push-1", Dependencies.getDeviceToken(host));
    assertEquals(3, Dependencies.getDeviceType(host));
    assertEquals("Parcel", Dependencies.getAgentData(host).getTemplate());
    assertEquals("Host", Dependencies.getAgentData(host).getAppName());
    // Coordinates are kept as the long bits of the double, so they are decoded with
    // longBitsToDouble.
    assertEquals(52.52, Double.longBitsToDouble(Prefs.with(host).getLong("obvalin_latitude", 0)), 0);
    assertEquals(13.405, Double.longBitsToDouble(Prefs.with(host).getLong("obvalin_longitude", 0)), 0);
    assertEquals("de", AppManager.getInstance().getLanguage(host));

    assertEquals("https://api.delivery.example/", Config.getServerUrl(host));
    // commit writes synchronously, so the next getServerUrl already sees MANUAL mode and returns
    // the manual URL.
    host.getSharedPreferences("obvalin_agent_prefs", Context.MODE_PRIVATE).edit()
        .putString("obvalin_app_mode", "MANUAL")
        .putString("obvalin_app_manual_mode", "http://127.0.0.1:9/").commit();
    assertEquals("http://127.0.0.1:9/", Config.getServerUrl(host));
  }

  @Test
  public void buildersRefuseAMissingDeviceTokenTemplatePhoneOrCountryCode() {
    // Checks run in order: the device token before the template; attribute errors are
    // IllegalArgumentException, user errors IllegalStateException.
    assertEquals("Device token can not be empty!", assertThrows(IllegalArgumentException.class,
        () -> new ObvalinConfigAttributes.Builder().build()).getMessage());
    assertEquals("Template can not be empty!", assertThrows(IllegalArgumentException.class,
        () -> new ObvalinConfigAttributes.Builder().deviceToken("push-1").build()).getMessage());
    assertEquals("Phone number can not be empty!", assertThrows(IllegalStateException.class,
        () -> new CaptureUserData.Builder().countryCode("+1").build()).getMessage());
    assertEquals("Country Code can not be empty!", assertThrows(IllegalStateException.class,
        () -> new CaptureUserData.Builder().phoneNumber("5550100").build()).getMessage());
  }
}
