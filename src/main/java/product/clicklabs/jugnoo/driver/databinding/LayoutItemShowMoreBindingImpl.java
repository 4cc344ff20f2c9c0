/*
 * Resolves the root and two child views into the base class fields and tracks a pending rebind
 * with one dirty-flag value under the instance lock. invalidateAll sets the flag to 1 and requests
 * a rebind, and executeBindings clears it to 0. The layout has no variables or observed fields, so
 * a pass writes nothing to the views.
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

public class LayoutItemShowMoreBindingImpl extends LayoutItemShowMoreBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // relativeLayoutShowMore fills slot 1 as buttonShowMore, and textViewShowMore fills slot 2
        // as showMoreText.
        sViewsWithIds.put(R.id.relativeLayoutShowMore, 1);
        sViewsWithIds.put(R.id.textViewShowMore, 2);
    }
    private long mDirtyFlags = -1L;

    public LayoutItemShowMoreBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private LayoutItemShowMoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is passed straight through as rootLayout, so no separate root field is kept and
        // the tag is cleared through rootLayout.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[2]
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
