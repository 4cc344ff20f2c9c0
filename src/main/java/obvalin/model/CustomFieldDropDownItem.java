/*
 * One option of a dropdown field, with a numeric id and a display value, listed in CustomField's
 * dropDownItems and parceled with it through CREATOR. The only constructor reads from a Parcel,
 * taking id first and then value, the same order writeToParcel uses.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomFieldDropDownItem implements Parcelable {
  private int id;
  private String value;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.value);
  }

  private CustomFieldDropDownItem(Parcel in) {
    this.id = in.readInt();
    this.value = in.readString();
  }

  public static final Parcelable.Creator<CustomFieldDropDownItem> CREATOR =
      new Parcelable.Creator<CustomFieldDropDownItem>() {
        @Override
        public CustomFieldDropDownItem createFromParcel(Parcel source) {
          return new CustomFieldDropDownItem(source);
        }

        @Override
        public CustomFieldDropDownItem[] newArray(int size) {
          return new CustomFieldDropDownItem[size];
        }
      };

  public int getId() {
    return id;
  }

  public String getValue() {
    return value;
  }
}
