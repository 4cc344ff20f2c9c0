/*
 * Declares a one-method contract: implementers answer canLogout with a Boolean.
 */
package product.clicklabs.jugnoo.driver.ui

interface LogoutCallback {

    fun canLogout(): Boolean

}
