/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_support_options (on a View):
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.activity_support_options.view

import android.view.View
import android.widget.TextView
import production.moto.driver.R

val View.title: TextView
    get() = findViewById(R.id.title)
