/*
 * Renders a dropdown custom field as a Spinner holding a "select" placeholder followed by the
 * field's dropdown values. bind builds the label, preselects the entry that matches the stored
 * fleet data, and lets a tap on the wrapper open the spinner unless the field is read-only.
 * onItemSelected writes the chosen value into fleet data and input, or clears both and flags an
 * error when the placeholder is chosen. Read-only fields show the stored value with a lock icon
 * and a disabled spinner.
 */
package obvalin.customview;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldDropDownItem;
import obvalin.utility.Utils;

public class SignupTemplateDropDown implements CustomField.Listener, AdapterView.OnItemSelectedListener {

    private SpannableStringBuilder label;
    private View rootView;
    private Spinner spinner;
    private TextView valueText;
    private ImageView arrowView;
    private TextView labelView;
    /**
     * Spinner position to select; 0 is the placeholder, and bind raises it only when a stored
     * value matches.
     */
    private int selectedIndex = 0;
    private VerificationActivity activity;
    private RelativeLayout dropDownParent;
    private CustomField field;

    public SignupTemplateDropDown(Activity activity) {
        this.activity = (VerificationActivity) activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_signup_template_dropdown, null);

        dropDownParent = rootView.findViewById(R.id.rlDropDownParent);
        spinner = rootView.findViewById(R.id.spnCustomFieldValues);
        valueText = rootView.findViewById(R.id.tvDropDownValue);
        arrowView = rootView.findViewById(R.id.vDownArrow);
        labelView = rootView.findViewById(R.id.tvLabel);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public View bind(CustomField customField) {
        this.field = customField;
        field.setListener(this);
        // Holds the data type, defaulting to "text"; only "Dropdown" changes the arrow icon below.
        String label = Utils.valueOrDefault(this.field.getDataType(), "text");
        String data = Utils.emptyIfNull(this.field.getFleetData());
        this.label = new SpannableStringBuilder();
        this.label.append(customField.getDisplayLabel(activity));
        if (this.field.isRequired()) {
            int start = this.label.length();
            this.label.append("*");
            int end = this.label.length();
            this.label.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        labelView.setText(this.label);
        valueText.setText(Restring.getString(activity, R.string.select_text));

        switch (label) {
            case "Dropdown":
                arrowView.setImageResource(R.drawable.custom_field_dropdown);
                break;
        }


        // With no dropdown items, no adapter or tap handler is set, and only the stored text is
        // shown.
        ArrayList<CustomFieldDropDownItem> values = this.field.getDropdownItems();
        if (values != null) {
            // The first entry is the "select" placeholder
            String[] fieldValues = new String[values.size() + 1];
            fieldValues[0] = Restring.getString(activity, R.string.select_text);
            for (int i = 0; i < values.size(); i++) {
                fieldValues[i + 1] = values.get(i).getValue().trim();
                if (data.trim().equalsIgnoreCase(fieldValues[i + 1].trim()))
                    selectedIndex = i + 1;
            }

            // A required field with no stored value starts flagged as an error, with its input
            // cleared.
            if (data.equalsIgnoreCase("") && this.field.isRequired()) {
                customField.setError(true);
                this.field.setInput("");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.layout_tkn_custom_field_drop_down_list_item, fieldValues);

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            spinner.setSelection(selectedIndex);

            valueText.setHint(Restring.getString(activity, R.string.select_text));
            dropDownParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!field.isReadOnly())
                        spinner.performClick();
                }
            });
        }

        // Replaces the "select" text with a value chained by valueOrDefault through fleet data,
        // then data, then input.
        String text = Utils.valueOrDefault(Utils.valueOrDefault(this.field.getFleetData(), this.field.getData()), this.field.getInput());
        valueText.setText(text);

        // A read-only field gets the lock icon in place of the arrow and a disabled spinner.
        if (customField.isReadOnly()) {
            valueText.setFocusableInTouchMode(false);
            valueText.setOnClickListener(null);
            spinner.setEnabled(false);
            arrowView.setImageResource(R.drawable.ic_icon_lock_field);
            String valueToSet = Utils.valueOrFallbackOnMatch(Utils.valueOrDefault(field.getFleetData(), field.getData()), "", field.getInput());
            valueText.setText(valueToSet);
            valueText.setHint(valueToSet);

        }
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

        // The placeholder clears the stored value and sets the error flag, whether or not the
        // field is required.
        if (position == 0) {
            selectedIndex = position;
            field.setFleetData("");
            field.setInput("");
            valueText.setText(Restring.getString(activity, R.string.select_text));
            field.setError(true);
        } else {
            field.setError(false);
            valueText.setText(field.getDropdownItems().get(position - 1).getValue().trim());
            field.setFleetData(field.getDropdownItems().get(position - 1).getValue());
            field.setInput(field.getDropdownItems().get(position - 1).getValue());
        }
    }

    @Override
    public void onFieldChanged(CustomField customField) {
        this.field = customField;
    }

    @Override
    public Object getView() {
        return this;
    }


    @Override
    public Constants.ActionEvent getStatus() {
        // Returns null rather than a status.
        return null;
    }
}
