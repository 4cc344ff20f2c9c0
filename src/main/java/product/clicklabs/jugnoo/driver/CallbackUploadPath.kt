/*
 * Declares one callback method, taking no arguments, for implementers to supply.
 */
package product.clicklabs.jugnoo.driver

interface CallbackUploadPath {

    fun onPathResolved()

}
