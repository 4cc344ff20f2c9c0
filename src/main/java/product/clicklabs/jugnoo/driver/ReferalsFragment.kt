/*
 * Shows a driver's referrals split into pending and completed tasks. onViewCreated sets up the
 * list and requests the referral info. On success the result is sorted by categorizeReferrals,
 * which fills pendingTasks and completedTasks and writes a taskMessage on each item. The two
 * counts are drawn on the tab labels, and a click on the pending tab is simulated so that list
 * shows first. The two tab handlers share one ReferTaskAdapter and swap its list. They also move
 * the highlight between the tabs.
 */
package product.clicklabs.jugnoo.driver

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.driver.adapters.ReferTaskAdapter
import product.clicklabs.jugnoo.driver.adapters.TaskType
import product.clicklabs.jugnoo.driver.retrofit.model.ReferInfo
import product.clicklabs.jugnoo.driver.retrofit.model.ReferralsInfoResponse
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.utils.Prefs
import product.clicklabs.jugnoo.driver.utils.Utils

class ReferalsFragment : Fragment() {

    private var taskAdapter: ReferTaskAdapter? = null
    /**
     * Holds the last successful response's data list. It is replaced on each success, not merged.
     */
    var referrals = arrayListOf<ReferInfo>()
    /**
     * Filled only by categorizeReferrals, which clears it first. The adapter is given this list
     * when the pending tab is shown.
     */
    val pendingTasks = ArrayList<ReferInfo>()
    val completedTasks = ArrayList<ReferInfo>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(production.moto.driver.R.layout.fragment_referals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each tab handler looks the RecyclerView up again, so only the layout manager and
        // animator are set here. The adapter is attached on the first tab click.
        requireView().findViewById<RecyclerView>(R.id.rvReferralTasks).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvReferralTasks).itemAnimator = DefaultItemAnimator()

        fetchReferralInfo()

        // The fragment passed is always this one. The clicked view is not used by either handler.
        requireView().findViewById<TextView>(R.id.tvTaskPending).setOnClickListener {
            showPendingTasks(this, it)
        }
        requireView().findViewById<TextView>(R.id.tvTaskCompleted).setOnClickListener {
            showCompletedTasks(this, it)
        }
    }

    private fun fetchReferralInfo() {
        val params = hashMapOf("access_token" to Data.userData.accessToken)
        ApiCommonKt<ReferralsInfoResponse>(activity as Activity).execute(params, ApiName.FETCH_DRIVER_REFERRAL_INFO, object:APICommonCallbackKotlin<ReferralsInfoResponse>(){
            override fun onSuccess(t: ReferralsInfoResponse?, message: String?, flag: Int) {
                // Stops here when the view has already been destroyed, because every step below
                // needs requireView().
                if (this@ReferalsFragment.view == null) return
                // An empty list still enters this block and sets both counts to 0. The
                // isNullOrEmpty check below then hides groupMain again and shows tvNoData.
                t?.data?.let { referrals ->
                    requireView().findViewById<Group>(R.id.groupMain).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.GONE
                    this@ReferalsFragment.referrals = referrals

                    // The third lambda argument is the same list that was passed in, so it is not
                    // used here.
                    categorizeReferrals(this@ReferalsFragment.referrals){ completed, pending, referrals->

                        requireView().findViewById<TextView>(R.id.tvTaskCompleted).setText(buildCountSpan(completed, production.moto.driver.R.color.green_online))
                        requireView().findViewById<TextView>(R.id.tvTaskCompleted).append("\n")
                        requireView().findViewById<TextView>(R.id.tvTaskCompleted).append(getString(production.moto.driver.R.string.completed))

                        requireView().findViewById<TextView>(R.id.tvTaskPending).setText(buildCountSpan(pending, production.moto.driver.R.color.themeColor))
                        requireView().findViewById<TextView>(R.id.tvTaskPending).append("\n")
                        requireView().findViewById<TextView>(R.id.tvTaskPending).append(getString(production.moto.driver.R.string.pending))

                        // Selects the pending tab by default. This runs showPendingTasks, which
                        // attaches the adapter on the first load.
                        requireView().findViewById<TextView>(R.id.tvTaskPending).performClick()

                    }

                }
                if (t?.data.isNullOrEmpty()){
                    requireView().findViewById<Group>(R.id.groupMain).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.VISIBLE
                }
            }

            // Returning true here adds no UI change of its own for responses with other flags.
            override fun onOtherFlag(t: ReferralsInfoResponse?, message: String?, flag: Int): Boolean {
                return true

            }
        })

    }

    /**
     * Builds a spannable holding only the digits of count, with colour, 1.4x size and bold each
     * spanning the whole number. SPAN_EXCLUSIVE_EXCLUSIVE keeps later appended text from picking
     * up these styles.
     */
    private fun buildCountSpan(count: Int, colorResId: Int): SpannableStringBuilder {
        val countText = count.toString()
        val builder = SpannableStringBuilder(countText)
        // Text color
        val color = ContextCompat.getColor(requireContext(), colorResId)
        builder.setSpan(
            ForegroundColorSpan(color),
            0,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Text size
        builder.setSpan(
            RelativeSizeSpan(1.4f),
            0,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Bold
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return builder

    }

    /**
     * Sorts referrals by status and counts each bucket, then reports completed count, pending
     * count and the input list. PENDING and FAILED get a fixed documents message and go to
     * pending. SUCCESS with both processedMoney and processedCredits at 0 also counts as pending.
     * SUCCESS with either one non-zero counts as completed. Any other status lands in neither list
     * and is not counted. Each count therefore equals the size of its list.
     */
    fun categorizeReferrals(referrals: ArrayList<ReferInfo>, onComplete: (Int, Int, List<ReferInfo>) -> Unit) {
        var completedRides = 0
        var pendingRides = 0
        // Clearing first means a repeated fetch does not duplicate items in the tab lists.
        pendingTasks.clear()
        completedTasks.clear()

        for (referral in referrals) {
            when {
                referral.status == TaskType.PENDING.i -> {
                    referral.taskMessage = getString(production.moto.driver.R.string.documents_pending)
                    pendingRides++
                    pendingTasks.add(referral)
                }

                referral.status == TaskType.FAILED.i -> {
                    referral.taskMessage = getString(production.moto.driver.R.string.documents_rejected)
                    pendingRides++
                    pendingTasks.add(referral)
                }

                referral.status == TaskType.SUCCESS.i && referral.processedMoney == 0 && referral.processedCredits == 0 -> {
                    // setTaskDescription calls its callback before it returns, so the counter has
                    // been updated by the time the loop moves on.
                    setTaskDescription(referral) {
                        pendingRides++
                        pendingTasks.add(it)
                    }
                }

                referral.status == TaskType.SUCCESS.i && (referral.processedMoney != 0 || referral.processedCredits != 0) -> {
                    setTaskDescription(referral) {
                        completedRides++
                        completedTasks.add(referral)
                    }
                }

            }

        }
        onComplete(completedRides, pendingRides, referrals)
    }

    /**
     * Writes a progress message when a next target exists and the user has fewer rides than it
     * needs. It then always calls onComplete with the same referral. If nextTarget is null the
     * message becomes "Completed". If the target is already reached, or neither money nor credits
     * is positive, taskMessage keeps whatever value it had. The !! operators throw if numRides,
     * money or credits is null when they are reached.
     */
    fun setTaskDescription(referral:ReferInfo, onComplete: (ReferInfo) -> Unit){
        referral.nextTarget.let {nextTarget->
            if (nextTarget != null && referral.userNumRides < nextTarget.numRides!!) {
                when {
                    // Example: numRides 10, userNumRides 4, money 50, credits 20. This gives "Earn
                    // <50 formatted in the currency> and 20 credits by completing 6 rides".
                    nextTarget.money!! > 0 && nextTarget.credits!! > 0 -> {
                        // The currency code comes from the "currency" preference, with the
                        // currency_fallback string used when the preference is absent.
                        val currency : String = Prefs.with(context).getString("currency", MyApplication.getInstance().resources.getString(production.moto.driver.R.string.currency_fallback))
                        referral.taskMessage = "Earn ${Utils.formatCurrencyValue(currency, nextTarget.money.toString())} and ${nextTarget.credits} credits by completing ${nextTarget.numRides!! - referral.userNumRides} rides"
                    }
                    nextTarget.money!! > 0 -> {
                        val currency : String = Prefs.with(context).getString("currency", MyApplication.getInstance().resources.getString(production.moto.driver.R.string.currency_fallback))
                        referral.taskMessage = "Earn ${Utils.formatCurrencyValue(currency, nextTarget.money.toString())} by completing ${nextTarget.numRides!! - referral.userNumRides} rides"
                    }
                    // Reached only when money is not positive, so the message mentions credits
                    // alone.
                    nextTarget.credits!! > 0 -> {
                        referral.taskMessage = "Earn ${nextTarget.credits} credits by completing ${nextTarget.numRides!! - referral.userNumRides} rides"
                    }
                }
            }
        }
        if (referral.nextTarget == null){
            referral.taskMessage = "Completed"
        }
        return onComplete(referral)
    }

    /**
     * The first tab shown creates the one shared adapter. After that, the tab handlers pass their
     * own list to updateList.
     */
    private fun showPendingTasks(fragment: ReferalsFragment, view: View) {
        if (fragment.requireView().findViewById<RecyclerView>(R.id.rvReferralTasks).adapter == null) {
            taskAdapter = ReferTaskAdapter(pendingTasks)
            fragment.requireView().findViewById<RecyclerView>(R.id.rvReferralTasks).adapter = taskAdapter
        } else {
            taskAdapter?.updateList(pendingTasks)
        }
        // Marks this tab as selected with grey_new. The other tab goes back to the theme's
        // selectableItemBackground, which is resolved below.
        fragment.requireView().findViewById<TextView>(R.id.tvTaskPending).background = fragment.resources.getDrawable(production.moto.driver.R.color.grey_new)
        val typedValue = TypedValue()
        fragment.requireContext().theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            typedValue, true
        )
        fragment.requireView().findViewById<TextView>(R.id.tvTaskCompleted).setBackgroundResource(typedValue.resourceId)

        // Uses the same tvNoData view as the whole-fragment empty state. Here it only shows that
        // this tab's list is empty.
        if (pendingTasks.isEmpty()){
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

    /**
     * Mirrors showPendingTasks but uses completedTasks and swaps which tab is highlighted.
     */
    private fun showCompletedTasks(fragment: ReferalsFragment, view: View) {
        if (fragment.requireView().findViewById<RecyclerView>(R.id.rvReferralTasks).adapter == null) {
            taskAdapter = ReferTaskAdapter(completedTasks)
            fragment.requireView().findViewById<RecyclerView>(R.id.rvReferralTasks).adapter = taskAdapter
        } else {
            taskAdapter?.updateList(completedTasks)
        }
        // Highlights the completed tab and resets the pending tab to the default touch background.
        fragment.requireView().findViewById<TextView>(R.id.tvTaskCompleted).background = fragment.resources.getDrawable(production.moto.driver.R.color.grey_new)
        val typedValue = TypedValue()
        fragment.requireContext().theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            typedValue, true
        )
        fragment.requireView().findViewById<TextView>(R.id.tvTaskPending).setBackgroundResource(typedValue.resourceId)

        // Shows the empty message when no referral has reached the completed bucket.
        if (completedTasks.isEmpty()){
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
