/*
 * Holds final references to a RecyclerView and a TextView from one layout, each set once by the
 * constructor from FragmentWalletTransactionBindingImpl.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentWalletTransactionBinding extends ViewDataBinding {
    public final RecyclerView transactionList;

    public final TextView noItemsText;

    /**
     * The list comes before the text. The two differ in type, so swapping them would not compile.
     */
    protected FragmentWalletTransactionBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView transactionList, TextView noItemsText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.transactionList = transactionList;
        this.noItemsText = noItemsText;
    }
}
