/*
 * Builds one form row for a custom field inside a VerificationActivity. bind writes the field's
 * label, adds a red asterisk when the field is required, and for the "Checkbox" data type shows a
 * ticked or unticked icon taken from the field's data string. A click on the row flips that state
 * and writes "true" or "false" into both the field's data and its fleet data. "Dropdown" clicks
 * open the spinner, and onItemSelected maps the spinner position back to a dropdown value.
 */
package obvalin.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.utility.Utils;

public class SignupTemplateCheckbox implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final VerificationActivity activity;
    private final String logTag = SignupTemplateCheckbox.class.getSimpleName();
    private View rootView;
    private CustomField customField;
    //Views
    private TextView labelView;
    private ImageView iconView;
    private Spinner spinner;
    private Context context;
    //Other details
    private String fieldType;
    private int pendingIndex = 0;

    public SignupTemplateCheckbox(Context context) {
        this.context = context;
        // The context must be a VerificationActivity, or the cast throws. A null context passes
        // the cast and returns early, which leaves the view fields unset.
        activity = ((VerificationActivity) context);
        if (activity == null) return;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_signup_template_checkbox, null);
        labelView = (TextView) rootView.findViewById(R.id.tvPlaceHolder);
        iconView = (ImageView) rootView.findViewById(R.id.vCustomFieldIcon);
        spinner = (Spinner) rootView.findViewById(R.id.spnCustomFieldValues);
    }

    public View bind(CustomField customField) {
        this.customField = customField;
        // fieldType picks the branch in both bind and onClick. Only "Checkbox" and "Dropdown" have
        // handling there.
        fieldType = Utils.valueOrFallbackOnMatch(customField.getDataType(), "", "text");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(customField.getLabel());
        if (customField.isRequired()) {
            // The span covers only the asterisk. For the label "Age" it runs from 3 to 4.
            int startPosition = builder.length();
            builder.append("*");
            int endPosition = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //Handle checkbox type custom field
        switch (fieldType) {
            case "Checkbox": {
                // Any data string other than "true", in any letter case, counts as unchecked.
                boolean isChecked = customField.getDataString().equalsIgnoreCase("true");
                // The tag keeps the drawable id so that onClick can read the current state back;
                // the background shows the same drawable.
                iconView.setTag(isChecked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                iconView.setBackgroundResource(isChecked ? R.drawable.ic_icon_checkbox_ticked : R.drawable.ic_icon_checkbox_unticked);
                labelView.setTextColor(ContextCompat.getColor(context, isChecked ? R.color.black : R.color.black_30));
                // The label text is set only in the Checkbox branch. Other types keep the layout's
                // own text.
                labelView.setText(builder);
                break;
            }
            default:
                break;
        }
        // Read-only fields get no click listener, so their value cannot be changed from this row.
        if (!customField.isReadOnly()) {
            Utils.setOnClickListeners(this, rootView.findViewById(R.id.rlParent));
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlParent) {
            switch (fieldType) {
                case "Checkbox": {
                    // The tag holds the boxed drawable id set in bind or by an earlier click, so
                    // equals compares ids.
                    if (iconView.getTag().equals(R.drawable.ic_icon_checkbox_ticked)) {
                        iconView.setTag(R.drawable.ic_icon_checkbox_unticked);
                        iconView.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                        labelView.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                        // Data and fleet data are both written so the two copies of the value stay
                        // in step.
                        customField.setData("false");
                        customField.setFleetData("false");
                        Log.e("onClick: ", "" + customField.getDataString());
                    } else {
                        iconView.setTag(R.drawable.ic_icon_checkbox_ticked);
                        iconView.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                        labelView.setTextColor(ContextCompat.getColor(context, R.color.black));
                        customField.setData("true");
                        customField.setFleetData("true");
                        Log.e("onClick: ", "" + customField.getDataString());
                    }
                    break;
                }
                case "Dropdown": {
                    spinner.performClick();
                    break;
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Position 0 is the "select" placeholder and clears the value. Any other position is
        // shifted by one, so position 2 reads getDropDownItems().get(1).
        customField.setData(i == 0 ? "" : customField.getDropDownItems().get(i - 1).getValue());
        // An empty value shows the translated select prompt, otherwise the chosen value.
        labelView.setText(customField.getDataString().toString().isEmpty() ? Restring.getTranslatedString(activity, R.string.select_text) : customField.getDataString().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
