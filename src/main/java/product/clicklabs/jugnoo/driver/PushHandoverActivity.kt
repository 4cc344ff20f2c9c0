/*
 * Forwards a notification launch to the running HomeActivity when its static instance exists, and
 * to DriverSplashActivity otherwise. Extras, data and action are copied from the launching intent.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity

class PushHandoverActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        val intent = Intent();
        if (HomeActivity.instance != null) {
            intent.setClass(this,HomeActivity::class.java);
            // REORDER_TO_FRONT brings an existing HomeActivity forward instead of starting a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        } else {
            intent.setClass(this, DriverSplashActivity::class.java);
        }
        intent.putExtras(getIntent());
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());


        startActivity(intent);
        finish();
    }
}
