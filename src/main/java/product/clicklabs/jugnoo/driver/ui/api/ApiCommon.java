/*
 * Sends one API call, picked by ApiName, through Retrofit and routes the reply to an
 * APICommonCallback. A caller may first set flags such as setShowProgress, then calls request,
 * which stores the params, name and callback in fields and runs executeRequest. If no network is
 * available, only onFinish and, unless the callback handles it, a message dialog follow. Otherwise
 * a loading dialog is shown and the reply is sorted by isErrorFlag: plain flags go to onSuccess,
 * the invalid-token flag logs the user out, other error flags go to onOtherFlag, and unhandled
 * errors end in a retry dialog whose OK button calls onRetry.
 */
package product.clicklabs.jugnoo.driver.ui.api;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;

public class ApiCommon<T extends FeedCommonResponse> {


	private Activity activity;
	private HashMap<String, String> params;
	/**
	 * While true, success and failure still dismiss the progress dialog but return without calling
	 * the callback.
	 */
	private boolean fetching;
	private APICommonCallback<T> commonCallback;
	private ApiName apiName;
	private boolean progressVisible;
        /**
         * Built on the first request with network and reused after that, so it always reads the
         * current commonCallback field.
         */
        private Callback retrofitCallback;
    private MultipartTypedOutput multipartOutput;
    /**
     * Controls both showing and dismissing the loading dialog, so it must be set before request,
     * not while a call is running.
     */
    private boolean showProgress = true;
    private boolean showNoInternetDialog = true;
    private boolean retryOnFailure = true;
    private boolean cacheEnabled = true;
    private boolean showLoader = true;



    public ApiCommon(Activity activity) {
		this.activity = activity;
	}


	/**
	 * Common fields are added, the dialog is shown, and then the call is started; its reply
	 * arrives later through retrofitCallback.
	 */
	private void executeRequest(boolean multipart) {
		if (AppStatus.getInstance(activity).isNetworkAvailable(activity)) {
			if(retrofitCallback == null) {
				retrofitCallback = new Callback<T>() {
					@Override
					public void success(T feedCommonResponse, Response response) {
						setProgressVisible(false);
						if (showProgress) {
							DialogPopup.dismissProgressDialog();
						}
						// The dialog is dismissed before this check, so a dropped reply never
						// leaves the loader on screen.
						if (getFetching()) return;
						try {
							// Any flag outside the three error flags counts as success, so the
							// callback's onFinish always runs before onSuccess.
							if(!ApiCommon.isErrorFlag(feedCommonResponse.getFlag())) {
								commonCallback.onFinish();

								commonCallback.onSuccess(feedCommonResponse, feedCommonResponse.getMessage(), feedCommonResponse.getFlag());
							}
							else{
								// invalid access token case
								if(feedCommonResponse.getFlag() == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()){
									commonCallback.onFinish();
									// Logs the user out rather than calling onSuccess or
									// onOtherFlag; onFinish has already run.
									HomeActivity.logoutUser(activity, null);
								}
								else {
									commonCallback.onFinish();

									if(!commonCallback.onOtherFlag(feedCommonResponse, feedCommonResponse.getMessage(), feedCommonResponse.getFlag())){
										showRetryDialog(feedCommonResponse.getMessage());
									}
								}

							}
						} catch (Exception exception) {
							// For example, a null reply body throws here at getFlag; unless
							// handleException returns true, the check-internet retry dialog
							// appears.
							exception.printStackTrace();
							commonCallback.onFinish();

							if (!commonCallback.handleException(exception)) {
								showRetryDialog(activity.getResources().getString(R.string.check_internet_message));
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						setProgressVisible(false);
						if (showProgress) {
							DialogPopup.dismissProgressDialog();
						}
						if (getFetching()) return;
						error.printStackTrace();
						commonCallback.onFinish();

						// A Retrofit failure, such as a timeout, reaches this point; returning
						// false from handleFailure shows the retry dialog.
						if (!commonCallback.handleFailure(error)) {
							showRetryDialog(activity.getResources().getString(R.string.check_internet_message));

						}
					}
				};
			}
			// HomeUtil supplies the shared request fields, to the multipart body or to the params
			// map; request always takes the map path.
			if(multipart) {
                HomeUtil.addCommonParts(multipartOutput);
            } else {
                HomeUtil.addCommonParams(params);
            }
			if(showProgress) {
				DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));
			}
			setProgressVisible(true);
			// Each ApiName maps to one RestClient method; a name without a case throws
			// IllegalArgumentException.
			switch (apiName) {
				case GENERATE_OTP:
					RestClient.getApiService().generateOtp(params, retrofitCallback);
					break;
                case GET_CITIES:
                    RestClient.getApiService().getCities(params, "", retrofitCallback);
                    break;
                case REGISTER_DRIVER:
                    RestClient.getApiService().registerDriver(params, retrofitCallback);
                    break;
				case SHOW_RATE_CARD:
					RestClient.getApiService().showRateCard(params, retrofitCallback);
					break;
				case SEND_EMAIL_INVOICE:
					RestClient.getApiService().sendEmailInvoice(params, retrofitCallback);
					break;
                case END_STOP:
                    RestClient.getApiService().endStop(params, retrofitCallback);
                    break;
                default:
					throw new IllegalArgumentException("API Type not declared");
			}


		} else {
			// With no network, no request is sent and no loading dialog is shown; the callback
			// learns of it only through onFinish and isNoInternetHandled.
			commonCallback.onFinish();
			if(!commonCallback.isNoInternetHandled()){
				DialogPopup.showMessage(activity, "", activity.getResources().getString(R.string.check_internet_message));
			}
		}

	}

    /**
     * True for exactly three flags: INVALID_ACCESS_TOKEN, SHOW_ERROR_MESSAGE and SHOW_MESSAGE.
     */
    public static boolean isErrorFlag(int flag){
        return flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()
                || flag == ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal()
                || flag == ApiResponseFlags.SHOW_MESSAGE.getOrdinal();

    }

    public void request(HashMap<String, String> params, ApiName apiName, APICommonCallback<T> commonCallback) {
		this.commonCallback = commonCallback;
		this.params = params;
         this.apiName = apiName;
		// A null map is replaced with an empty one, so the common params always have a map to go
		// into.
		if(params == null){
			this.params = new HashMap<>();
		}
		executeRequest(false);
	}


    /**
     * The request is never resent on its own; retrying is left to the callback's onRetry.
     */
    private void showRetryDialog(String message){

		DialogPopup.showMessageWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonCallback.onRetry();
			}
		});
	}

	public boolean getFetching(){
		return fetching;
	}

	public void setProgressVisible(boolean progressVisible) {
		this.progressVisible = progressVisible;
	}

    /**
     * Returns this, so it can be chained before request.
     */
    public ApiCommon<T> setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		return this;
	}
}
