/*
 * Contract for ApiCommon replies: subclasses must handle success and error flags, while the other
 * hooks default to doing nothing or returning false.
 */
package product.clicklabs.jugnoo.driver.ui.api;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

import retrofit.RetrofitError;

public abstract class APICommonCallback<T extends FeedCommonResponse> {

	public abstract void onSuccess(T t, String message, int flag);

	/**
	 * Return true when the flag was handled; false makes ApiCommon show a retry dialog with the
	 * message.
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
