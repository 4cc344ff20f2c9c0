/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_stripe_cards:
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.activity_stripe_cards

import android.app.Activity
import android.widget.FrameLayout
import production.moto.driver.R

val Activity.container: FrameLayout
    get() = findViewById(R.id.container)
