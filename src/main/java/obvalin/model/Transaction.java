/*
 * Holds one wallet transaction with its id, reference, type, amount, texts, creation time string,
 * wallet type and a total count, decoded by Gson through the listed JSON keys. It is parcelled
 * field by field for passing between Android components. The alias getters getDate, getOrderId and
 * getRemark return the same values as getCreationDatetime, getReferenceId and getRemarks.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transaction implements Parcelable {

    /**
     * Filled from the JSON key id; no getter exposes it, but it still travels through the parcel.
     */
    @Expose
    @SerializedName("id")
    private int transactionId;

    @Expose
    @SerializedName("reference_id")
    private String referenceId;

    @Expose
    @SerializedName("transaction_type")
    private int transactionType;

    @Expose
    @SerializedName("amount")
    private double amount;

    @Expose
    @SerializedName("description")
    private String description;


    @Expose
    @SerializedName("remarks")
    private String remarks;

    @Expose
    @SerializedName("creation_datetime")
    private String creationDatetime;

    @Expose
    @SerializedName("wallet_type")
    private int walletType;

    /**
     * Read per transaction from total_count and parcelled, though no getter in this class returns
     * it.
     */
    @Expose
    @SerializedName("total_count")
    private int totalCount;


    /**
     * Reads the nine fields in exactly the order writeToParcel writes them: ints, strings and the
     * double are positional in a Parcel, so moving one read shifts every value after it.
     */
    private Transaction(Parcel in) {
        transactionId = in.readInt();
        referenceId = in.readString();
        transactionType = in.readInt();
        amount = in.readDouble();
        description = in.readString();
        remarks = in.readString();
        creationDatetime = in.readString();
        walletType = in.readInt();
        totalCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are not used; null strings survive the round trip because writeString and
     * readString carry null as well as text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(transactionId);
        dest.writeString(referenceId);
        dest.writeInt(transactionType);
        dest.writeDouble(amount);
        dest.writeString(description);
        dest.writeString(remarks);
        dest.writeString(creationDatetime);
        dest.writeInt(walletType);
        dest.writeInt(totalCount);
    }



    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    public String getReferenceId() {
        return referenceId;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public double getAmount() {
        return amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDescription() {
        return description;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public String getDate() {
        return getCreationDatetime();
    }

    public String getOrderId() {
        return getReferenceId();
    }

    public String getRemark() {
        return getRemarks();
    }
}
