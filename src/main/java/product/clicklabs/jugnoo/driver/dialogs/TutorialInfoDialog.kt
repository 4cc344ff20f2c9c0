/*
 * Fetches tutorial pages for a location in the background, then shows them in a paged dialog on
 * the main thread. showAddToll shows a loading popup while it waits for getTutorialsApiAsync,
 * closes it, and stops if the activity is gone or there are no pages. Otherwise it builds a
 * dimmed, cancelable dialog with a ViewPager, dot tabs, a next button and a close button. Any
 * request or parse error gives null, so no dialog appears.
 */
package product.clicklabs.jugnoo.driver.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.adapters.InfoPagerAdapter
import product.clicklabs.jugnoo.driver.datastructure.PagerInfo
import product.clicklabs.jugnoo.driver.datastructure.TutorialDataResponse
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import production.moto.driver.R
import retrofit.mime.TypedByteArray

object TutorialInfoDialog {


    fun showAddToll(activity: Activity, latLng: LatLng) {
        // Runs on the main thread, so dialog and view calls are allowed here, and await suspends
        // without blocking it.
        GlobalScope.launch(Dispatchers.Main) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.loading))
            val pages = getTutorialsApiAsync(latLng).await()
            DialogPopup.dismissProgressDialog()
            // This comes after the loading popup is dismissed, so the popup always closes. The
            // activity may have finished during the request, and a dialog shown on it would fail.
            if (activity.isFinishing || activity.isDestroyed) return@launch
            // Null means the request or parsing failed; an empty list means there is nothing to
            // page through.
            pages ?: return@launch
            if (pages.isEmpty()) return@launch

            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
            dialog.setContentView(R.layout.dialog_info_pager)
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            val imageViewClose = dialog.findViewById<ImageView>(R.id.imageViewClose)
            val ivNext = dialog.findViewById<ImageView>(R.id.ivNext)
            val viewPagerInfo = dialog.findViewById<ViewPager>(R.id.viewPagerInfo)
            val tabDots = dialog.findViewById<TabLayout>(R.id.tabDots)

            viewPagerInfo.adapter = InfoPagerAdapter(activity, pages)
            // This creates one dot tab per adapter page. The true flag refreshes the tabs if the
            // adapter's data changes.
            tabDots.setupWithViewPager(viewPagerInfo, true)

            //pass margin points
            val tabCount = tabDots.tabCount
            // The TabLayout's first child is the strip that holds the tab views. Each dot gets a
            // 20 px start margin and no end margin.
            for (i in 0 until tabCount) {
                val tab: View = (tabDots.getChildAt(0) as ViewGroup)
                    .getChildAt(i)
                val params: ViewGroup.MarginLayoutParams =
                    tab.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(20, 0, 0, 0) // left, top, right, bottom
                params.marginStart = 20
                params.marginEnd = 0
                tab.requestLayout()
            }
            ivNext.setOnClickListener { v: View? ->
                if (viewPagerInfo.currentItem < viewPagerInfo.adapter!!.count - 1) {
                    viewPagerInfo.currentItem = viewPagerInfo.currentItem + 1
                } else {
                    dialog.dismiss()
                }
            }
            imageViewClose.setOnClickListener { v: View? -> dialog.dismiss() }
            dialog.show()
        }
    }


    private fun getTutorialsApiAsync(latLng: LatLng): Deferred<List<PagerInfo>?> =
        GlobalScope.async(Dispatchers.IO) {
            try {
                val params = hashMapOf<String, String>()
                params["latitude"] = latLng.latitude.toString()
                params["longitude"] = latLng.longitude.toString()
                params["section"] = "10"
                HomeUtil.addCommonParams(params)
                val response = RestClient.getApi().getInformationSync(params)
                // The raw body bytes are decoded as UTF-8 and parsed by Gson. If the body is not a
                // TypedByteArray, the cast throws and the catch below returns null.
                val responseString = (response.body as TypedByteArray).bytes.toString(charset = Charsets.UTF_8)
                val tutorialResponse = Gson().fromJson(responseString, TutorialDataResponse::class.java)
                return@async tutorialResponse.pages
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@async null
        }

}
