/*
 * Shows a subscription plan's payment page in a WebView and turns the page's navigation into a
 * success or failure result for the host. newInstance packs the HTML, price and description into
 * the arguments, and onCreateView reads them back, fills two labels and loads the HTML. Each URL
 * the page tries to load is checked for keywords; on a match, the load is blocked and the result
 * goes to the host's OnFragmentInteractionListener. That listener is held only between onAttach
 * and onDetach.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import production.moto.driver.R;

/**
 * The payment page of a subscription plan: the plan's description and price above the server's
 * payment page (HTML). When the page goes to an address that tells success or failure, the host
 * is told the result.
 */
public class JugnooPlanPaymentFragment extends Fragment {

	private static final String ARG_HTML = "html_string";
	private static final String ARG_PRICE = "price";
	private static final String ARG_DESCRIPTION = "plan_description";

	private OnFragmentInteractionListener listener;

	public static JugnooPlanPaymentFragment newInstance(String htmlString, String price, String planDescription) {
		JugnooPlanPaymentFragment fragment = new JugnooPlanPaymentFragment();
		Bundle args = new Bundle();
		args.putString(ARG_HTML, htmlString);
		args.putString(ARG_PRICE, price);
		args.putString(ARG_DESCRIPTION, planDescription);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_plan_payment, container, false);
		// Missing arguments fall back to an empty bundle, so each label and the page show an empty
		// string instead of failing.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		((TextView) rootView.findViewById(R.id.textViewPlanDescription)).setText(args.getString(ARG_DESCRIPTION, ""));
		((TextView) rootView.findViewById(R.id.textViewPlanPrice)).setText(args.getString(ARG_PRICE, ""));
		WebView webView = rootView.findViewById(R.id.webViewPayment);
		// Scripts in the loaded HTML run only because this is enabled.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The match is by substring and ignores case. 'fail' and 'cancel' are tested
				// first, so a URL holding both words, such as .../success?cancel=1, counts as a
				// failure. Returning true stops the WebView from loading the matched URL; every
				// other URL loads normally.
				String lower = url.toLowerCase();
				if (lower.contains("fail") || lower.contains("cancel")) {
					onPaymentResult(false);
					return true;
				} else if (lower.contains("success")) {
					onPaymentResult(true);
					return true;
				}
				return false;
			}
		});
		// With a null base URL the HTML is loaded from the string alone; UTF-8 is the string's
		// encoding.
		webView.loadDataWithBaseURL(null, args.getString(ARG_HTML, ""), "text/html", "UTF-8", null);
		return rootView;
	}

	private void onPaymentResult(boolean success) {
		if (listener != null) {
			listener.onPaymentResult(success);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a result arriving after detach is not passed to an activity that is
		// gone.
		listener = null;
	}

	public interface OnFragmentInteractionListener {
		void onPaymentResult(boolean success);
	}
}
