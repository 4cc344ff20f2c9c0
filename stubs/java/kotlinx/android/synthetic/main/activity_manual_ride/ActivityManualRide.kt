/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_manual_ride:
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.activity_manual_ride

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import production.moto.driver.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.tvCountryCode: AppCompatTextView
    get() = findViewById(R.id.tvCountryCode)

val Activity.tvLabel: TextView
    get() = findViewById(R.id.tvLabel)

val Activity.btnRequestManualRide: Button
    get() = findViewById(R.id.btnRequestManualRide)

val Activity.labelDescriptionManualRide: TextView
    get() = findViewById(R.id.labelDescriptionManualRide)
