/*
 * Callbacks for a selected strip path and a saved stripe key/value pair.
 */
package obvalin.listener

interface OnStripListener {

    fun onStripPathSelected(path: String)

    fun onStripeValueSaved(stripeKey: String, value: String)
}
