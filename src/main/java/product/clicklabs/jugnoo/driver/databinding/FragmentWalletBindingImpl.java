/*
 * Builds the concrete binding. A static table maps ten view ids to slots, mapBindings fills an
 * array with those views, and the constructor casts each slot into a base class field, taking slot
 * 0 as the root LinearLayout. One dirty-flag value, guarded by the instance lock, records whether
 * a rebind is pending. invalidateAll sets it to 1 and requests a rebind, executeBindings clears it
 * to 0, and hasPendingBindings reports whether it is non-zero. The layout has no variables or
 * observed fields, so a binding pass writes nothing to the views.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import production.moto.driver.R;

public class FragmentWalletBindingImpl extends FragmentWalletBinding  {

    /**
     * Each value is a slot index in the array that mapBindings returns. For example,
     * R.id.how_to_recharge maps to 4, so bindings[4] becomes howToRechargeText.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wallet_card_view, 1);
        sViewsWithIds.put(R.id.wallet_view, 2);
        sViewsWithIds.put(R.id.wallet_balance_view, 3);
        sViewsWithIds.put(R.id.how_to_recharge, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
        sViewsWithIds.put(R.id.cardViewTransaction, 6);
        sViewsWithIds.put(R.id.relativeLayoutWalletTransactions, 7);
        sViewsWithIds.put(R.id.imageViewWalletTransactionsIcon, 8);
        sViewsWithIds.put(R.id.textViewWalletTransactions, 9);
        sViewsWithIds.put(R.id.imageViewWalletArrow, 10);
    }
    /**
     * Starts at -1 so the binding already counts as pending before invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;

    public FragmentWalletBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 slots: index 0 for the root, plus indices 1 to 10 from the table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    private FragmentWalletBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are tracked, so only invalidateAll and executeBindings() change the flags.
        super(bindingComponent, root, 0
            , (CardView) bindings[6]
            , (TextView) bindings[4]
            , (ImageView) bindings[10]
            , (ImageView) bindings[8]
            , (RecyclerView) bindings[5]
            , (RelativeLayout) bindings[7]
            , (TextView) bindings[9]
            , (TextView) bindings[3]
            , (CardView) bindings[1]
            , (TextView) bindings[2]
            );
        // setTag(null) clears the root's existing tag before setRootTag registers this binding on
        // the root view.
        this.mboundView0 = (LinearLayout) bindings[0];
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
            // Pending while any flag bit is set. Only executeBindings() resets it to zero, and both run under
            // the instance lock.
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
        // Called after the lock is released, so the flag is already 1 when any rebind is queued.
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
