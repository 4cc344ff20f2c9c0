/*
 * Resolves a row's root and six child views into the base class fields and tracks a pending rebind
 * with one dirty-flag value under the instance lock. The constructor clears the root's tag,
 * registers the binding on the root and calls invalidateAll, which sets the flag to 1 and requests
 * a rebind. executeBindings clears the flag to 0, and hasPendingBindings reports whether it is
 * non-zero. There are no variables or observed fields, so a pass writes nothing to the views.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import production.moto.driver.R;

public class LayoutTransactionItemBindingImpl extends LayoutTransactionItemBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        // Ids do not match field names here. Slot 2 (textViewTransactionTime) becomes tvStatus and
        // slot 3 (tv_payment_type) becomes tvTransactionId. Slot 1 is tvDate, 4 is rightLayout, 5
        // is tvAmount and 6 is tvType.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textViewTransactionDate, 1);
        sViewsWithIds.put(R.id.textViewTransactionTime, 2);
        sViewsWithIds.put(R.id.tv_payment_type, 3);
        sViewsWithIds.put(R.id.right_layout, 4);
        sViewsWithIds.put(R.id.textViewTransactionAmount, 5);
        sViewsWithIds.put(R.id.textViewTransactionType, 6);
    }
    /**
     * Starts at -1 so the row is pending before its first invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public LayoutTransactionItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 7 slots: the root at 0 plus the six mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private LayoutTransactionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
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
