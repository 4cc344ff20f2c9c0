package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the recharge row's four views, each assigned once in the constructor.
 */
public abstract class LayoutItemRechargeTypeBinding extends ViewDataBinding {
    public final EditText amountEdit;

    public final Button confirmButton;

    public final LinearLayout extrasLayout;

    public final TextView rechargeTypeText;

    /**
     * Views must come in field order: amount, confirm, extras, then type text.
     */
    protected LayoutItemRechargeTypeBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText amountEdit, Button confirmButton, LinearLayout extrasLayout, TextView rechargeTypeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.amountEdit = amountEdit;
        this.confirmButton = confirmButton;
        this.extrasLayout = extrasLayout;
        this.rechargeTypeText = rechargeTypeText;
    }
}
