/*
 * Takes the toll confirmed in EnterTollDialog and shows it in place of the toll button, formatted
 * with the customer's currency unit through the toll_value string.
 */
package product.clicklabs.jugnoo.driver;

import android.view.View;

import product.clicklabs.jugnoo.driver.home.EnterTollDialog;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

class TollEnteredCallback implements EnterTollDialog.Callback {
    final TollButtonClickListener parent;

    TollEnteredCallback(TollButtonClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onTollConfirmed(double toll) {
        // The toll text is set in both cases, but it stays hidden while
        // HomeActivity.tutorialButtonTwo returns true.
        if (HomeActivity.tutorialButtonTwo(parent.homeActivity)) {
            parent.tollTextView.setVisibility(View.GONE);
        } else {
            parent.tollTextView.setVisibility(View.VISIBLE);
        }
        parent.tollButton.setVisibility(View.GONE);
        parent.tollTextView.setText(parent.homeActivity.getString(R.string.toll_value, Utils.formatCurrencyValue(parent.customerInfo.getCurrencyUnit(), toll)));
    }
}
