package product.clicklabs.jugnoo.driver.ui.models

/**
 * The makes and models the driver can pick for a vehicle.
 */
class VehicleDetailsResponse : FeedCommonResponseKotlin()
