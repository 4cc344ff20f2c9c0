package product.clicklabs.jugnoo.driver.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The pages of a tutorial.
 */
public class TutorialDataResponse {
	@SerializedName("pages")
	public List<PagerInfo> pages;
}
