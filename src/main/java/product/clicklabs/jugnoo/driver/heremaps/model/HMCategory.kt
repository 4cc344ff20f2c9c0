/*
 * Pairs a place type and description with a selection flag.
 */
package product.clicklabs.jugnoo.driver.heremaps.model

class HMCategory(val placeType: Int, val description: String) {
    var selected = false
}
