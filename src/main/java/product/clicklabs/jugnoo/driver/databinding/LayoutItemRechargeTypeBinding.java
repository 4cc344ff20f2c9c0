/*
 * Holds final references to an EditText, a Button, a LinearLayout and a TextView from one layout,
 * each set once by the constructor from LayoutItemRechargeTypeBindingImpl.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutItemRechargeTypeBinding extends ViewDataBinding {
    public final EditText etAmount;

    public final Button btnRecharge;

    public final LinearLayout layoutManualAmount;

    public final TextView tvOption;

    /**
     * Button and EditText are both TextView subclasses, so either could be passed as tvOption
     * without a compile error. The declared order has to be kept.
     */
    protected LayoutItemRechargeTypeBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etAmount, Button btnRecharge, LinearLayout layoutManualAmount, TextView tvOption) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etAmount = etAmount;
        this.btnRecharge = btnRecharge;
        this.layoutManualAmount = layoutManualAmount;
        this.tvOption = tvOption;
    }
}
