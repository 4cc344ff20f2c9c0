/*
 * Resolves two views by id into the base class fields and tracks a pending rebind with one
 * dirty-flag value under the instance lock. The constructor maps the views, clears the root's tag,
 * registers the binding on the root and calls invalidateAll, which sets the flag to 1 and requests
 * a rebind. executeBindings clears the flag to 0. There are no variables or observed fields, so a
 * pass writes nothing to the views.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import production.moto.driver.R;

public class FragmentWalletTransactionBindingImpl extends FragmentWalletTransactionBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // recyclerView goes to slot 1 as transactionList, and textViewNoItems goes to slot 2 as
        // noItemsText.
        sViewsWithIds.put(R.id.recyclerView, 1);
        sViewsWithIds.put(R.id.textViewNoItems, 2);
    }
    /**
     * Starts at -1, so the binding counts as pending even before the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout mboundView0;

    public FragmentWalletTransactionBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 3 slots: the root RelativeLayout at 0 plus the two mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private FragmentWalletTransactionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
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
            // Non-zero until executeBindings() clears it. Reads and writes share the instance lock.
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
