/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_incentive:
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.activity_incentive

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import production.moto.driver.R

val Activity.llProgramDetails: LinearLayout
    get() = findViewById(R.id.llProgramDetails)

val Activity.topRl: RelativeLayout
    get() = findViewById(R.id.topRl)

val Activity.rvPrograms: RecyclerView
    get() = findViewById(R.id.rvPrograms)

val Activity.backBtn: ImageView
    get() = findViewById(R.id.backBtn)
