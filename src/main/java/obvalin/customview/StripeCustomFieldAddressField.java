/*
 * One input row for a single StripeCustomField, where every text change is sent to the hosting
 * activity through OnStripListener, keyed by the field id. The watcher is attached in the
 * constructor, so the setText that bindField uses to show the stored value also sends that value.
 * bindField takes the hint and floating label from the field's string resource and adds the
 * required marker to the hint only. The SSN last-four field is limited to four digits, and the
 * personal ID field gets a number keyboard.
 */
package obvalin.customview;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.listener.OnStripListener;
import obvalin.model.kycdetails.StripeCustomField;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.Utils;

public class StripeCustomFieldAddressField implements TextWatcher, StripeCustomField.StripeCustomFieldListener {
    private Activity activity;
    private OnStripListener listener;
    private View view;
    private MaterialEditText editText;
    private StripeCustomField field;

    public StripeCustomFieldAddressField(Activity activity) {
        this.activity = activity;
        // The activity must implement OnStripListener, or this cast throws ClassCastException.
        this.listener = (OnStripListener) this.activity;
        view = LayoutInflater.from(activity).inflate(R.layout.custom_tkn_field_stripe_address_field, null);
        this.editText = (MaterialEditText) view.findViewById(R.id.metAddressField);
        this.editText.addTextChangedListener(this);
    }

    public View bindField(StripeCustomField field) {
        this.field = field;

        if (field.isRequired()) {
            // The hint is parsed with Html.fromHtml, so markup in the label or the required marker
            // is rendered rather than shown as text.
            this.editText.setHint(Html.fromHtml(activity.getString(field.getLabelResId()) + Utils.getRequiredMarker()));
            this.editText.setFloatingLabelText(activity.getString(field.getLabelResId()));
        } else {
            this.editText.setHint(activity.getString(field.getLabelResId()));
            this.editText.setFloatingLabelText(activity.getString(field.getLabelResId()));
        }

        if (field.getFieldId().equals(Constants.StripeField.SSN_LAST_4.id)) {
            this.editText.setMaxCharacters(4);
            this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(4);
            // setFilters replaces any filters already on the field, so input is capped at four
            // characters.
            this.editText.setFilters(new InputFilter[]{lengthFilter});
        }

        if (field.getFieldId().equals(Constants.StripeField.PERSONAL_ID_NUMBER.id)) {
            this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // A null stored value shows an empty field; this call already runs afterTextChanged once.
        this.editText.setText(Utils.nullToEmpty(field.getValue()));
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // bindField sets field before its setText, so field is not null when the watcher first
        // fires during binding.
        this.listener.onStripeValueSaved(this.field.getFieldId(), s.toString());
    }

    @Override
    public Object getView() {
        // Returns this wrapper object, not the inflated Android view.
        return this;
    }
}
