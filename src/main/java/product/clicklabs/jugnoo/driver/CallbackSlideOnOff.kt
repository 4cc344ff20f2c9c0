/*
 * Declares one callback that receives an integer slide direction.
 */
package product.clicklabs.jugnoo.driver

interface CallbackSlideOnOff {

    fun onSlide(slideDir: Int)

}
