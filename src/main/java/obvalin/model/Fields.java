/*
 * Container for a form: its CustomField list, optional fields, labels, an Extras object and a
 * count, passed around as one Parcelable. getCustomFieldList, getFields and getItems all return
 * the same customFields list, which is also public. The parcel order is lists, labels, extras,
 * count, and the constructor reads them in that order.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Fields implements Parcelable {
  public ArrayList<CustomField> customFields;
  private ArrayList<AppOptionalField> optionalFields;
  private ArrayList<String> labels;
  private Extras extras;
  private int count;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each typed list is written through its elements' writeToParcel and rebuilt with their
    // CREATOR; a null list comes back as null.
    dest.writeTypedList(this.customFields);
    dest.writeTypedList(this.optionalFields);
    dest.writeStringList(this.labels);
    dest.writeParcelable(this.extras, flags);
    dest.writeInt(this.count);
  }

  Fields(Parcel in) {
    this.customFields = in.createTypedArrayList(CustomField.CREATOR);
    this.optionalFields = in.createTypedArrayList(AppOptionalField.CREATOR);
    this.labels = in.createStringArrayList();
    this.extras = in.readParcelable(Extras.class.getClassLoader());
    this.count = in.readInt();
  }

  public static final Parcelable.Creator<Fields> CREATOR =
      new Parcelable.Creator<Fields>() {
        @Override
        public Fields createFromParcel(Parcel source) {
          return new Fields(source);
        }

        @Override
        public Fields[] newArray(int size) {
          return new Fields[size];
        }
      };

  public ArrayList<AppOptionalField> getOptionalFields() {
    return optionalFields;
  }

  public ArrayList<CustomField> getCustomFields() {
    return customFields;
  }

  public Extras getExtras() {
    return extras;
  }

  public ArrayList<String> getLabels() {
    return labels;
  }

  public int getCount() {
    return count;
  }

  public boolean hasExtras() {
    // Callers can test this before using getExtras, which may return null.
    return extras != null;
  }

  public void setExtras(Extras extras) {
    this.extras = extras;
  }

  public ArrayList<CustomField> getCustomFieldList() {
    return getCustomFields();
  }

  public ArrayList<CustomField> getFields() {
    return getCustomFields();
  }

  public ArrayList<CustomField> getItems() {
    return getCustomFields();
  }
}
