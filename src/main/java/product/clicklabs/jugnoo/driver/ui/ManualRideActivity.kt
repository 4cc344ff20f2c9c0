/*
 * Screen that collects a dial code and a phone number and asks the server to start a ride for that
 * number. onCreate sets up the toolbar, fonts and a country picker whose listener writes the
 * chosen dial code into tvCountryCode. The request button runs validateAndRequest, which checks
 * both fields before requestManualRide posts them to ApiName.MANUAL_RIDE. The response flag
 * chooses between a success dialog that closes the screen on OK and a plain message dialog that
 * leaves it open.
 */
package product.clicklabs.jugnoo.driver.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.picker.Country
import com.picker.CountryPicker
import com.picker.OnCountryPickerListener
import kotlinx.android.synthetic.main.activity_manual_ride.*
import kotlinx.android.synthetic.main.activity_manual_ride.view.*
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallbackKotlin
import product.clicklabs.jugnoo.driver.ui.api.ApiCommonKt
import product.clicklabs.jugnoo.driver.ui.api.ApiName
import product.clicklabs.jugnoo.driver.ui.models.ManualRideResponse
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import production.moto.driver.R

class ManualRideActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_ride)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_selector)
        }
        // The built-in title is turned off above, so the title text goes into the toolbar's own
        // tvToolbar view instead.
        toolbar.tvToolbar.text = resources.getString(R.string.menu_label_manual_ride)

        val picker = CountryPicker.Builder()
            .with(this)
            .listener(object : OnCountryPickerListener<Country> {
                override fun onSelectCountry(value: Country?) {
                    // A null country leaves the field empty, and validateAndRequest then rejects
                    // the request with the "select country code" toast.
                    tvCountryCode.text = value?.dialCode
                }
            })
            .build()

        // The field is prefilled from Utils.getCountryCode, so a user who keeps that code never
        // needs to open the picker.
        tvCountryCode.text = Utils.getCountryCode(this)
        tvCountryCode.setOnClickListener {
            showCountryPicker(picker, this, it)
        }

        toolbar.tvToolbar.typeface = Fonts.titleTypeface(this)
        tvLabel.typeface = Fonts.titleTypeface(this)
        tvCountryCode.typeface = Fonts.textTypeface(this)
        tvCountryCode.typeface = Fonts.textTypeface(this)
        btnRequestManualRide.typeface = Fonts.titleTypeface(this)

        labelDescriptionManualRide.typeface = Fonts.titleTypeface(this)

        btnRequestManualRide.setOnClickListener {
            validateAndRequest(this, it)
        }
    }

    private fun showCountryPicker(picker: CountryPicker, activity: ManualRideActivity, view: View) {
        // The picker is shown through this activity's support fragment manager, and the listener
        // set in onCreate receives the choice.
        picker.showDialog(activity.supportFragmentManager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // android.R.id.home is the up arrow turned on in onCreate; returning true marks the
            // tap as handled after going back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun validateAndRequest(activity: ManualRideActivity, view: View) {
        // Both values are trimmed, so a field holding only spaces counts as empty.
        val phoneNo = activity.findViewById<EditText>(R.id.edtPhoneNo).text.trim().toString()
        val countryCode = activity.findViewById<AppCompatTextView>(R.id.tvCountryCode).text.trim().toString()
        when {
            phoneNo.length >= 0 -> {
                when {
                    // The country code is checked before the number, so a missing code shows its
                    // own toast even when the number is also invalid.
                    countryCode.isEmpty() -> {
                        Toast.makeText(activity, activity.getString(R.string.please_select_country_code), Toast.LENGTH_SHORT).show()
                    }
                    !Utils.isValidPhoneNumber(phoneNo) -> {
                        Toast.makeText(activity, activity.getString(R.string.enter_valid_phone_number), Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        activity.requestManualRide(countryCode, phoneNo)
                    }
                }
            }
        }
    }

    private fun requestManualRide(countryCode: String, phoneNo: String) {
        // putAccessToken is false because the token is added to the map by hand just below.
        ApiCommonKt<ManualRideResponse>(
            activity = this,
            dialog = true,
            putAccessToken = false
        ).execute(
            hashMapOf<String, String>().apply {
                put("access_token", Data.userData.accessToken)
                // Inside apply, this is the map being built, so HomeUtil.addCommonParams adds its
                // entries to the same request parameters.
                HomeUtil.addCommonParams(this)
                // phone_no joins the code and the number, so "+1" and "5551234" give "+15551234",
                // while country_code also carries the code on its own.
                put("phone_no", countryCode + phoneNo)
                put("country_code", countryCode)
            },
            ApiName.MANUAL_RIDE, object : APICommonCallbackKotlin<ManualRideResponse>() {
                override fun onSuccess(t: ManualRideResponse?, message: String?, flag: Int) {
                    // The flag is compared with the enum's ordinal, so the match depends on where
                    // ASSIGNING_DRIVERS sits in ApiResponseFlags.
                    if (flag == ApiResponseFlags.ASSIGNING_DRIVERS.ordinal) {
                        DialogPopup.showMessageWithListener(this@ManualRideActivity, getString(R.string.ride_assigned_success), message) {
                            finishOnOk(this@ManualRideActivity, it)
                        }
                    } else {
                        // Any other flag shows the server message with an empty title, and the
                        // screen stays open so the user can try again.
                        DialogPopup.showMessage(this@ManualRideActivity, "", message)
                    }
                }

                override fun onOtherFlag(t: ManualRideResponse?, message: String?, flag: Int): Boolean {
                    return false
                }

                private fun finishOnOk(activity: ManualRideActivity, view: View) {
                    activity.finish()
                }
            }
        )
    }
}
