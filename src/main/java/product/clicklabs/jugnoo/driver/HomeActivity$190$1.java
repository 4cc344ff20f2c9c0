package product.clicklabs.jugnoo.driver;

import android.view.View;

class HomeActivity$190$1 implements View.OnClickListener {
    final HomeActivity$190 parent;

    HomeActivity$190$1(HomeActivity$190 param190) {
        this.parent = param190;
    }

    @Override
    public void onClick(View view) {
        HomeActivity.updateTourStatus(parent.homeActivity, parent.tourStatus, parent.TourTitle, parent.action);
    }
}
