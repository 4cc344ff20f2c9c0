package product.clicklabs.jugnoo.driver.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one cancel option row and the row's position.
 */
class ViewHolderCancelOption {
	TextView textViewCancelOption;
	ImageView imageViewCancelOptionCheck;
	RelativeLayout relativeLayout;
	int position;
}
