/*
 * One checklist entry: a Checklist CustomField parses its JSON data into a list of these, and
 * isChecked decides whether the field counts as filled. writeToParcel writes id, value and check
 * in the order the private constructor reads them back.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomFieldCheckListItem implements Parcelable {
  private String id;
  private String value;
  private String check;

  @Override
  public String toString() {
    return "id: " + id + ", value: " + value + ", check: " + check;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.value);
    dest.writeString(this.check);
  }

  private CustomFieldCheckListItem(Parcel in) {
    this.id = in.readString();
    this.value = in.readString();
    this.check = in.readString();
  }

  public static final Parcelable.Creator<CustomFieldCheckListItem> CREATOR =
      new Parcelable.Creator<CustomFieldCheckListItem>() {
        @Override
        public CustomFieldCheckListItem createFromParcel(Parcel source) {
          return new CustomFieldCheckListItem(source);
        }

        @Override
        public CustomFieldCheckListItem[] newArray(int size) {
          return new CustomFieldCheckListItem[size];
        }
      };

  public boolean isChecked() {
    // check is kept as text: only "true" in any case counts as checked, so null, "1" or "yes" give
    // false.
    return "true".equalsIgnoreCase(check);
  }

  public String getValue() {
    return value;
  }

  public void setCheck(String check) {
    this.check = check;
  }

  public String getText() {
    // getText is another name for getValue, and setCheckValue is another name for setCheck.
    return getValue();
  }

  public void setCheckValue(String check) {
    setCheck(check);
  }
}
