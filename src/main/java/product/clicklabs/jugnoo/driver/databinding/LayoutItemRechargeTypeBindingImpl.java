/*
 * Resolves four views by id into the base class fields and keeps one dirty-flag value, guarded by
 * the instance lock, that marks a rebind as pending. invalidateAll sets the flag to 1 and requests
 * a rebind, executeBindings clears it to 0, and hasPendingBindings reports whether it is non-zero.
 * With no variables or observed fields, a pass writes nothing to the views.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import production.moto.driver.R;

public class LayoutItemRechargeTypeBindingImpl extends LayoutItemRechargeTypeBinding  {

    /**
     * Slots, as the constructor's casts read them: tv_recharge_type 1 goes to tvOption,
     * extras_view 2 to layoutManualAmount, amount_edtxt 3 to etAmount, and btnConfirm 4 to
     * btnRecharge.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_recharge_type, 1);
        sViewsWithIds.put(R.id.extras_view, 2);
        sViewsWithIds.put(R.id.amount_edtxt, 3);
        sViewsWithIds.put(R.id.btnConfirm, 4);
    }
    /**
     * Starts at -1, so the binding reports pending bindings before its first invalidateAll.
     */
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;

    public LayoutItemRechargeTypeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 slots: the root LinearLayout at 0 plus the four mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private LayoutItemRechargeTypeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (EditText) bindings[3]
            , (Button) bindings[4]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, so invalidateAll sees a fully built binding.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered.
        return false;
    }
}
