/*
 * Base Gson model for API replies: a numeric flag that ApiCommon sorts on, plus message text.
 */
package product.clicklabs.jugnoo.driver.ui.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedCommonResponse {

	@SerializedName("error")
	@Expose
	public String error;
	@SerializedName("flag")
	@Expose
	public int flag;
	@SerializedName("message")
	@Expose
	public String message;

	public int getFlag() {
		return flag;
	}

	/**
	 * Falls back to error when message is null; when both are null it returns null.
	 */
	public String getMessage() {
		return message == null? error : message;
	}
}
