/*
 * Same callback contract as APICommonCallback, but bound to FeedCommonResponseKotlin replies, with
 * identical hook defaults.
 */
package product.clicklabs.jugnoo.driver.ui.api;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin;

import retrofit.RetrofitError;

public abstract class APICommonCallbackKotlin<T extends FeedCommonResponseKotlin> {

	public abstract void onSuccess(T t, String message, int flag);

	/**
	 * Return true when the flag was handled; returning false means the caller falls back to its
	 * own error handling.
	 */
	public abstract boolean onOtherFlag(T t, String message, int flag);

	public boolean handleException(Exception e) {
		return false;
	}

	public boolean handleFailure(RetrofitError error) {
		return false;
	}

	public void onFinish() {

	}

	public void onRetry() {

	}

	public boolean isNoInternetHandled() {
		return false;
	}
}
