/*
 * Tests the e-mail suggestion store: it is null when empty, keeps a repeated address once, holds
 * at most 20 with the newest last, and can remove one.
 */
package product.clicklabs.jugnoo.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

  @Test
  public void remembersEmailsOnceAndAtMostTwenty() {
    Database db = Database.getInstance(RuntimeEnvironment.getApplication());
    assertNull(db.getEmailSuggestions());
    db.addEmailSuggestion("a@x.com");
    // Adding the same address again returns 1 and leaves a single entry.
    assertEquals(1, db.addEmailSuggestion("a@x.com"));
    assertArrayEquals(new String[]{"a@x.com"}, db.getEmailSuggestions());
    // With 26 distinct addresses added, only 20 remain and user24 is last, so the oldest are
    // dropped first.
    for (int i = 0; i < 25; i++) {
      db.addEmailSuggestion("user" + i + "@x.com");
    }
    String[] emails = db.getEmailSuggestions();
    assertEquals(20, emails.length);
    assertEquals("user24@x.com", emails[emails.length - 1]);
    db.removeEmailSuggestion("user24@x.com");
    assertFalse(Arrays.asList(db.getEmailSuggestions()).contains("user24@x.com"));
    db.close();
  }
}
