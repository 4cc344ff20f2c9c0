/*
 * Holds one job's earnings report: two lists of FormulaField lines for earnings and deductions,
 * plus currency, total, date, job id, a count and an amount. It is built through CREATOR from a
 * Parcel. The has- methods back the boolean checks: isEarningsEnabled and isEarningDetailsEnabled
 * are true exactly when the earnings list is non-empty, and isPricingEnabled and
 * isPricingDetailsEnabled exactly when the deductions list is.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class JobEarningsReport implements Parcelable {
    private ArrayList<FormulaField> earningsFields, deductionFields;
    private String currency, total, date, jobId;
    private int count;
    private float amount;
    private String totalDistance, totalDuration;

    /**
     * Reads the two lists first, then the four strings, then count and amount, in the order
     * writeToParcel writes them; createTypedArrayList gives null for a list written as null.
     */
    protected JobEarningsReport(Parcel in) {
        this.earningsFields = in.createTypedArrayList(FormulaField.CREATOR);
        this.deductionFields = in.createTypedArrayList(FormulaField.CREATOR);
        this.currency = in.readString();
        this.total = in.readString();
        this.date = in.readString();
        this.jobId = in.readString();
        this.count = in.readInt();
        this.amount = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes -1 for a null list, which createTypedArrayList turns back into
        // null, so hasEarnings and hasDeductions need their null checks.
        dest.writeTypedList(this.earningsFields);
        dest.writeTypedList(this.deductionFields);
        dest.writeString(this.currency);
        dest.writeString(this.total);
        dest.writeString(this.date);
        dest.writeString(this.jobId);
        dest.writeInt(this.count);
        dest.writeFloat(this.amount);
    }

    public static final Creator<JobEarningsReport> CREATOR = new Creator<JobEarningsReport>() {
        @Override
        public JobEarningsReport createFromParcel(Parcel source) {
            return new JobEarningsReport(source);
        }

        @Override
        public JobEarningsReport[] newArray(int size) {
            return new JobEarningsReport[size];
        }
    };

    public ArrayList<FormulaField> getDeductionFields() {
        return deductionFields;
    }

    public ArrayList<FormulaField> getEarningsFields() {
        return earningsFields;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTotal() {
        return total;
    }

    public String getDate() {
        return date;
    }

    /**
     * False for a null list and for an empty one, so callers can iterate getDeductionFields only
     * after this returns true.
     */
    public boolean hasDeductions() {
        return deductionFields != null && !deductionFields.isEmpty();
    }

    public boolean hasEarnings() {
        return earningsFields != null && !earningsFields.isEmpty();
    }

    /**
     * Returns the same list as getEarningsFields without a copy.
     */
    public ArrayList<FormulaField> getEarnings() {
        return getEarningsFields();
    }

    public boolean isEarningsEnabled() {
        return hasEarnings();
    }

    public boolean isEarningDetailsEnabled() {
        return hasEarnings();
    }

    /** The price breakdown is the deductions. */
    public boolean isPricingEnabled() {
        return hasDeductions();
    }

    public boolean isPricingDetailsEnabled() {
        return hasDeductions();
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public String getTotalDuration() {
        return totalDuration;
    }
}
