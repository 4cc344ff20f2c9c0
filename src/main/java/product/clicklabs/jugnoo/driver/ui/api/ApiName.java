package product.clicklabs.jugnoo.driver.ui.api;

/**
 * The calls ApiCommon and ApiCommonKt know how to send.
 */
public enum ApiName {
	GENERATE_OTP,
	GET_CITIES,
	REGISTER_DRIVER,
	SHOW_RATE_CARD,
	SEND_EMAIL_INVOICE,
	END_STOP,
	FETCH_DRIVER_REFERRAL_INFO,
	FETCH_PROGRAMS,
	MANUAL_RIDE,
	UPDATE_FARES
}
