package product.clicklabs.jugnoo.driver.retrofit.model;

/**
 * The cities the driver can sign up in: APIServices' name for ui.models.CityResponse.
 */
public class CityResponse extends product.clicklabs.jugnoo.driver.ui.models.CityResponse {
}
