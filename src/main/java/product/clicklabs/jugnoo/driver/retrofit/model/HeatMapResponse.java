/*
 * Holds the map regions read from the reply. Each region has an id, a city id, a fare factor and
 * its priority, fill and stroke colour strings, and an outline given as nested lists of x/y
 * points. Callers walk getRegions() and then each region's getRegion() to reach the points.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HeatMapResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("regions")
	private List<Region> regions = new ArrayList<Region>();

	public List<Region> getRegions() {
		return regions;
	}

	public class Region {

		@Expose
		@SerializedName("region_id")
		private Integer regionId;
		/**
		 * This field starts as null. When the key is absent it stays null, so callers must check
		 * it before iterating. Each inner list is one sequence of Region_ points.
		 */
		@Expose
		@SerializedName("region")
		private List<List<Region_>> region = null;
		@Expose
		@SerializedName("city_id")
		private Integer cityId;
		@Expose
		@SerializedName("driver_fare_factor")
		private Double driverFareFactor;
		@Expose
		@SerializedName("driver_fare_factor_priority")
		private Integer driverFareFactorPriority;
		/**
		 * Both colour values are strings passed through unparsed.
		 */
		@Expose
		@SerializedName("color")
		private String color;
		@Expose
		@SerializedName("stroke_color")
		private String strokeColor;


		public String getColor() {
			return color;
		}

		public Double getDriverFareFactor() {
			return driverFareFactor;
		}
		public Integer getDriverFareFactorPriority() {
			return driverFareFactorPriority;
		}


		public List<List<Region_>> getRegion() {
			return region;
		}

		public String getStrokeColor() {
			return strokeColor;
		}
	}

	/**
	 * This is one point of a region outline; x and y are boxed Double values and are null if
	 * absent.
	 */
	public class Region_ {

		@Expose
		@SerializedName("x")
		private Double x;
		@Expose
		@SerializedName("y")
		private Double y;


		public Double getX() {
			return x;
		}

		public Double getY() {
			return y;
		}


	}
}
