/*
 * Holds one configurable form field that Gson fills from JSON (child_items is mapped by name) and
 * that moves between Android components as a Parcelable. Code strings such as required, appSide
 * and visibilityFlag are parsed into integers by the is* checks. data, fleetData and rawData stay
 * untyped Objects; the get*String methods turn them into text, serializing to JSON for Table and
 * BarcodeVerification fields. isValidInput combines these with the user's updatedValue, the
 * needsUpdate flag and an optional Listener's status to decide whether a required field is still
 * missing. Many public methods are alternate names that route to the same few fields.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.model.verifybarcode.Datum;
import obvalin.utility.Utils;

public class CustomField implements Parcelable {

  private String label;
  private String hint;
  private String value;
  private String required;
  private String dataType;
  private String appSide;
  private String hintValue;
  private String placeholder;
  private int position;
  private String visibilityFlag;
  private String note;
  private String subtitle;
  private String helpText;
  /** Raw value of the field; serialized with Gson when the field is a Table. */
  private Object rawData;
  /**
   * Field data. For Table and BarcodeVerification fields it may hold a parsed JSON structure that
   * is serialized with Gson when it is read as a string.
   */
  private Object data;
  private Object fleetData;
  private Object extraData;
  @SerializedName("child_items")
  private ArrayList<ChildItem> childItems;
  private ArrayList<Caption> captions;
  private ArrayList<ImageListItem> images;
  private boolean readOnly;
  private ArrayList<CustomFieldDropDownItem> dropDownItems;
  /**
   * Transient, so Gson skips it, and writeToParcel does not write it either; a pending user entry
   * does not survive parceling.
   */
  private transient String updatedValue;
  private boolean needsUpdate;
  private boolean editable;
  /**
   * Also transient and never parceled, so a field rebuilt from a Parcel has no listener until
   * setListener is called, and getListenerStatus returns null for it.
   */
  private transient Listener listener;
  private String childLabel;
  private String parentLabel;
  private String defaultData;
  private String expiryDate;
  private int imageSource;
  private int accessLevel;
  private String updatedAt;
  private boolean error;

  public CustomField() {}

  @Override
  public String toString() {
    // Only a subset of the fields is printed; images, captions, child items and the label-related
    // strings are left out.
    return "label: "
        + label
        + ", value: "
        + value
        + ", required: "
        + required
        + ", data_type: "
        + dataType
        + ", data: "
        + data
        + ", fleet_data: "
        + fleetData
        + ", app_side: "
        + appSide
        + ", dropdown: "
        + (dropDownItems == null ? null : dropDownItems.toString())
        + ", updatedValue: "
        + updatedValue
        + ", needsUpdate: "
        + needsUpdate;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.label);
    dest.writeString(this.hint);
    dest.writeString(this.value);
    dest.writeString(this.required);
    dest.writeString(this.dataType);
    dest.writeString(this.appSide);
    dest.writeString(this.hintValue);
    dest.writeString(this.placeholder);
    dest.writeInt(this.position);
    dest.writeByte(this.readOnly ? (byte) 1 : (byte) 0);
    dest.writeTypedList(this.dropDownItems);
    dest.writeTypedList(this.captions);
    dest.writeByte(this.needsUpdate ? (byte) 1 : (byte) 0);
    dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
    dest.writeString(this.visibilityFlag);
    // writeValue tags each untyped Object with its kind so readValue can rebuild it, so these four
    // members may only hold types that Parcel.writeValue can write.
    dest.writeValue(this.rawData);
    dest.writeValue(this.data);
    dest.writeValue(this.fleetData);
    dest.writeValue(this.extraData);
    dest.writeString(this.note);
    dest.writeTypedList(this.childItems);
    dest.writeString(this.subtitle);
    dest.writeString(this.helpText);
    dest.writeTypedList(this.images);
    dest.writeString(this.childLabel);
    dest.writeString(this.parentLabel);
    dest.writeString(this.defaultData);
    dest.writeString(this.expiryDate);
    dest.writeInt(this.imageSource);
    dest.writeInt(this.accessLevel);
    dest.writeString(this.updatedAt);
    dest.writeByte(this.error ? (byte) 1 : (byte) 0);
  }

  protected CustomField(Parcel in) {
    this.label = in.readString();
    this.hint = in.readString();
    this.value = in.readString();
    this.required = in.readString();
    this.dataType = in.readString();
    this.appSide = in.readString();
    this.hintValue = in.readString();
    this.placeholder = in.readString();
    this.position = in.readInt();
    this.readOnly = in.readByte() != 0;
    this.dropDownItems = in.createTypedArrayList(CustomFieldDropDownItem.CREATOR);
    this.captions = in.createTypedArrayList(Caption.CREATOR);
    this.needsUpdate = in.readByte() != 0;
    this.editable = in.readByte() != 0;
    this.visibilityFlag = in.readString();
    // readValue resolves any Parcelable or Serializable class inside the value through this
    // class's loader.
    this.rawData = in.readValue(getClass().getClassLoader());
    this.data = in.readValue(getClass().getClassLoader());
    this.fleetData = in.readValue(getClass().getClassLoader());
    this.extraData = in.readValue(getClass().getClassLoader());
    this.note = in.readString();
    this.childItems = in.createTypedArrayList(ChildItem.CREATOR);
    this.subtitle = in.readString();
    this.helpText = in.readString();
    this.images = in.createTypedArrayList(ImageListItem.CREATOR);
    this.childLabel = in.readString();
    this.parentLabel = in.readString();
    this.defaultData = in.readString();
    this.expiryDate = in.readString();
    this.imageSource = in.readInt();
    this.accessLevel = in.readInt();
    this.updatedAt = in.readString();
    this.error = in.readByte() != 0;
  }

  /**
   * Used by Fields and other parcels through createTypedArrayList to rebuild lists of fields.
   */
  public static final Creator<CustomField> CREATOR =
      new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel source) {
          return new CustomField(source);
        }

        @Override
        public CustomField[] newArray(int size) {
          return new CustomField[size];
        }
      };

  public String getPlaceholder() {
    return placeholder;
  }

  public String getUpdatedValue() {
    return updatedValue;
  }

  public String getValue() {
    return value;
  }

  public Object getListenerView() {
    // Returns null when no listener is attached.
    return listener != null ? listener.getView() : null;
  }

  public boolean isConditional() {
    // Only a visibilityFlag that parses to 1 marks the field as conditional.
    return Utils.parseIntOrMinusOne(visibilityFlag) == 1;
  }

  public boolean isRequired() {
    return Utils.parseIntOrMinusOne(required) == 1;
  }

  public boolean isEditable() {
    return editable;
  }

  public boolean isAppVisible() {
    // Any appSide that does not parse to 2 counts as visible.
    return Utils.parseIntOrMinusOne(appSide) != 2;
  }

  public boolean isUpdated() {
    return needsUpdate;
  }

  public boolean isReadOnly() {
    // appSide may carry either the text "Read Only" or the code "0"; the separate readOnly flag
    // from setReadOnly also makes the field read-only, and any one of the three is enough.
    String appSide = Utils.nullToEmpty(this.appSide);
    return appSide.equals("Read Only") || appSide.equals("0") || readOnly;
  }

  public void setHelpText(String helpText) {
    this.helpText = helpText;
  }

  public void setData(String data) {
    this.data = data;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setFleetData(String fleetData) {
    this.fleetData = fleetData;
  }

  public void setImages(ArrayList<ImageListItem> images) {
    this.images = images;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public String getExtraData() {
    return extraData == null ? null : extraData.toString();
  }

  public int getAppSideCode() {
    return Utils.parseIntOrMinusOne(appSide);
  }

  public void setNeedsUpdate(boolean needsUpdate) {
    this.needsUpdate = needsUpdate;
  }

  public String getAppSide() {
    return appSide;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getDataType() {
    return dataType;
  }

  public void setRequired(String required) {
    this.required = required;
  }

  public int getPosition() {
    return position;
  }

  public ArrayList<Caption> getCaptions() {
    return captions;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setUpdatedValue(String updatedValue) {
    this.updatedValue = updatedValue;
  }

  public String getLabelText() {
    // A non-empty hint wins; otherwise the raw label, with null turned into "". Unlike
    // getDisplayLabel, underscores are kept and there is no translated fallback.
    return (hint != null && !hint.isEmpty()) ? hint : Utils.nullToEmpty(label);
  }

  public String getHelpText() {
    return helpText;
  }

  public String getRequired() {
    return required;
  }

  public String getHintValue() {
    return hintValue;
  }

  public String getAltHintValue() {
    // Returns the same hintValue as getHintValue.
    return hintValue;
  }

  public ArrayList<CustomFieldDropDownItem> getDropDownItems() {
    return dropDownItems;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public ArrayList<ImageListItem> getImages() {
    return images;
  }

  public Listener getListener() {
    return listener;
  }

  public ArrayList<ChildItem> getChildItems() {
    return childItems;
  }

  public String getLabel() {
    return Utils.nullToEmpty(label);
  }

  public String getNote() {
    return note;
  }

  public void setPlaceholder(String placeholder) {
    this.placeholder = placeholder;
  }

  /**
   * Returns true while this field still needs input from the user (a visible, required, writable
   * field without a value), or while its verification is processing.
   */
  public boolean isValidInput() {
    // While the listener reports processing, the field counts as missing until verification
    // finishes.
    final Constants.ActionEvent status = getListenerStatus();
    if (status != null && status.isProcessing()) {
      // can we wait till backend verification is processing?
      // should we return true or false or have a 3rd state (unknown/processing)?
      return true;
    }
    // A required field that was marked for update but whose updated value is empty counts as
    // missing, whatever its visibility, read-only state or stored data.
    if (isRequired() && needsUpdate && Utils.nullToEmpty(updatedValue).isEmpty()){
      return true;
    }
    final boolean appVisible = isAppVisible();
    final boolean required = isRequired();
    // The local readOnly holds the negation of isReadOnly(), so it is true when the field is
    // writable.
    final boolean readOnly = !isReadOnly();

    boolean allFilled = false;

    // Each branch reports missing only for a visible, required, writable field, plus a test of
    // whether that type's data is filled.
    switch (dataType) {
      case "BarcodeVerification":
        String barcodeData = "";
        // Fleet data is preferred over data when both are present.
        if (Utils.isNotEmpty(getFleetDataString())) {
          barcodeData = getFleetDataString();
        } else if (Utils.isNotEmpty(getDataString())) {
          barcodeData = getDataString();
        }
        // Empty data or the literal "[]" counts as filled, so the field is not reported missing.
        allFilled = true;
        if (!Utils.isEmpty(barcodeData)) {
          if (!barcodeData.equalsIgnoreCase("[]")) {
            ArrayList<Datum> barcodeVerificationDatumList =
                new Gson().fromJson(barcodeData, new TypeToken<List<Datum>>() {}.getType());

            // A parsed list is filled only if every Datum has a count above 0; for example, counts
            // 2 and 0 give allFilled false, so the field is missing.
            allFilled = !Utils.isEmptyList(barcodeVerificationDatumList);
            for (int i = 0; i < barcodeVerificationDatumList.size(); i++) {
              if (barcodeVerificationDatumList.get(i).getCount() <= 0) {
                allFilled = false;
                break;
              }
            }
          }
        }
        return appVisible && required && readOnly && !allFilled;
      case "Checklist":
        // One checked item is enough: the loop stops at the first checked item. If none is
        // checked, allFilled ends false. For example, items unchecked then checked give true.
        allFilled = false;
        try {
          List<CustomFieldCheckListItem> checkListItems;
          if (getFleetDataString() != null && !getFleetDataString().isEmpty()) {
            checkListItems =
                new Gson().fromJson(
                    getFleetDataString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {}
                        .getType());
          } else {
            checkListItems =
                new Gson().fromJson(
                    data == null ? "" : data.toString(),
                    new TypeToken<ArrayList<CustomFieldCheckListItem>>() {}.getType());
          }
          for (CustomFieldCheckListItem item : checkListItems) {
            allFilled = item.isChecked();
            if (allFilled) {
              break;
            }
          }
        } catch (Exception e) {
          // allFilled is always false when this is reached, because a true value would already
          // have ended the loop; a checklist that cannot be parsed therefore counts as missing.
          e.printStackTrace();
        }
        return appVisible && required && readOnly && !allFilled;
      case "Table":
        // Starts true, and any failing cell sets it false.
        allFilled = true;
        try {
          TableData tableData;
          if (getFleetDataString() != null && !getFleetDataString().isEmpty()) {
            tableData = new Gson().fromJson(getFleetDataString(), TableData.class);
          } else {
            tableData = new Gson().fromJson(getDataString(), TableData.class);
          }
          // k is the column index: the heads run over the columns, and for each head every row's
          // k-th cell is checked.
          int k = 0;
          for (Head head : tableData.getHeads()) {
            boolean isRequired = head.isEditable() && head.isRequired();
            for (List<Body> bodyList : tableData.getRows()) {
              // A type-1 head keyed "status" (in any case) needs a cell other than "0" or empty,
              // even if the head is not editable or required.
              if (Utils.parseIntOrMinusOne(head.getType()) == 1
                  && head.getKey().equalsIgnoreCase("status")) {
                if (bodyList.get(k).getValue("").equalsIgnoreCase("0")
                    || bodyList.get(k).getValue("").equalsIgnoreCase("")) {
                  allFilled = false;
                  break;
                }
              } else if (isRequired && bodyList.get(k).getValue("").isEmpty()) {
                allFilled = false;
              }
              // This break leaves only the row loop; later heads are still iterated, but allFilled
              // stays false.
              if (!allFilled) {
                break;
              }
            }
            k++;
          }
        } catch (Exception e) {
          // An exception leaves allFilled as it was, so a failure before any cell fails, such as
          // unparseable table JSON, counts the table as filled.
          e.printStackTrace();
        }
        return appVisible && required && readOnly && !allFilled;
      default:
        // Spaces are stripped from data only, so data of "  " counts as empty, while fleet data
        // and updatedValue are tested as they are.
        final String dataString = data == null ? "" : data.toString().replace(" ", "");
        final boolean dataIsEmpty = Utils.nullToEmpty(dataString).isEmpty();
        final boolean fleetDataIsEmpty = Utils.nullToEmpty(getFleetDataString()).isEmpty();
        final boolean updatedValueIsEmpty = Utils.nullToEmpty(updatedValue).isEmpty();
        return appVisible
            && required
            && readOnly
            && dataIsEmpty
            && fleetDataIsEmpty
            && updatedValueIsEmpty;
    }
  }

  /**
   * Returns the displayable label of the custom field: the hint string if set, otherwise the label
   * string with underscores replaced by spaces, otherwise a translated default text.
   *
   * @param context {@link Context}
   */
  public String getDisplayLabel(Context context) {
    // Uses Utils.isEmpty for both hint and label; a label such as "serial_no" is shown as "serial
    // no".
    if (!Utils.isEmpty(hint)) {
      return hint;
    } else if (!Utils.isEmpty(label)) {
      return label.replace('_', ' ');
    } else {
      return Restring.getTranslatedString(context, R.string.custom_field_text);
    }
  }

  public String getDataString() {
    // For Table and BarcodeVerification, a String is returned as is, any other object is
    // serialized to JSON text, and null gives "". Other types use toString, with null giving "".
    return getDataType().equalsIgnoreCase("Table") || getDataType().equalsIgnoreCase("BarcodeVerification")
        ? data instanceof String ? data.toString()
        : (data != null ? new Gson().toJson(data) : ""):
        (data == null ? "" : data.toString());
  }

  public String getFleetDataString() {
    // Same rule as getDataString, except that a null fleetData of any other type returns null
    // rather than "", which is why callers wrap it in nullToEmpty.
    return getDataType().equalsIgnoreCase("Table") || getDataType().equalsIgnoreCase("BarcodeVerification")
        ? fleetData instanceof String ? fleetData.toString()
        : (fleetData != null ? new Gson().toJson(fleetData) : ""):
        fleetData == null ? null : fleetData.toString();
  }

  public String getRawDataString() {
    // Only Table serializes with Gson. A String rawData in a Table comes back as a quoted JSON
    // string, so abc becomes "abc" with the quotes. BarcodeVerification uses toString here.
    return getDataType().equalsIgnoreCase("Table")
        ? (rawData != null ? new Gson().toJson(rawData) : "")
        : (rawData == null ? "" : rawData.toString());
  }

  public Constants.ActionEvent getListenerStatus() {
    return listener != null ? listener.getStatus() : null;
  }

  public String getData() {
    // Returns the string form, not the raw object.
    return getDataString();
  }

  public String getFleetData() {
    // Like getData, returns the string form of fleetData, which may be null.
    return getFleetDataString();
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getInputValue() {
    // getInputValue, getInput and their setters all read or write updatedValue, the user's pending
    // entry.
    return getUpdatedValue();
  }

  public void setInputValue(String inputValue) {
    setUpdatedValue(inputValue);
  }

  public String getInput() {
    return getUpdatedValue();
  }

  public void setInput(String input) {
    setUpdatedValue(input);
  }

  public Constants.ActionEvent getActionEvent() {
    return getListenerStatus();
  }

  public boolean isMandatoryMissing() {
    // Same result as isValidInput: true while required input is missing.
    return isValidInput();
  }

  /** Sent with a status change: visible in the app and editable. */
  public boolean isUpdatable() {
    return isAppVisible() && isEditable();
  }

  public void setDirty(boolean dirty) {
    // setDirty, setModified, setSavedOffline and setUpdatedOffline all write needsUpdate, which
    // isValidInput checks together with updatedValue.
    setNeedsUpdate(dirty);
  }

  public void setModified(boolean modified) {
    setNeedsUpdate(modified);
  }

  /** A change saved offline still has to be sent, so it needs an update. */
  public void setSavedOffline(boolean savedOffline) {
    setNeedsUpdate(savedOffline);
  }

  public void setUpdatedOffline(boolean updatedOffline) {
    setNeedsUpdate(updatedOffline);
  }

  public void setError(boolean error) {
    this.error = error;
  }

  public void setValueEmpty(boolean valueEmpty) {
    // setValueEmpty and setValueMissing both write the same error flag that setError writes.
    setError(valueEmpty);
  }

  public void setValueMissing(boolean valueMissing) {
    setError(valueMissing);
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setImageItems(ArrayList<ImageListItem> images) {
    setImages(images);
  }

  public ArrayList<CustomFieldDropDownItem> getDropdownItems() {
    return getDropDownItems();
  }

  public String getDisplayName(Context context) {
    return getDisplayLabel(context);
  }

  /** Label of the item this field belongs to, inside a parent field (checklist, table). */
  public String getChildLabel() {
    return childLabel;
  }

  /** Label of the parent field this field is an item of. */
  public String getParentLabel() {
    return parentLabel;
  }

  public String getDefaultData() {
    return defaultData;
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }

  /** Where images may come from: 0 camera or gallery, 1 camera only, 2 gallery only. */
  public int getImageSource() {
    return imageSource;
  }

  /** 3 lets the agent edit a table field's rows. */
  public int getAccessLevel() {
    return accessLevel;
  }

  /**
   * Implemented by whatever displays the field. isValidInput and getActionEvent use getStatus, and
   * getListenerView uses getView.
   */
  public interface Listener {
    void onFieldChanged(CustomField field);

    Constants.ActionEvent getStatus();

    Object getView();
  }
}
