package obvalin.model.kycdetails;

/**
 * A field of the Stripe form (id as in Constants.StripeField) with its value, label and whether
 * Stripe needs it. The view showing it registers as its listener.
 */
public class StripeCustomField {

    public interface StripeCustomFieldListener {
        Object getView();
    }

    private final String fieldId;
    private final String value;
    private final int labelResId;
    private final boolean required;
    private StripeCustomFieldListener listener;

    public StripeCustomField(String fieldId, String value, int labelResId, boolean required) {
        this.fieldId = fieldId;
        this.value = value;
        this.labelResId = labelResId;
        this.required = required;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getValue() {
        return value;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public boolean isRequired() {
        return required;
    }

    public void setListener(StripeCustomFieldListener listener) {
        this.listener = listener;
    }

    /** The view showing the field; null until one registered. */
    public Object getView() {
        return listener == null ? null : listener.getView();
    }
}
