/*
 * Contract for items in searchable lists: icon, label, header and disabled state.
 */
package product.clicklabs.jugnoo.driver.ui.models;

import android.content.Context;

public abstract class SearchDataModel{
	public abstract int getIconResId(Context context);
	public abstract String getDisplayName();
	public abstract boolean isHeader();
	public abstract boolean isDisabled();
}
