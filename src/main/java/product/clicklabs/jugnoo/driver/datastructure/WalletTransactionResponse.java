/*
 * Maps one page of wallet transaction history from JSON using Gson's SerializedName keys, exposing
 * the page's count and transactions through getters. Each nested transaction record derives a
 * display status and a wallet label from its raw fields.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

public class WalletTransactionResponse {

    @SerializedName("page_size")
    private int pageSize;
    @SerializedName("banner")
    private String banner;
    @SerializedName("flag")
    private int flag;
    @SerializedName("num_txns")
    private int numTxns;
    @SerializedName("balance")
    private double balance;
    @SerializedName("transactions")
    private List<Transactions> transactions = new ArrayList<>();

    public int getTransactionCount() {
        // Returns the num_txns value as sent, which is not derived from the size of the
        // transactions list.
        return numTxns;
    }
    public List<Transactions> getTransactions() {
        return transactions;
    }

    public static class Transactions extends CurrencyModel {
        @SerializedName("paytm")
        private int paytm;
        @SerializedName("txn_time")
        private String txnTime;
        @SerializedName("mobikwik")
        private int mobikwik;
        @SerializedName("txn_type")
        private int txnType;
        @SerializedName("reference_id")
        private int referenceId;
        @SerializedName("freecharge")
        private int freecharge;
        @SerializedName("wallet_txn")
        private int walletTxn;
        @SerializedName("event")
        private int event;
        @SerializedName("logged_on")
        private String loggedOn;
        @SerializedName("amount")
        private Double amount;
        @SerializedName("txn_text")
        private String txnText;
        @SerializedName("txn_id")
        private int txnId;
        @SerializedName("txn_date")
        private String txnDate;

        public String getStatus() {
            // A missing txn_text is replaced with "" and stored, so this getter never returns
            // null.
            if(txnText == null){
                txnText = "";
            }
            return txnText;
        }

        public Double getAmount() {
            return amount;
        }

        public String getDate() {
            // Returns logged_on; the separate txn_date value has no getter here.
            return loggedOn;
        }

        public int getReferenceId() {
            return referenceId;
        }

        public String getTxnTime() {
            return txnTime;
        }

        public int getTransactionType() {
            return txnType;
        }

        public int getTransactionId() {
            return txnId;
        }

        /**
         * The wallet the money went through, from the paytm/mobikwik/freecharge flags; "" for none.
         */
        public String getPaymentType() {
            // Flags are checked in the order Paytm, MobiKwik, FreeCharge, and only an exact value
            // of 1 counts, so if several flags are 1 the first one wins. For example, paytm 0 and
            // mobikwik 1 gives "MobiKwik".
            if (paytm == 1) {
                return "Paytm";
            } else if (mobikwik == 1) {
                return "MobiKwik";
            } else if (freecharge == 1) {
                return "FreeCharge";
            }
            return "";
        }
    }
}
