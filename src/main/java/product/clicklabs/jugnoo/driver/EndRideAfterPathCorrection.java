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
    parent.homeActivity.endRide(parent.val$context, parent.val$latLng, parent.val$dropLatitude, parent.val$dropLongitude, HomeActivity.getEndRideFlag(parent.homeActivity, parent.val$customerInfo), parent.val$customerInfo);
  }
}
