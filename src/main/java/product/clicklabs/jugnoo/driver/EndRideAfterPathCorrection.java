/*
 * Posted to the UI thread by EndRidePathCorrector once path correction has finished or been
 * skipped. It closes the progress dialog and ends the ride with the values the corrector holds.
 */
package product.clicklabs.jugnoo.driver;

import product.clicklabs.jugnoo.driver.utils.DialogPopup;

class EndRideAfterPathCorrection implements Runnable
{
  final EndRidePathCorrector parent;

  EndRideAfterPathCorrection(EndRidePathCorrector parent) {
    this.parent = parent;
  }

  @Override
  public void run()
  {
    DialogPopup.dismissProgressDialog();
    // The end-ride flag is read again here, after any correction, instead of reusing the
    // corrector's earlier check.
    parent.homeActivity.endRide(parent.context, parent.latLng, parent.dropLatitude, parent.dropLongitude, HomeActivity.getEndRideFlag(parent.homeActivity, parent.customerInfo), parent.customerInfo);
  }
}
