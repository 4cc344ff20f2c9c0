package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a tutorial: image, title and message.
 */
public class PagerInfo {
	@SerializedName("image_url")
	public String imageUrl;
	@SerializedName("title")
	public String title;
	@SerializedName("message")
	public String message;
}
