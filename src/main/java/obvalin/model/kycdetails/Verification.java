/*
 * Holds the holder's identity document, its purpose and the verification status, all as strings
 * from JSON.
 */
package obvalin.model.kycdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The identity document of the Stripe account holder and its verification status ("verified",
 * "pending", "unverified").
 */
public class Verification {

    @Expose
    @SerializedName("document")
    private String document;

    @Expose
    @SerializedName("document_purpose")
    private String documentPurpose;

    @Expose
    @SerializedName("status")
    private String status;

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getDocumentPurpose() {
        return documentPurpose;
    }

    public void setDocumentPurpose(String documentPurpose) {
        this.documentPurpose = documentPurpose;
    }

    /**
     * Status has no setter, so it is set only from JSON. StripeDetails.setAccountStatus(String)
     * turns such a string into 1 or 0.
     */
    public String getStatus() {
        return status;
    }
}
