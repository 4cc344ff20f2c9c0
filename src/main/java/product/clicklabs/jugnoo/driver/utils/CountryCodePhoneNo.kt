/*
 * Holds a phone number split into dialing code, region code and local digits.
 */
package product.clicklabs.jugnoo.driver.utils

class CountryCodePhoneNo(val countryCode: String, val countryIso: String, val phoneNo: String)
