/*
 * Renders one cell of a subtask table inside SubTaskActivity, where Head holds the column's label,
 * type and editability and Body holds the cell's value. bindView sets the label (with a red
 * asterisk when required) and the value, then adapts the input type, the icon and whether rows
 * respond to taps according to the head's type. Typed text flows back into the Body through the
 * TextWatcher callbacks. Taps on a phone cell dial the number in view mode. Taps on a location
 * cell open the GetAddress picker for result in edit mode, or launch navigation to the stored
 * location in view mode.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import obvalin.activities.SubTaskActivity;
import obvalin.activities.addNewTask.GetAddress;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Map;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.Location;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class TableField implements CustomField.Listener, View.OnClickListener, TextWatcher {

    private final String tag = getClass().getSimpleName();
    private Body body;
    private Head head;
    private Constants.ActionEvent actionEvent;
    private Context context;
    private EditText valueEdit;
    private ImageView iconView;
    private TextView labelView;
    private LinearLayout fieldLayout;
    private View rootView;
    private SubTaskActivity activity;
    private RelativeLayout parentLayout;
    private boolean isEdit;
    private LatLng currentLatLng = null;
    private MaterialEditText addressField;
    private View divider;
    LinkedTreeMap<String, String> addressMap;


    public TableField(Context context) {
        this.context = context;
        // The context must be a SubTaskActivity, or the cast throws. If it is null, the
        // constructor returns early and leaves every view field null.
        activity = (SubTaskActivity) context;
        if (activity == null) return;

        rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_table_field, null);

        labelView = rootView.findViewById(R.id.tvTableLabel);
        fieldLayout = rootView.findViewById(R.id.llCustomTableField);
        valueEdit = rootView.findViewById(R.id.tvTableValue);
        iconView = rootView.findViewById(R.id.imgTableFieldType);
        parentLayout = rootView.findViewById(R.id.rlTableFieldParent);
        divider = rootView.findViewById(R.id.vEditableLine);

        fieldLayout.setClickable(false);
        parentLayout.setOnClickListener(this);
        // Captured once at construction and later passed to the address picker as its starting
        // position, when it is known.
        currentLatLng = LocationUtils.getLastKnownLatLng(context);

    }

    /**
     * addressMap supplies a fallback address under the key "add" when a stored location value
     * cannot be parsed in edit mode.
     */
    public View bindView(Body body, Head head, boolean isEdit, LinkedTreeMap<String, String> addressMap) {
        this.body = body;
        this.head = head;
        this.isEdit = isEdit;
        this.addressMap = addressMap;

        // For example, a required head labelled "Amount" becomes "Amount <font
        // color="red">*</font>", which fromHtml renders with a red asterisk.
        String labelString = head.isRequired() ? head.getLabel() + " <font color=\"red\">*</font>" : head.getLabel();

        labelView.setText(Utils.fromHtml(labelString));
        valueEdit.setText(this.body.getValue(head.getType()));
        if (body.isEditable()) {

        }
        // Rows start out not responding to taps; only the phone and location cases below enable
        // them again.
        parentLayout.setEnabled(false);

        // Typing is possible only when both the cell and its column allow edits.
        boolean isEditable = body.isEditable() && head.isEditable();
        valueEdit.setEnabled(isEditable);
        if (isEdit && body.isEditable()) fieldLayout.setOnClickListener(this);
        // The watcher is attached after the initial setText above, so loading the stored value
        // does not write it back into the body.
        if (isEditable) valueEdit.addTextChangedListener(this);
        if (head.isEditable()) valueEdit.setHint(buildHint(head.getType()));

        switch (Utils.nullToEmpty(head.getType())) {
            case "number":
                // Accepts digits with a decimal point, for example 12.5.
                valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                valueEdit.setSingleLine(false);
                break;
            case "phone":
                valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setBackgroundResource(R.drawable.call);
                // In edit mode, tapping the row must not dial, so the row stays disabled; in view
                // mode it is enabled so that onClick can dial.
                if (isEdit) {
                    if (isEditable) {
                        valueEdit.setEnabled(true);
                    }
                    parentLayout.setEnabled(false);
                    break;
                }
                parentLayout.setEnabled(true);
                break;
            case "location":
                iconView.setVisibility(View.VISIBLE);
                iconView.setBackgroundResource(R.drawable.directions);
                // The stored location value is a JSON-serialised Location, and its address is what
                // the cell shows; an empty value leaves the text set earlier.
                if (!this.body.getValue("location").isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        if (isEdit) {
                            if (body.isEditable()) {
                                // Making the text non-focusable means a tap reaches the row's
                                // click handler and opens the address picker instead of the
                                // keyboard.
                                valueEdit.setFocusable(false);
                                valueEdit.setClickable(false);
                                parentLayout.setEnabled(true);
                                parentLayout.setClickable(true);
                            }
                            try {
                                valueEdit.setText(gson.fromJson(this.body.getValue("location"), Location.class).getAddress());
                            } catch (Exception e) {
                                if (addressMap.get("add").equalsIgnoreCase(""))
                                    valueEdit.setText(this.body.getData());
                                else if (addressMap.get("add") == null) {
                                    valueEdit.setText("");
                                } else
                                    valueEdit.setText(addressMap.get("add"));
                            }
                        } else {
                            valueEdit.setText(gson.fromJson(this.body.getValue("location"), Location.class).getAddress());
                            parentLayout.setEnabled(true);
                        }

                    } catch (Exception e) {
                        // Any failure while parsing or falling back blanks the cell instead of
                        // showing raw JSON.
                        valueEdit.setText("");
                        e.printStackTrace();
                    }

                }
                break;
            default:
                iconView.setVisibility(View.GONE);
                break;
        }
        return rootView;
    }

    @Override
    public void onFieldChanged(CustomField field) {

    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return actionEvent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlTableFieldParent || id == R.id.llCustomTableField) {
            // The switch on head.getType() uses the same null guard as bindView.
            switch (Utils.nullToEmpty(head.getType())) {
                case "phone":
                    if (!isEdit) {
                        AppManager.getInstance().logAnalyticsEvent("custom_field_table_call");
                        // Logs the analytics event and then dials only in view mode; in edit mode
                        // a phone tap does nothing.
                        Utils.dialPhone(activity, body.getValue(""));
                    }
                    break;
                case "location":
                    /**
                     * if edit mode then location selected from map otherwise navigate to the location
                     */
                    if (isEdit) {
                        Map map = AppManager.getInstance().getConfig().getMap();
                        // Without a configured map key the picker is not opened, and the user sees
                        // a translated message instead.
                        if (map == null || Utils.isEmptyOrNull(map.getKey())) {
                            Utils.showMessage((Activity) context, Restring.getTranslatedString(context, R.string.google_map_key_is_empty));
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // Coordinates are added only when a last known position exists, so the
                        // picker has no starting point otherwise.
                        if (currentLatLng != null) {
                            bundle.putDouble("obvalin_latitude", currentLatLng.latitude);
                            bundle.putDouble("obvalin_longitude", currentLatLng.longitude);
                        }
                        bundle.putString("address", Utils.getMaterialText(addressField));
                        bundle.putBoolean("isFromHistory", true);
                        // Position tells the result handler which body row the address picked
                        // under request code 520 belongs to.
                        bundle.putInt("position", body.getPosition());
                        bundle.putBoolean("is_edit_task", isEdit);
                        Transition.startActivityForResult((Activity) context, GetAddress.class, 520, bundle);
                        return;
                    }
                    try {
                        AppManager.getInstance().logAnalyticsEvent("custom_field_table_navigation");
                        // Navigation needs the stored JSON to parse into a Location; any failure
                        // is printed and the tap is otherwise ignored.
                        Location location = new Gson().fromJson(body.getValue("location"), Location.class);
                        Utils.navigateToLocation(activity, location.getLatLng());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    private String buildHint(String type) {
        // Joins two translated fragments around the raw head type, for example the translated add
        // text, then "number", then the translated here text.
        return Restring.getTranslatedString(activity, R.string.add_text) + " " + type + " " + Restring.getTranslatedString(activity, R.string.here_text);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on each edit before afterTextChanged, keeping the body's text in step with the
        // field.
        body.setText(charSequence.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the whole field rather than the edited range, so the body's value always holds the
        // full current text.
        body.setValue(valueEdit.getText().toString());

    }
}
