/*
 * Shows wallet transactions as rows: an order id or n/a, an optional description and remark, a
 * debit or credit label with the amount, and a date. Labels and the amount use the app's
 * translated strings and the locale from Dependencies. The date is parsed with the configured
 * timezone offset and formatted against the current date time. The list is kept by reference.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.Transaction;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

  private ArrayList<Transaction> transactions;
  private Context context;
  /**
   * Scratch text shared by all binds; each bind overwrites it before use, so nothing carries over
   * between rows.
   */
  private String currentText;

  public TransactionAdapter(Context context, ArrayList<Transaction> transactions) {
    this.transactions = transactions;
    this.context = context;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    int pos = holder.getAdapterPosition();
    Transaction transaction = transactions.get(pos);

    // A null or empty order id shows n/a instead.
    if (transaction.getOrderId() != null && !transaction.getOrderId().isEmpty()) {
      currentText = Restring.getTranslatedString(context, R.string.order_id) + " - " + transaction.getOrderId();
    } else {
      currentText = Restring.getTranslatedString(context, R.string.order_id)
          + " - " + context.getString(R.string.n_a);
    }

    holder.orderIdText.setText(currentText);

    // Description and remark rows are hidden when null or empty and shown again otherwise, since
    // holders are recycled.
    if (transaction.getDescription() != null && !transaction.getDescription().isEmpty()) {
      holder.descriptionText.setVisibility(View.VISIBLE);
      holder.descriptionText.setText(context.getString(R.string.description) + ": " + transaction.getDescription());
    } else {
      holder.descriptionText.setVisibility(View.GONE);
    }

    if (transaction.getRemark() != null && !transaction.getRemark().isEmpty()) {
      holder.remarksText.setText(context.getString(R.string.remark) + ": " + transaction.getRemark());
      holder.remarksText.setVisibility(View.VISIBLE);
    } else {
      holder.remarksText.setVisibility(View.GONE);
    }

    // Type 1 is debit, and every other type is shown as credit; the label is uppercased in the app
    // locale, then " - " and the amount formatted by formatTwoDecimals in that locale are
    // appended.
    if (transaction.getTransactionType() == 1) {
      currentText = Restring.getTranslatedString(context, R.string.debit).toUpperCase(Dependencies.getLocale
          (context));

    } else {
      currentText = Restring.getTranslatedString(context, R.string.credit).toUpperCase(Dependencies.getLocale
          (context));
    }
    currentText = currentText + " - " + Utils.formatTwoDecimals(transaction.getAmount(), Dependencies.getLocale
        (context));
    holder.walletValue.setText(currentText);


    // The raw date string is parsed using the timezone offset in minutes, then formatted relative
    // to the current date time in the app locale.
    Date currentDate = DateUtils.getInstance().parseDate(transaction.getDate(),
        Dependencies.getTimezoneOffsetMinutes(), context);

    holder.dateText.setText(DateUtils.getInstance().formatDate(currentDate,
        Dependencies.getCurrentDateTime(context), Dependencies.getLocale(context)));
  }

  @Override
  public TransactionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tkn_transaction,
        parent, false);

    return new ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return transactions.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    private TextView walletValue, orderIdText, dateText, descriptionText, remarksText;

    ViewHolder(View itemView) {
      super(itemView);

      walletValue = itemView.findViewById(R.id.tvWalletValue);
      orderIdText = itemView.findViewById(R.id.tvOrderId);
      dateText = itemView.findViewById(R.id.tvDate);
      descriptionText = itemView.findViewById(R.id.tvDescriptionValue);
      remarksText = itemView.findViewById(R.id.tvRemarksValue);
    }
  }
}
