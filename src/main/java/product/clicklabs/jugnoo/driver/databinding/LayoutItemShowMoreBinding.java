/*
 * Holds final references to a LinearLayout, a RelativeLayout and a TextView from one layout, each
 * set once by the constructor from LayoutItemShowMoreBindingImpl, where rootLayout is the layout's
 * root view itself.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutItemShowMoreBinding extends ViewDataBinding {
    public final LinearLayout rootLayout;

    /**
     * Filled from the view with id relativeLayoutShowMore.
     */
    public final RelativeLayout buttonShowMore;

    public final TextView showMoreText;

    protected LayoutItemShowMoreBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout rootLayout, RelativeLayout buttonShowMore, TextView showMoreText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.buttonShowMore = buttonShowMore;
        this.showMoreText = showMoreText;
    }
}
