package product.clicklabs.jugnoo.driver;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.home.EnterTollDialog;

class TollButtonClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;
    final CustomerInfo val$customerInfo;
    final Button val$tollButton;
    final TextView val$tollTextView;

    TollButtonClickListener(HomeActivity paramHomeActivity, CustomerInfo paramCustomerInfo, TextView paramTextView, Button paramButton) {
        this.homeActivity = paramHomeActivity;
        this.val$customerInfo = paramCustomerInfo;
        this.val$tollTextView = paramTextView;
        this.val$tollButton = paramButton;
    }

    @Override
    public void onClick(View paramView) {
        new EnterTollDialog(this.homeActivity, this.val$customerInfo).show(new TollEnteredCallback(this));
    }
}
