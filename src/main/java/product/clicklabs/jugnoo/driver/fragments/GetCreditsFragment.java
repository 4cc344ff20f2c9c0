/*
 * Shows a fixed message and two buttons by reusing the generic form layout with both of its text
 * fields hidden. The buttons pass navigation to the hosting activity through
 * DriverCreditsListener. The listener is taken in onAttach only when the context implements it,
 * and each click checks it for null, so under any other host both buttons do nothing.
 */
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
 * How to get credits: by referring drivers (the share and earn screen, highlighted) or by taking
 * rides (back to the home screen).
 */
public class GetCreditsFragment extends BaseFragment {

	/**
	 * Set in onAttach only when the host implements DriverCreditsListener; otherwise it stays null
	 * and the clicks are ignored.
	 */
	private DriverCreditsListener listener;

	public static GetCreditsFragment newInstance() {
		return new GetCreditsFragment();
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
		return getString(R.string.get_credits);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_form, container, false);
		((TextView) rootView.findViewById(R.id.textViewFormMessage)).setText(R.string.get_credits_message);
		// The shared form layout has two inputs that this screen does not use, so both are set to
		// GONE and take no space, rather than being left empty.
		rootView.findViewById(R.id.editTextFormFirst).setVisibility(View.GONE);
		rootView.findViewById(R.id.editTextFormSecond).setVisibility(View.GONE);
		Button shareButton = rootView.findViewById(R.id.buttonFormSubmit);
		shareButton.setText(R.string.share_and_earn);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.openShareEarnHighlighted();
				}
			}
		});
		Button ridesButton = rootView.findViewById(R.id.buttonFormSecondary);
		// SendCreditsFragment uses the same layout and never touches this button, so it is made
		// visible here explicitly.
		ridesButton.setVisibility(View.VISIBLE);
		ridesButton.setText(R.string.take_rides);
		ridesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.openHome();
				}
			}
		});
		return rootView;
	}
}
