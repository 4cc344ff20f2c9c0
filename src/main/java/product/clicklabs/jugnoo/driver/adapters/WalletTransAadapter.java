/*
 * Shows a wallet transaction history in a RecyclerView, optionally followed by a single "show
 * more" footer row. setTransactions swaps in the list and a total count, then refreshes.
 * getItemCount adds one row when the total exceeds the loaded list, getItemViewType marks index
 * transactions.size() as type 1, and onCreateViewHolder inflates the footer for that type. Item
 * rows are filled from the transaction at the same index, and the footer button only calls the
 * ShowMore listener, so new rows appear only when setTransactions is called again.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.databinding.LayoutItemShowMoreBinding;
import product.clicklabs.jugnoo.driver.databinding.LayoutTransactionItemBinding;
import product.clicklabs.jugnoo.driver.datastructure.WalletTransactionResponse;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

public class WalletTransAadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Activity activity;
    /**
     * Total number of transactions reported by the caller; it is compared with the loaded list
     * size to decide whether the footer row exists.
     */
    private int totalCount = 0;
    /**
     * Replaced wholesale by setTransactions, which stores the caller's list itself rather than a
     * copy.
     */
    private ArrayList<WalletTransactionResponse.Transactions> transactions = new ArrayList<>();

    private ShowMore showMoreListener;

    public WalletTransAadapter(Activity activity, ShowMore showMoreListener) {
        this.activity = activity;
        this.showMoreListener = showMoreListener;
    }

    /**
     * Callback fired by the footer's button.
     */
    public interface ShowMore {
        void onShowMore();
    }

    /**
     * Stores the list and the total together, then redraws every row. A null or empty list makes
     * getItemCount return 0, which hides the footer even when count is positive.
     */
    public void setTransactions(int count, ArrayList<WalletTransactionResponse.Transactions> transactions) {
        this.transactions = transactions;
        this.totalCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Checked first so a null list is never dereferenced.
        if ((transactions == null) || (transactions.size() == 0))
            return 0;
        else {
            // one extra row for the "show more" footer while more transactions are available
            if (totalCount > transactions.size()) {
                // Example: with 10 loaded and totalCount 25 this returns 11 rows, and the last of
                // them is the footer.
                return transactions.size() + 1;
            } else {
                return transactions.size();
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped here, since their content is fixed and their click wiring
        // lives in the footer constructor.
        if (holder instanceof viewHolder) {
            viewHolder viewHolder = (viewHolder) holder;
            // Every field is read from transactions.get(position). Position is below
            // transactions.size() here, because only that range is given item-type holders.
            String amount = Utils.formatCurrencyAmount(transactions.get(position).getCurrencyUnit(), transactions.get(position).getAmount(), activity.getString(R.string.currency_fallback));
            viewHolder.binding.tvAmount.setText(amount);
            viewHolder.binding.tvDate.setText(DateOperations.formatDateTime(DateOperations.toLocalTime(transactions.get(position).getDate()), activity));
            String status = transactions.get(position).getStatus();
            viewHolder.binding.tvStatus.setText(status);
            viewHolder.binding.tvTransactionId.setText("#" + transactions.get(position).getTransactionId() + " " + transactions.get(position).getPaymentType());
            // When the payment-type visibility integer resource equals the view_gone resource, the
            // text is overwritten so only "#id" shows; otherwise it stays "#id paymentType".
            if (activity.getResources().getInteger(R.integer.visibility_payment_type_in_wallet_trans) == activity.getResources().getInteger(R.integer.view_gone)) {
                viewHolder.binding.tvTransactionId.setText("#" + transactions.get(position).getTransactionId());
            }
            // Reset to visible before branching, because a recycled holder may still be GONE from
            // an earlier row with an unknown type.
            viewHolder.binding.tvType.setVisibility(View.VISIBLE);
            // Type codes: 1 shows "added", 2 shows "deducted", and -1 shows "debt" in the deducted
            // colour; any other value hides the label.
            if (transactions.get(position).getTransactionType() == 1) {
                viewHolder.binding.tvType.setText(activity.getString(R.string.added));
                viewHolder.binding.tvType.setTextColor(activity.getResources().getColor(R.color.case_added));
            } else if (transactions.get(position).getTransactionType() == 2) {
                viewHolder.binding.tvType.setText(activity.getString(R.string.deducted));
                viewHolder.binding.tvType.setTextColor(activity.getResources().getColor(R.color.case_deducted));
            } else if (transactions.get(position).getTransactionType() == -1) {
                viewHolder.binding.tvType.setText(activity.getString(R.string.debt));
                viewHolder.binding.tvType.setTextColor(activity.getResources().getColor(R.color.case_deducted));
            } else {
                viewHolder.binding.tvType.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 1 means the footer, and anything else means a
        // transaction row.
        switch (viewType) {
            case 1:
                return new footerView(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_show_more, parent, false));
            default:
                return new viewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_transaction_item, parent, false));
        }
    }


    /**
     * True only for the index one past the last transaction, which exists only when getItemCount
     * added the extra row.
     */
    private boolean isFooterPosition(int position) {
        return position == transactions.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return 1;
        } else {
            return 0;
        }
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        private LayoutTransactionItemBinding binding;

        public viewHolder(View view) {
            super(view);
            binding = DataBindingUtil.bind(view);
        }
    }

    /**
     * Footer holder that forwards its button click to showMoreListener and keeps no per-position
     * state.
     */
    public class footerView extends RecyclerView.ViewHolder {
        private LayoutItemShowMoreBinding binding;

        public footerView(View view) {
            super(view);
            binding = DataBindingUtil.bind(view);
            binding.buttonShowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreListener.onShowMore();
                }
            });
        }
    }
}
