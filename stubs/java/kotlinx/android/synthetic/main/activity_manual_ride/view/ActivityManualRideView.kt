/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_manual_ride (on a View):
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.activity_manual_ride.view

import android.view.View
import android.widget.TextView
import production.moto.driver.R

val View.tvToolbar: TextView
    get() = findViewById(R.id.tvToolbar)
