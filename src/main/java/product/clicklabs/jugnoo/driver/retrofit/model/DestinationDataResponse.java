/*
 * Lists the regions the driver may pick as destinations, each with its id, name and pick flag, as
 * read from "regions".
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The destination regions the driver can pick, and which are picked.
 */
public class DestinationDataResponse extends FeedCommonResponse {

	/**
	 * Empty, not null, when the key is missing.
	 */
	@SerializedName("regions")
	@Expose
	private ArrayList<Region> regions = new ArrayList<>();

	public ArrayList<Region> getRegions() {
		return regions;
	}

	public static class Region {
		@SerializedName("region_id")
		@Expose
		private Integer regionId;
		@SerializedName("region_name")
		@Expose
		private String regionName;
		/** 1 when picked. */
		@SerializedName("is_selected")
		@Expose
		private Integer isSelected;

		public Integer getRegionId() {
			return regionId;
		}

		public String getRegionName() {
			return regionName;
		}

		public Integer getIsSelected() {
			return isSelected;
		}

		/**
		 * Lets a screen record a pick in this object. The setter sends nothing anywhere.
		 */
		public void setIsSelected(Integer isSelected) {
			this.isSelected = isSelected;
		}
	}
}
