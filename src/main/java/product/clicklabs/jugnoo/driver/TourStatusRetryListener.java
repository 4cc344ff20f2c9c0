/*
 * Retries a failed tour status update by calling HomeActivity.updateTourStatus again with the
 * status, title and action kept in the parent callback.
 */
package product.clicklabs.jugnoo.driver;

import android.view.View;

class TourStatusRetryListener implements View.OnClickListener {
    final TourStatusUpdateCallback parent;

    TourStatusRetryListener(TourStatusUpdateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        HomeActivity.updateTourStatus(parent.homeActivity, parent.tourStatus, parent.TourTitle, parent.action);
    }
}
