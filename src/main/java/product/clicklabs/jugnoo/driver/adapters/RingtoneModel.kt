/*
 * Holds one ringtone choice; checked is a var so the selection adapter can move the mark between
 * entries.
 */
package product.clicklabs.jugnoo.driver.adapters

class RingtoneModel(
    val ringType: Int,
    val ringName: String,
    var checked: Boolean
)
