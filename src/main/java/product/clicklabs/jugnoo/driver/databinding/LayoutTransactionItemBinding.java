/*
 * Holds final references to the root RelativeLayout, a LinearLayout and five TextViews from one
 * row layout, each set once by the constructor from LayoutTransactionItemBindingImpl.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutTransactionItemBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;

    public final LinearLayout rightLayout;

    public final TextView tvAmount;

    public final TextView tvDate;

    /**
     * Filled from the view with id textViewTransactionTime.
     */
    public final TextView tvStatus;

    public final TextView tvType;

    /**
     * Filled from the view with id tv_payment_type.
     */
    public final TextView tvTransactionId;

    /**
     * Views must come in field order: root, right layout, amount, date, status, type, then
     * transaction id.
     */
    protected LayoutTransactionItemBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout, LinearLayout rightLayout, TextView tvAmount, TextView tvDate, TextView tvStatus, TextView tvType, TextView tvTransactionId) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.rightLayout = rightLayout;
        this.tvAmount = tvAmount;
        this.tvDate = tvDate;
        this.tvStatus = tvStatus;
        this.tvType = tvType;
        this.tvTransactionId = tvTransactionId;
    }
}
