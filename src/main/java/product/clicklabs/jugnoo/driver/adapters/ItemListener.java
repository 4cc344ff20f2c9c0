package product.clicklabs.jugnoo.driver.adapters;

import android.view.View;

/**
 * A click on a child view of a list row. Adapters implement the one of the three names their
 * rows call; the other two hand over to onItemClick.
 */
public interface ItemListener {

	default void onItemClick(View parentView, View childView) {
	}

	default void onChildClick(View parentView, View childView) {
		onItemClick(parentView, childView);
	}

	default void onChildClicked(View parentView, View childView) {
		onItemClick(parentView, childView);
	}
}
