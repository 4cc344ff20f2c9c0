package product.clicklabs.jugnoo.driver.tutorial;

import com.google.gson.annotations.SerializedName;

/**
 * The tutorial ride (tour) the server started for the driver: the simulated request it answers.
 */
public class TourResponseModel {

	@SerializedName("responses")
	public Responses responses;

	public static class Responses {
		@SerializedName("request_response")
		public RequestResponse requestResponse;
	}

	public static class RequestResponse {
		@SerializedName("engagement_id")
		private int engagementId;

		public int getEngagementId() {
			return engagementId;
		}
	}
}
