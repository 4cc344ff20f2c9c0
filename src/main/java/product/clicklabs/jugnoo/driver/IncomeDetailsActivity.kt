/*
 * Lists income options: Invoices and earnings, each shown only when its preference flag, which
 * defaults to 1, equals 1. onCreate builds the list through loadMenuItems and an
 * IncomeDetailsAdapter. The adapter's callback opens PaymentActivity or EarningsActivity, or shows
 * DriverEarningsFragment inline. setEarningsVisible swaps between the option list and the earnings
 * container. Both the back button and system back go through handleBackPress, which hides the
 * inline earnings before leaving the screen.
 */
package product.clicklabs.jugnoo.driver

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_support_options.*
import kotlinx.android.synthetic.main.activity_support_options.view.*
import product.clicklabs.jugnoo.driver.adapters.IncomeDetailsAdapter
import product.clicklabs.jugnoo.driver.fragments.DriverEarningsFragment
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.FlurryEventLogger
import product.clicklabs.jugnoo.driver.utils.Prefs
import production.moto.driver.R

class IncomeDetailsActivity : BaseFragmentActivity() {

    /**
     * Filled only by loadMenuItems, which appends without clearing. The adapter and the selection
     * callback read this same list.
     */
    private val menuItems: ArrayList<String>

    init {
        this.menuItems = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_options)

        topRl.title.text = getString(R.string.income_details)
        rvOptions.layoutManager = LinearLayoutManager(this)
        rvOptions.setHasFixedSize(false)
        rvOptions.itemAnimator = DefaultItemAnimator()
        // init adapter
        if (!loadMenuItems().isNullOrEmpty()){
            val adapter = IncomeDetailsAdapter(menuItems,object : IncomeDetailsAdapter.Callback {
                override fun onItemSelected(position: Int) {

                    // Selection is matched by the label at that position, because which positions
                    // exist depends on which flags are set.
                    if (getMenuItems()[position] == getString(R.string.Invoices)) {
                        val intent = Intent(this@IncomeDetailsActivity, PaymentActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.right_in, R.anim.right_out)
                        FlurryEventLogger.event("Rides opened")
                    }
                    else if (getMenuItems()[position] == getString(R.string.earnings)) {
                        // && binds tighter than ||. EarningsActivity opens when the cached
                        // earnings list is non-empty, or when driver_show_earnings_as_home is not
                        // 1. Only a null or empty list together with that flag at 1 shows the
                        // inline fragment.
                        if (Data.getEarningsList() != null && Data.getEarningsList().size != 0 || Prefs.with(this@IncomeDetailsActivity).getInt("driver_show_earnings_as_home", 0) != 1) {
                            val intent = Intent(this@IncomeDetailsActivity, EarningsActivity::class.java)
                            startActivity(intent)
                            overridePendingTransition(R.anim.right_in, R.anim.right_out)
                        } else {
                            // 0 is View.VISIBLE.
                            setEarningsVisible(0)
                        }
                    }
                }
            })
            rvOptions.adapter = adapter
        }
        backBtn.setOnClickListener { handleBackPress() }
    }

    private fun handleBackPress(){
        // With no DriverEarningsFragment present, back leaves the activity. Otherwise it only
        // collapses the inline earnings view.
        if (supportFragmentManager.findFragmentByTag(DriverEarningsFragment::class.java.name) == null){
            super.onBackPressed()
        }else{
            // 8 is View.GONE.
            setEarningsVisible(8)
        }
    }

    private fun setEarningsVisible(code:Int){
        if (code == View.VISIBLE){
            // Already visible means the fragment is showing, so repeated selections add nothing.
            if (relativeLayoutContainerEarnings.visibility == View.VISIBLE){
                return
            }
            relativeLayoutContainerEarnings.visibility = View.VISIBLE
            if (supportFragmentManager.findFragmentByTag(DriverEarningsFragment::class.java.name) == null){
                // commitAllowingStateLoss lets this run even after the activity state is saved.
                // The back-stack entry added here is what the hide branch pops.
                supportFragmentManager.beginTransaction().add(relativeLayoutContainerEarnings.id,DriverEarningsFragment(),
                    DriverEarningsFragment::class.java.name)
                    .addToBackStack(DriverEarningsFragment::class.java.name)
                    .commitAllowingStateLoss()
            }
            rvOptions.visibility = View.GONE
            topRl.title.text = getString(R.string.earnings)
        }else{
            relativeLayoutContainerEarnings.visibility = View.GONE
            if (supportFragmentManager.findFragmentByTag(DriverEarningsFragment::class.java.name) != null){
                supportFragmentManager.popBackStack()
            }
            rvOptions.visibility = View.VISIBLE
            topRl.title.text = getString(R.string.income_details)
        }

    }


    public fun loadMenuItems(): List<String> {
        if (Prefs.with(this@IncomeDetailsActivity).getInt("invoices_in_menu", 1) == 1) {
            menuItems.add(getString(R.string.Invoices))
        }

        if (Prefs.with(this@IncomeDetailsActivity).getInt("earnings_in_menu", 1) == 1) {
            menuItems.add(getString(R.string.earnings))
        }

        return menuItems

    }

    fun getMenuItems(): ArrayList<String> {
        return menuItems
    }

    override fun onBackPressed() {
        handleBackPress()
    }
}
