package product.clicklabs.jugnoo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.listeners.DriverCreditsListener;
import production.moto.driver.R;

/**
 * How to earn credits: referring other drivers, with a button to the share and earn screen.
 */
public class EarnCreditsFragment extends BaseFragment {

	private DriverCreditsListener listener;

	public static EarnCreditsFragment newInstance() {
		return new EarnCreditsFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DriverCreditsListener) {
			listener = (DriverCreditsListener) context;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.earn_credits);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_form, container, false);
		((TextView) rootView.findViewById(R.id.textViewFormMessage)).setText(R.string.earn_credits_message);
		rootView.findViewById(R.id.editTextFormFirst).setVisibility(View.GONE);
		rootView.findViewById(R.id.editTextFormSecond).setVisibility(View.GONE);
		Button shareButton = rootView.findViewById(R.id.buttonFormSubmit);
		shareButton.setText(R.string.share_and_earn);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.openShareEarnPlain();
				}
			}
		});
		return rootView;
	}
}
