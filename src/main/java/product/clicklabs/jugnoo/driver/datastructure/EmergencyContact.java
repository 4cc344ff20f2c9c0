/*
 * A Gson model of one contact. The JSON key phone_no maps to the field phone, and id is kept as a
 * string.
 */
package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * One of the driver's emergency contacts.
 */
public class EmergencyContact {
	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("phone_no")
	public String phone;
	@SerializedName("relation")
	public String relation;
}
