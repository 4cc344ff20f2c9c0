/*
 * Groups a list of transactions, a list of wallets and a total count as decoded from JSON, and
 * parcels them as one object. Each nested Transaction and Wallet is written with its own
 * writeToParcel through writeTypedList and rebuilt with its CREATOR through createTypedArrayList.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class WalletData implements Parcelable {
    @Expose
    @SerializedName("transaction_history")
    private ArrayList<Transaction> transactionHistory;

    /**
     * The JSON key wallet_balance holds the array of wallets here, not a single number.
     */
    @Expose
    @SerializedName("wallet_balance")
    private ArrayList<Wallet> wallets;

    /**
     * Parcelled with the lists but exposed by no getter in this class.
     */
    @Expose
    @SerializedName("total_count")
    private int totalCount;


    /**
     * Reads history, then wallets, then the count, matching writeToParcel; the typed lists depend
     * on Transaction.CREATOR and Wallet.CREATOR reading back what each writeToParcel wrote.
     */
    protected WalletData(Parcel in) {
        transactionHistory = in.createTypedArrayList(Transaction.CREATOR);
        wallets = in.createTypedArrayList(Wallet.CREATOR);
        totalCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(transactionHistory);
        dest.writeTypedList(wallets);
        dest.writeInt(totalCount);
    }

    public static final Creator<WalletData> CREATOR = new Creator<WalletData>() {
        @Override
        public WalletData createFromParcel(Parcel in) {
            return new WalletData(in);
        }

        @Override
        public WalletData[] newArray(int size) {
            return new WalletData[size];
        }
    };

    public ArrayList<Transaction> getTransactionHistory() {
        return transactionHistory;
    }

    public ArrayList<Wallet> getWallets() {
        return wallets;
    }
}
