/*
 * Pairs a label with an optional value; a null or empty value keeps the row out of the profile
 * adapter.
 */
package product.clicklabs.jugnoo.driver.adapters

class VehicleDetail (
    val name : String,
    val value : String?
)
