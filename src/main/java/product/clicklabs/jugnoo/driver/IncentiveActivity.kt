/*
 * Shows incentive programs fetched from the server and a detail pane for one program. onCreate
 * sets the layout and starts fetchPrograms. On success the list is stored in programs and bound to
 * the RecyclerView by setupProgramList. showProgramDetails stores the chosen program, makes
 * llProgramDetails visible and adds a ProgramDetailFragment to it. onBackPressed undoes that while
 * one back-stack entry remains, and otherwise leaves the activity.
 */
package product.clicklabs.jugnoo.driver

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_incentive.*
import kotlinx.android.synthetic.main.activity_incentive.view.*
import product.clicklabs.jugnoo.driver.adapters.ProgramsAdapter
import product.clicklabs.jugnoo.driver.fragments.ProgramDetailFragment
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.ProgramModel
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import production.moto.driver.R

class IncentiveActivity : BaseFragmentActivity() {
    private val programsAdapter = ProgramsAdapter()
    /**
     * lateinit, so getProgramData throws UninitializedPropertyAccessException until setProgramData
     * or showProgramDetails has run.
     */
    private lateinit var programData : ProgramModel.Data
    private var programs:ArrayList<Any> = ArrayList()

    public fun showProgramDetails(programData :ProgramModel.Data) {
        llProgramDetails.visibility = View.VISIBLE
        topRl.title.text = getString(R.string.details)
        val f: ProgramDetailFragment = ProgramDetailFragment()
        // Stored before the fragment is added, so getProgramData already holds this program once
        // the fragment is in place.
        setProgramData(programData)
        addFragment(
            R.id.llProgramDetails,
            f,
            ProgramDetailFragment::class.java.name,
            true,
            true
        )
    }

    public fun setupProgramList(){
        rvPrograms.layoutManager = LinearLayoutManager(this)
        rvPrograms.adapter = programsAdapter
        // Passes the activity along with the list. programs is whatever setPrograms last stored,
        // and it stays empty until the fetch succeeds.
        programsAdapter.updateItems(programs,this)
    }

    override fun onBackPressed() {
        // One back-stack entry means only the detail fragment is showing. It is popped at once,
        // its container is hidden and the list title comes back, instead of leaving the screen.
        if (supportFragmentManager.backStackEntryCount == 1) {
            topRl.title.text = getString(R.string.incentive)
            supportFragmentManager.popBackStackImmediate()
            llProgramDetails.visibility = View.GONE
            overridePendingTransition(R.anim.left_in, R.anim.left_out)
        }
        else {
            super.onBackPressed()
            overridePendingTransition(R.anim.left_in, R.anim.left_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incentive)
        backBtn.setOnClickListener { onBackPressed() }
        topRl.title.text = getString(R.string.incentive)
        fetchPrograms()
    }

    private fun fetchPrograms(){
        ApiCommonKt<ProgramModel>(
            this,
            putAccessToken = true
        ).execute(
            null,
            ApiName.FETCH_PROGRAMS,
            object : APICommonCallbackKotlin<ProgramModel>() {
                override fun onSuccess(t: ProgramModel, message: String?, flag: Int) {
                    setPrograms(t.data as ArrayList<Any>)
                    setupProgramList()
                }

                // On retry the screen is backed out of through onBackPressed, which closes the
                // activity when no detail fragment is open.
                override fun onRetry() {
                    onBackPressed()
                }

                override fun onOtherFlag(t: ProgramModel?, message: String?, flag: Int): Boolean {
                    return false
                }

            }
        )
    }



    fun getProgramData(): ProgramModel.Data {
        return programData
    }

    fun setPrograms(programs:ArrayList<Any>){
        this.programs = programs
    }

    public fun setProgramData(programData: ProgramModel.Data) {
        this.programData = programData
    }
}
