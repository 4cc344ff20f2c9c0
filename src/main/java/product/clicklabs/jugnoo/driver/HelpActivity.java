/*
 * Shows help for a driver: a list of help sections and a panel that fetches one section's content
 * from the server. That content is shown as HTML in a WebView, as a tap-to-retry message, or by
 * handing a URL to an external viewer. onCreate fills the fixed section list and loads the terms
 * section (index 4) at once. When the launching intent carries the ask_user_confirmation extra,
 * agree and disagree buttons are wired and the confirmation layout appears once the terms page
 * finishes rendering. Agreeing posts i_agree through settleDebt and returns RESULT_OK on success;
 * disagreeing returns RESULT_CANCELED.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.HelpSection;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.BookingHistoryResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.FlurryEventLogger;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class HelpActivity extends BaseFragmentActivity {

	RelativeLayout rootLayout;

	View backButton;
	TextView titleView;
	
	ListView helpListView;

	HelpListAdapter helpAdapter;

	/**
	 * Filled in onCreate in a fixed order, so list positions are stable: MAIL_US is 0 and TERMS is
	 * 4, which the initial load relies on.
	 */
	ArrayList<HelpSection> sections = new ArrayList<HelpSection>();

	RelativeLayout helpExpandedLayout;
	ProgressBar progressBar;
	TextView infoTextView;
	WebView webView;
	/**
	 * Section passed to the most recent showContent call, whether it showed content or an error;
	 * the info text's retry tap does nothing while this is null.
	 */
	HelpSection selectedSection;

	/**
	 * Holds the agree/disagree buttons; made visible only from loadHtml's onPageFinished when
	 * showOnFinish is true.
	 */
	private LinearLayout confirmationLayout;
	/**
	 * Sent as country_code with help requests; stays null when Data.userData was null in onCreate,
	 * and then the parameter is omitted.
	 */
	private String countryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		rootLayout = (RelativeLayout) findViewById(R.id.relative);
		confirmationLayout = (LinearLayout) findViewById(R.id.layout_confirmation);
		// Passes the root layout with the 1134 and 720 reference dimensions to ASSL; onDestroy
		// releases it with ASSL.cleanUp.
		new ASSL(this, rootLayout, 1134, 720, false);

		backButton = findViewById(R.id.backBtn);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setTypeface(Fonts.defaultTypeface(getApplicationContext()));

		helpListView = (ListView) findViewById(R.id.listViewHelp);

		helpAdapter = new HelpListAdapter();
		helpListView.setAdapter(helpAdapter);

		helpExpandedLayout = (RelativeLayout) findViewById(R.id.helpExpandedRl);
		// The panel is shown from the start because the terms section begins loading before
		// onCreate returns.
		helpExpandedLayout.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progressBarHelp);
		infoTextView = (TextView) findViewById(R.id.textViewInfoDisplay);
		infoTextView.setTypeface(Fonts.defaultTypeface(getApplicationContext()));
		webView = (WebView) findViewById(R.id.helpWebview);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		// Tapping the info text retries loading the last selected section
		infoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedSection != null) {
					// The retry keeps the confirmation flow only for TERMS under the
					// ask_user_confirmation extra, so retrying another section never reveals the
					// agree/disagree buttons.
					loadSection(HelpActivity.this, selectedSection, selectedSection == HelpSection.TERMS
							&& getIntent().hasExtra("ask_user_confirmation"));
				}
			}
		});

		sections.clear();
		sections.add(HelpSection.MAIL_US);
		sections.add(HelpSection.CALL_US);
		sections.add(HelpSection.FAQ);
		sections.add(HelpSection.ABOUT);
		sections.add(HelpSection.TERMS);
		sections.add(HelpSection.PRIVACY);

		// Data.userData may be null here; then countryCode stays null.
		if(Data.userData != null) {
			countryCode = Data.userData.countryCode;
		}

		// In the confirmation flow the terms load passes true so the buttons appear after the page
		// renders; otherwise the same section loads without them.
		if(getIntent().getExtras() != null && getIntent().hasExtra("ask_user_confirmation")){
			findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				settleDebt();
			}});

			findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				Intent data = new Intent();
				// The caller receives RESULT_CANCELED with an empty Intent, distinguishing
				// disagreement from the RESULT_OK sent after a confirmed agreement.
				setResult(RESULT_CANCELED, data);
				finish();
			}});
			loadSection(HelpActivity.this, sections.get(4), true);

		} else {
			loadSection(HelpActivity.this, sections.get(4), false);
		}
		// The title is set to the terms string here and again in every showContent call, whichever
		// section is selected.
		titleView.setText(getResources().getString(R.string.terms));
	}

	// Sends the user's agreement and closes with RESULT_OK when the server confirms it
	private void settleDebt(){
        Activity context = this;
		// Without a network the tap is ignored; no dialog or message is shown.
		if(!AppStatus.getInstance(context).isNetworkAvailable(context)){
			return;
		}
		DialogPopup.showLoadingDialog(context, getString(R.string.loading));
		HashMap<String, String> map = new HashMap<>();
		// Requires Data.userData to be set, since its access token is read directly here.
		map.put("access_token",  Data.userData.accessToken);
		map.put("i_agree", String.valueOf(1));
		HomeUtil.addCommonParams(map);
		RestClient.getApiService().settleUserDebt(map, new Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				// A response arriving after the activity has started finishing is ignored.
				if(isFinishing()){
					return;
				}
				DialogPopup.dismissProgressDialog();
				// Only the ACTION_COMPLETE flag counts as agreement; any other flag shows the
				// server's message and keeps the screen open so the user can tap agree again.
				if(settleUserDebt.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()){
					Intent data = new Intent();

					setResult(RESULT_OK, data);
					finish();
				} else {
					DialogPopup.showMessage(HelpActivity.this, "", settleUserDebt.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissProgressDialog();
                DialogPopup.showMessage(HelpActivity.this, "", getString(R.string.some_error_occured));
			}
		});
	}

	/**
	 * Requests one section with section set to its ordinal and login_type 1, plus country_code
	 * when known and the common parameters. While waiting, only the progress bar is visible. The
	 * response reaches showContent as an error message, a URL, or HTML; showWebOnLoad is passed on
	 * only for HTML, to reveal the confirmation buttons. Without a network no request is made and
	 * a tap-to-retry message is shown at once.
	 */
	public void loadSection(final Activity activity, final HelpSection helpSection, final boolean showWebOnLoad) {

		if (AppStatus.getInstance(activity).isNetworkAvailable(activity)) {

			helpExpandedLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			infoTextView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			// Clears the previous page; passing false also installs a new WebViewClient, so an
			// earlier confirmation listener cannot reveal the buttons for this load.
			loadHtml("", false);
			
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("section", "" + helpSection.getOrdinal());
			params.put("login_type", "1");

			if(countryCode != null) {
				params.put("country_code", countryCode);
			}

			HomeUtil.addCommonParams(params);

			RestClient.getApiService().getHelpSection(params, new Callback<BookingHistoryResponse>() {
				@Override
				public void success(BookingHistoryResponse faqAnswer, Response response) {
					try {
						// The raw body is parsed as JSON instead of using the typed model, so the
						// error, data and data_url fields are read directly.
						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						JSONObject jObj = new JSONObject(responseStr);
						if (!jObj.isNull("error")) {
							String errorMessage = jObj.getString("error");
							// An invalid access token logs the user out instead of showing a retry
							// message.
							if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
								HomeActivity.logoutUser(activity, null);
							} else {
								showContent(helpSection, false, getResources().getString(R.string.error_occured_tap_to_retry), true, false);
							}
						} else {
							String data = jObj.getString("data");
							// A non-empty data_url wins: it is opened externally and data is
							// ignored; when data_url is absent or empty, data is rendered as HTML.
							String dataUrl = jObj.optString("data_url", "");
							showContent(helpSection, !dataUrl.isEmpty(), dataUrl.isEmpty() ? data : dataUrl, false, showWebOnLoad);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
						showContent(helpSection, false, getResources().getString(R.string.error_occured_tap_to_retry), true, false);
					}
					// Runs after showContent on both the normal and the exception path.
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void failure(RetrofitError error) {
					progressBar.setVisibility(View.GONE);
					showContent(helpSection, false, getResources().getString(R.string.error_occured_tap_to_retry), true, false);
				}
			});

		} else {
			showContent(helpSection, false, getResources().getString(R.string.no_internet_tap_to_retry), true, false);
		}
	}
	
	/**
	 * Loads the HTML with an empty base URL and installs a fresh WebViewClient on each call, so
	 * only the latest showOnFinish decides whether the confirmation layout appears when the page
	 * finishes.
	 */
	public void loadHtml(String htmlData, final boolean showOnFinish){
		webView.loadDataWithBaseURL("", htmlData, "text/html",	"UTF-8", "");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// No UI change is made once the activity is finishing.
				if (view != null && !isFinishing()) {
					if(showOnFinish) {
						confirmationLayout.setVisibility(View.VISIBLE);
					}
				}
			} 
		});
	}

	/**
	 * With isUrl, msg is opened in an external viewer under request code 1008, which
	 * onActivityResult answers by closing this screen. Otherwise setClick picks a tappable text
	 * message over HTML in the WebView. selectedSection is recorded in every case so the info text
	 * can retry it.
	 */
	public void showContent(HelpSection helpSection, boolean isUrl, String msg, boolean setClick, boolean showOnFinish){
		if(isUrl){
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(msg));
			startActivityForResult(intent, 1008);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		else{
			if(setClick) {
				infoTextView.setVisibility(View.VISIBLE);
				infoTextView.setText(msg);
				webView.setVisibility(View.GONE);
			}
			else{
				infoTextView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				loadHtml(msg, showOnFinish);
			}
		}
		selectedSection = helpSection;

		titleView.setText(getResources().getString(R.string.terms));
	}

	/**
	 * Each row click dispatches by section: mail and call open external intents, and the other
	 * sections load through loadSection without the confirmation buttons.
	 */
	class HelpListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ViewHolderHelp holder;

		public HelpListAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			if (row == null) {
				holder = new ViewHolderHelp();
				row = inflater.inflate(R.layout.list_item_help, null);

				holder.nameView = (TextView) row.findViewById(R.id.name);
				holder.nameView.setTypeface(Fonts.defaultTypeface(getApplicationContext()));

				holder.rowLayout = (LinearLayout) row.findViewById(R.id.relative);
				// This tag is what the click handler reads back to find the tapped row's position.
				holder.rowLayout.setTag(holder);

				// Fixed width of 720, the same reference width given to ASSL in onCreate, before
				// ASSL.scaleView adjusts the row.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(720, AbsListView.LayoutParams.WRAP_CONTENT);
				holder.rowLayout.setLayoutParams(layoutParams);
				ASSL.scaleView(holder.rowLayout);

				row.setTag(holder);
			} else {
				holder = (ViewHolderHelp) row.getTag();
			}

			// Rewritten on every bind, so a recycled row reports the item it currently shows.
			holder.position = position;
			holder.nameView.setText(sections.get(holder.position).getName(HelpActivity.this));

			holder.rowLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// The holder is read from the clicked view's tag, so the position is that
						// of the tapped row.
						holder = (ViewHolderHelp) arg0.getTag();

						switch (sections.get(holder.position)) {
							case MAIL_US:
								sendSupportEmail();
								FlurryEventLogger.event("send us an email");
								break;

							case CALL_US:
								// Reads Data.userData directly; any exception from this switch is
								// caught below and only printed.
								Utils.openCallIntent(HelpActivity.this, Data.userData.supportNumber);
								FlurryEventLogger.event("call us");
								break;

							case FAQ:
								loadSection(HelpActivity.this, sections.get(holder.position), false);
								FlurryEventLogger.event("FAQs");
								break;

							case ABOUT:
								loadSection(HelpActivity.this, sections.get(holder.position), false);
								FlurryEventLogger.event("About Sampleride");
								break;

							case TERMS:

								loadSection(HelpActivity.this, sections.get(holder.position), false);
								FlurryEventLogger.event("Terms of Use");
								break;

							case PRIVACY:
								loadSection(HelpActivity.this, sections.get(holder.position), false);
								FlurryEventLogger.event("Privacy Policy");
								break;

							default:
								loadSection(HelpActivity.this, sections.get(holder.position), false);
								FlurryEventLogger.event(sections.get(holder.position).getName(HelpActivity.this));
								break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			return row;
		}

		@Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	class ViewHolderHelp {
		TextView nameView;
		LinearLayout rowLayout;
		int position;

		public ViewHolderHelp() {
		}

	}

	public void sendSupportEmail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The recipient comes from the Prefs key driver_support_email, falling back to the
		// support_email resource.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Prefs.with(HelpActivity.this).getString("driver_support_email", getString(R.string.support_email))});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.support_subject, getString(R.string.appname)));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		// The message/rfc822 type limits the chooser to email-capable apps.
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_client)));

	}
	
	public void closeActivity(){
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1008 is the code showContent uses when opening a URL, so returning from the external
		// viewer also closes this screen.
		if(requestCode == 1008) {
			closeActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ASSL.cleanUp(rootLayout);
		System.gc();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


}
