package product.clicklabs.jugnoo.driver.fragments;

import androidx.fragment.app.Fragment;

/**
 * A driver screen's fragment; its host shows the fragment's title.
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getTitle();
}
