/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_support_options:
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.activity_support_options

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import production.moto.driver.R

val Activity.topRl: RelativeLayout
    get() = findViewById(R.id.topRl)

val Activity.rvOptions: RecyclerView
    get() = findViewById(R.id.rvOptions)

val Activity.backBtn: ImageView
    get() = findViewById(R.id.backBtn)

val Activity.relativeLayoutContainerEarnings: RelativeLayout
    get() = findViewById(R.id.relativeLayoutContainerEarnings)
