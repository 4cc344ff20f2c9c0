package product.clicklabs.jugnoo.driver.ui.models

/**
 * The answer to a manual ride request.
 */
class ManualRideResponse : FeedCommonResponseKotlin()
