/*
 * Declares typed, final references to the views of one inflated layout, each set once by the
 * constructor so callers reach them without findViewById; FragmentWalletBindingImpl resolves the
 * views and supplies them.
 */
package product.clicklabs.jugnoo.driver.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentWalletBinding extends ViewDataBinding {
    public final CardView transactionCard;

    public final TextView howToRechargeText;

    public final ImageView arrowIcon;

    public final ImageView transactionsIcon;

    public final RecyclerView transactionList;

    public final RelativeLayout transactionsLayout;

    public final TextView transactionsText;

    /**
     * Filled from the view with id wallet_balance_view.
     */
    public final TextView balanceView;

    public final CardView walletCard;

    public final TextView walletView;

    /**
     * Several neighbouring parameters share a type (two CardViews, two ImageViews, four
     * TextViews). Swapping two of them still compiles but binds the wrong view, so callers must
     * follow the declared order.
     */
    protected FragmentWalletBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView transactionCard, TextView howToRechargeText, ImageView arrowIcon, ImageView transactionsIcon, RecyclerView transactionList, RelativeLayout transactionsLayout, TextView transactionsText, TextView balanceView, CardView walletCard, TextView walletView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.transactionCard = transactionCard;
        this.howToRechargeText = howToRechargeText;
        this.arrowIcon = arrowIcon;
        this.transactionsIcon = transactionsIcon;
        this.transactionList = transactionList;
        this.transactionsLayout = transactionsLayout;
        this.transactionsText = transactionsText;
        this.balanceView = balanceView;
        this.walletCard = walletCard;
        this.walletView = walletView;
    }
}
