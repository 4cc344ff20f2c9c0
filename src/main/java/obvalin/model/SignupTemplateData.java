package obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The sign-up template an agent filled in, with its fields, status and whether it may still be
 * edited.
 */
public class SignupTemplateData {

    @Expose
    @SerializedName("fields")
    private ArrayList<CustomField> fields;

    @Expose
    @SerializedName("template_name")
    private String templateName;

    @Expose
    @SerializedName("signup_status")
    private int signupStatus;

    @Expose
    @SerializedName("is_editable")
    private boolean editable;

    public ArrayList<CustomField> getFields() {
        return fields;
    }

    public String getTemplateName() {
        return templateName;
    }

    public int getSignupStatus() {
        return signupStatus;
    }

    public boolean isEditable() {
        return editable;
    }
}
