/*
 * Describes one driver row (id, name, city, time interval, rank and a custom column value) that
 * Gson can fill from JSON or code can build through the constructor. It also keeps a local
 * selected flag.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

	@Expose
	@SerializedName("driver_id")
	private Integer driverId;
	@Expose
	@SerializedName("driver_name")
	private String driverName;
	@Expose
	@SerializedName("city_name")
	private String cityName;
	@Expose
	@SerializedName("time_interval")
	private String timeInterval;
	private boolean selected = false;


	@Expose
	@SerializedName("rank")
	private Integer rank;

	@Expose
	@SerializedName("custom_column_value")
	private Integer customColumnValue;

	/**
	 * The constructor takes a Boolean but stores it in a primitive boolean, so passing null throws
	 * NullPointerException on unboxing.
	 */
	public Item(Integer driverId, String driverName, String cityName, String timeInterval, Integer rank, Integer customColumnValue, Boolean selected) {
		this.driverId = driverId;
		this.driverName = driverName;
		this.cityName = cityName;
		this.timeInterval = timeInterval;
		this.rank = rank;
		this.customColumnValue = customColumnValue;
		this.selected = selected;
	}


	public Integer getRank() {
		return rank;
	}

	public Integer getCustomColumnValue() {
		return customColumnValue;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
