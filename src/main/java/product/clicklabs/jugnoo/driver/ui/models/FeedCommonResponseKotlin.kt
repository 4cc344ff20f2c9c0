package product.clicklabs.jugnoo.driver.ui.models

/**
 * The Kotlin screens' name for the fields every server answer carries (FeedCommonResponse: its
 * flag and its message, or error), so ApiCommon hands these answers on as well.
 */
open class FeedCommonResponseKotlin : FeedCommonResponse()
