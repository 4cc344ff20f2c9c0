/*
 * Carries one labelled line of a formula-based breakdown (label, value, type, formula, unit and
 * fieldName), as used by the earnings and deduction lists of JobEarningsReport. Its only
 * constructor is private and reads from a Parcel, so objects are made through CREATOR. Only label
 * and fieldName have getters.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class FormulaField implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.value);
        dest.writeInt(this.type);
        dest.writeString(this.formula);
        dest.writeString(this.unit);
        dest.writeString(this.fieldName);
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String label, value, formula, unit, fieldName;
    private int type;

    public static final Parcelable.Creator<FormulaField> CREATOR = new Parcelable.Creator<FormulaField>() {
        @Override
        public FormulaField createFromParcel(Parcel source) {
            return new FormulaField(source);
        }

        @Override
        public FormulaField[] newArray(int size) {
            return new FormulaField[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes; type is the only int and comes third, so moving it
     * on one side misreads every later string.
     */
    private FormulaField(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
        this.type = in.readInt();
        this.formula = in.readString();
        this.unit = in.readString();
        this.fieldName = in.readString();
    }

    public String getFieldName() {
        return fieldName;
    }
}
