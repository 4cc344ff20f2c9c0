/*
 * Robolectric tests of two helpers in UtilsKtKt: fare calculation from a distance in metres, and
 * splitting a phone number into country code, country ISO and local number. Each split is joined
 * with "|", so empty parts show up in the expected strings.
 */
package product.clicklabs.jugnoo.driver.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import product.clicklabs.jugnoo.driver.datastructure.FareStructure;

@RunWith(RobolectricTestRunner.class)
public class UtilsKtTest {

  @Test
  public void aFareIsPerKmUpToTheThresholdAndAtTheLaterRateBeyond() {
    // FareStructure(10, 8, 6) is read here as a 10 km threshold, 8 per km up to it and 6 per km
    // beyond.
    FareStructure fare = new FareStructure(10, 8, 6);
    // 5000 m is 5 km, all under the threshold: 5 × 8 = 40.
    assertEquals(40.0, UtilsKtKt.calculateFare(5000, fare), 1e-9);
    // 12000 m is 12 km: the first 10 at 8 give 80, and the 2 beyond at 6 give 12, for 92.
    assertEquals(10 * 8 + 2 * 6, UtilsKtKt.calculateFare(12000, fare), 1e-9);
    // An argument that is not a FareStructure yields a fare of 0.
    assertEquals(0.0, UtilsKtKt.calculateFare(12000, "not a fare"), 0);
  }

  private static String split(String number) {
    Context context = RuntimeEnvironment.getApplication();
    CountryCodePhoneNo split = UtilsKtKt.splitPhoneNumber(context, number);
    // Joining with "|" keeps empty parts visible, for example "||12".
    return split.getCountryCode() + "|" + split.getCountryIso() + "|" + split.getPhoneNo();
  }

  @Test
  public void aPhoneNumberSplitsIntoItsCountryAndTenDigits() {
    assertEquals("+91|IN|9876543210", split("+91 98765 43210"));
    assertEquals("+1|US|2025550143", split("+1 202-555-0143"));
    // no country without a "+": a leading 0 is dropped
    assertEquals("||9876543210", split("098765 43210"));
    // a number that does not parse keeps its digits only
    assertEquals("||12", split("+12"));
  }
}
