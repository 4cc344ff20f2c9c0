package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import production.moto.driver.R;

/**
 * Base of the driver screens that hold fragments.
 */
public class BaseFragmentActivity extends AppCompatActivity {

	/**
	 * Applies the given language, or when null the one saved under "selected_language", to the
	 * activity's resources.
	 */
	public static void updateLanguage(Activity activity, String language) {
		if (language == null) {
			language = Prefs.with(activity).getString("selected_language", activity.getString(R.string.default_lang));
		}
		if (TextUtils.isEmpty(language)) {
			return;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources resources = activity.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * Puts the fragment into the container; optionally on the back stack and with a slide.
	 */
	public void addFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack, boolean animate) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (animate) {
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);
		}
		transaction.add(containerId, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		transaction.commitAllowingStateLoss();
	}
}
