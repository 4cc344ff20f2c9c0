package product.clicklabs.jugnoo.driver.ui.models

/**
 * The customisations offered for a vehicle model.
 */
class VehicleModelCustomisationsResponse : FeedCommonResponseKotlin()
