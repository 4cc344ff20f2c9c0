/*
 * Gives ContactsFetchAsync a fake address book through a content provider and checks the contact
 * list it produces. AddressBook answers the contacts query with all rows and flags which ones have
 * a number. It answers any other query with the number of the contact whose id is the first
 * selection argument. fetch runs the task on a fresh activity and renders each loaded bean as
 * "name phone relation", followed by a "loaded" marker.
 */
package product.clicklabs.jugnoo.driver.emergency;

import static org.junit.Assert.assertEquals;
import static stubserver.Ui.waitFor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.clicklabs.jugnoo.driver.emergency.models.ContactBean;

@RunWith(RobolectricTestRunner.class)
public class ContactsFetchAsyncTest {

  /** The phone's address book: contacts and their numbers (number, type). */
  public static class AddressBook extends ContentProvider {
    /**
     * Each row holds id, name, number and phone type; an empty number means the contact has none.
     */
    static final String[][] CONTACTS = {{"1", "ravi", "98765 43210", "2"}, {"2", "Amit", "98111-11111", "1"},
        {"3", "Neha", "98222 22222", "3"}, {"4", "Ravi Kumar", "9876543210", "2"}, {"5", "Shop", "12", "3"},
        {"6", "Zoya", "", ""}};

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      if (uri.equals(Contacts.CONTENT_URI)) {
        MatrixCursor contacts = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME,
            Contacts.HAS_PHONE_NUMBER, Contacts.PHOTO_URI});
        for (String[] c : CONTACTS) {
          // HAS_PHONE_NUMBER is derived from whether a number exists, so row 6 reports 0.
          contacts.addRow(new Object[]{c[0], c[1], c[2].isEmpty() ? "0" : "1", null});
        }
        return contacts;
      }
      // Any URI other than the contacts table is treated as the phone table; args[0] is taken as
      // the contact id.
      MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
      for (String[] c : CONTACTS) {
        if (c[0].equals(args[0]) && !c[2].isEmpty()) {
          phones.addRow(new Object[]{c[2], c[3]});
        }
      }
      return phones;
    }

    public boolean onCreate() {
      return true;
    }

    public String getType(Uri uri) {
      return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  private String fetch() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ArrayList<ContactBean> contacts = new ArrayList<>();
    StringBuilder loaded = new StringBuilder();
    new ContactsFetchAsync(activity, contacts, new ContactsFetchAsync.Callback() {
      public void onContactsLoaded(ArrayList<ContactBean> beans) {
        for (ContactBean bean : beans) {
          loaded.append(bean.getName()).append(' ').append(bean.getPhone()).append(' ').append(bean.getRelation()).append('\n');
        }
        loaded.append("loaded");
      }

      public void onFetchStarted() {
      }

      public void onCancel() {
      }
    }).execute();
    // The marker is appended after all beans, so waitFor knows the callback has completed.
    waitFor(() -> loaded.toString().endsWith("loaded"));
    return loaded.toString();
  }

  @Test
  public void contactsWithAValidNumberAreListedOncePerNumberByName() {
    // Registering under the contacts authority makes ContentResolver queries for contacts reach
    // AddressBook.
    Robolectric.buildContentProvider(AddressBook.class).create("com.android.contacts");
    // Worked case: "98111-11111" of type 1 becomes 9811111111 Home; rows 1 and 4 both reduce to
    // 9876543210 and appear once, under row 1's name; "12" and the empty number are dropped; order
    // ignores case, so ravi sorts after Neha.
    assertEquals("Amit 9811111111 Home\nNeha 9822222222 Work\nravi 9876543210 Mobile\nloaded", fetch());
  }

  @Test
  public void withoutAnAddressBookTheListComesBackEmpty() {
    // With no provider registered, the callback still fires, with an empty list.
    assertEquals("loaded", fetch());
  }
}
