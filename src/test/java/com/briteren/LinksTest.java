/*
 * Checks two helpers of the Links singleton: meeting URLs built on the configured base URL, where
 * only the AUDIO type adds a fragment starting video muted, and random room names.
 */
package com.briteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LinksTest {

  @Test
  public void audioMeetingsStartWithVideoMuted() {
    String base = BriteRenConfig.getInstance().getBaseUrl();
    assertEquals(base + "/room1#config.startWithVideoMuted=true", Links.INSTANCE.buildMeetingUrl("AUDIO", "room1"));
    assertEquals(base + "/room1", Links.INSTANCE.buildMeetingUrl("VIDEO", "room1"));
  }

  @Test
  public void roomNamesAreTenLowercaseLetters() {
    String a = Links.INSTANCE.generateRandomString();
    assertTrue(a.matches("[a-z]{10}"));
    // Two draws could match in principle, but with 26^10 possible names this is vanishingly
    // unlikely.
    assertNotEquals(a, Links.INSTANCE.generateRandomString());
  }
}
