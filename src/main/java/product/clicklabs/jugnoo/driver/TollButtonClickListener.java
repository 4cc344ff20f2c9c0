/*
 * Opens the toll entry dialog for a customer's ride when the toll button is tapped. It keeps the
 * activity, customer and both views so that TollEnteredCallback, which gets this listener as its
 * parent, can update them once a toll is confirmed.
 */
package product.clicklabs.jugnoo.driver;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.home.EnterTollDialog;

class TollButtonClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;
    final CustomerInfo customerInfo;
    final Button tollButton;
    final TextView tollTextView;

    TollButtonClickListener(HomeActivity homeActivity, CustomerInfo customerInfo, TextView tollTextView, Button tollButton) {
        this.homeActivity = homeActivity;
        this.customerInfo = customerInfo;
        this.tollTextView = tollTextView;
        this.tollButton = tollButton;
    }

    @Override
    public void onClick(View view) {
        // Each tap builds a new dialog and a new callback.
        new EnterTollDialog(this.homeActivity, this.customerInfo).show(new TollEnteredCallback(this));
    }
}
