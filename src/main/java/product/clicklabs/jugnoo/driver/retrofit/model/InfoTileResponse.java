/*
 * Wraps the list of Tile objects read from the reply; the list starts empty, so a missing "tiles"
 * key gives an empty list rather than null.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InfoTileResponse {

	@Expose
	@SerializedName("flag")
	private Integer flag;
	@Expose
	@SerializedName("tiles")
	private List<Tile> tiles = new ArrayList<Tile>();


	public List<Tile> getTiles() {
		return tiles;
	}

}
