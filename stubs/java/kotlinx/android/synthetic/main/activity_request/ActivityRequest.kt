/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_request:
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.activity_request

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import production.moto.driver.R

val Activity.vpRequests: ViewPager
    get() = findViewById(R.id.vpRequests)

val Activity.tabDots: TabLayout
    get() = findViewById(R.id.tabDots)
