/*
 * Holds one bid amount and its selected flag, which can be set but not read.
 */
package product.clicklabs.jugnoo.driver.adapters

class BidIncrementVal(private var value: Double?, private var isSelected: Boolean) {
    fun getValue(): Double? {
        return value
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }
}
