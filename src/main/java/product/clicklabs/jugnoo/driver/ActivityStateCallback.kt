/*
 * Declares a listener with one method for resume and one for pause.
 */
package product.clicklabs.jugnoo.driver

interface ActivityStateCallback {
    fun onStateResumed()
    fun onStatePaused()
}
