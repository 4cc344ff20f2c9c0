/*
 * Holds the list of tasks the server offers under "tasks".
 */
package product.clicklabs.jugnoo.driver.retrofit.model.drivertaks;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;

/**
 * The tasks offered to the driver.
 */
public class DriverTasks extends FeedCommonResponse {

	/**
	 * Has no initializer, so this is null, not empty, when the key is absent.
	 */
	@SerializedName("tasks")
	private ArrayList<Tasks> tasks;

	public ArrayList<Tasks> getTasks() {
		return tasks;
	}
}
