package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds one transaction row's views. The root layout is exposed as rootLayout.
 */
public abstract class LayoutTransactionItemBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;

    public final LinearLayout rightLayout;

    public final TextView amountText;

    public final TextView dateText;

    public final TextView timeText;

    public final TextView typeText;

    public final TextView paymentTypeText;

    /**
     * Views must come in field order: root, right layout, amount, date, time, type, then payment
     * type.
     */
    protected LayoutTransactionItemBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout, LinearLayout rightLayout, TextView amountText, TextView dateText, TextView timeText, TextView typeText, TextView paymentTypeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.rightLayout = rightLayout;
        this.amountText = amountText;
        this.dateText = dateText;
        this.timeText = timeText;
        this.typeText = typeText;
        this.paymentTypeText = paymentTypeText;
    }
}
