/*
 * Top-level helpers for fares, phone numbers and sharing. The fare path accepts any object but
 * computes only for a FareStructure, using one per-kilometre rate up to a threshold and another
 * beyond it. Phone splitting relies on a libphonenumber instance cached in a file-private field,
 * and WhatsApp sharing falls back to the system chooser.
 */
package product.clicklabs.jugnoo.driver.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber

import product.clicklabs.jugnoo.driver.datastructure.FareStructure

import production.moto.driver.R

/**
 * Any value that is not a FareStructure yields 0.0 instead of an error.
 */
fun calculateFare(accept_distance: Double, customerFare: Any): Double {
    var finalFare = 0.0
    if (customerFare is FareStructure) {
        finalFare = computeFare(accept_distance, customerFare)
    }
    return finalFare
}

fun splitPhoneNumber(context: Context, number: String): CountryCodePhoneNo {

    // The instance is built once from the first caller's context and reused by later calls, with
    // no locking around this check.
    if (phoneNumberUtil == null) {
        phoneNumberUtil = PhoneNumberUtil.createInstance(context)
    }


    var phoneNumber = number.replace(" ", "")

    // a single leading zero is dropped before checking for an international prefix
    if(phoneNumber.startsWith("0")){
        // Only the first zero is removed, so a "00" prefix becomes "0…" and is not treated as
        // international.
        phoneNumber = phoneNumber.replaceFirst("0","")
    }
    var phoneUtil: PhoneNumber? = null

    if(phoneNumber.startsWith("+")){
        try {
            // With a null region, only numbers written as a plus sign and country code can parse;
            // for "+919876543210" the country code is 91.
            phoneUtil = phoneNumberUtil?.parse(phoneNumber, null)
        } catch (e: NumberParseException) {
            Log.e("PhoneNumberUtil", "error during parsing a number $phoneNumber")
        }

        // A parse failure lands here and returns no country code or region.
        if(phoneUtil == null){
            return CountryCodePhoneNo("", "", Utils.retrievePhoneNumberTenChars("", phoneNumber))
        }
        // The region lookup is typed as nullable, and an empty string is stored in place of null.
        val countryIso: String? = phoneNumberUtil?.getRegionCodeForCountryCode(phoneUtil.countryCode)
        val countryCode: String = "+" + phoneUtil.countryCode
        return CountryCodePhoneNo(countryCode, countryIso ?: "", Utils.retrievePhoneNumberTenChars(countryCode, phoneNumber))

    }else{
        return CountryCodePhoneNo("", "", Utils.retrievePhoneNumberTenChars("", phoneNumber))
    }

}

/**
 * Any exception, such as no activity being able to show the chooser, is swallowed, so sharing
 * fails silently.
 */
fun shareViaChooser(activity: Activity, content: String, subject: String) {
    try {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.send_via)))
    } catch (e: Exception) {
    }

}

/**
 * Distance arrives in metres and the threshold is compared in kilometres: with threshold 5,
 * farePerKm 10, after-threshold rate 8 and 7500 m, the fare is 5×10 + 2.5×8 = 70, while 3000 m
 * gives 3×10 = 30.
 */
fun computeFare(accept_distance: Double, customerFare: FareStructure): Double {
    val distanceInKM = accept_distance / 1000
    var finalFare: Double
    if (distanceInKM > customerFare.fareThresholdDistance) {
        finalFare = customerFare.fareThresholdDistance * customerFare.farePerKm
        finalFare += (distanceInKM - customerFare.fareThresholdDistance) * customerFare.farePerKmAfterThreshold
    } else {
        finalFare = distanceInKM * customerFare.farePerKm
    }

    return finalFare
}
fun shareViaWhatsApp(activity: Activity, content: String, subject: String) {
    try {
        // If the install check itself throws, the function returns without sharing anything.
        if(!Utils.isAppInstalled(activity, "com.whatsapp")){
            // WhatsApp is not installed, fall back to the system share chooser
            shareViaChooser(activity, content, subject)
            return
        }
    } catch (e: Exception) {
        return
    }

    try {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        // The first matching activity becomes the explicit target and gets no subject; if none
        // matches, nothing happens.
        val resInfo = activity.packageManager.queryIntentActivities(shareIntent, 0)
        for (info in resInfo) {
            if (info.activityInfo.packageName.contains("com.whatsapp")) {
                val activityInfo = info.activityInfo
                shareIntent.setClassName(activityInfo.packageName, activityInfo.name)
                shareIntent.putExtra(Intent.EXTRA_TEXT, content)
                activity.startActivity(shareIntent)
                return
            }
        }
    } catch (e: Exception) {
        try {
            // A failure while resolving or launching shows a not-installed toast.
            Utils.showToast(activity, activity.getString(R.string.whatsapp_not_installed))
        } catch (e1: Exception) {
        }

    }

}
/**
 * Set lazily by splitPhoneNumber and shared by every later call.
 */
private var phoneNumberUtil: PhoneNumberUtil? = null
