/*
 * Shows a single help section chosen through the static currentSection before launch, which
 * defaults to FARE_DETAILS. onCreate sets the title from that section and fetches it at once. The
 * reply is shown as HTML in a JavaScript-enabled WebView, opened externally when the server
 * returns a data_url, or replaced by a tap-to-retry message. Returning from the external viewer
 * under request code 1008 closes this screen.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.HelpSection;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.BookingHistoryResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.Fonts;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class HelpParticularActivity extends BaseFragmentActivity {

	LinearLayout rootLayout;

	View backButton;
	TextView titleView;
	ProgressBar progressBar;
	TextView infoTextView;
	WebView webView;

	/**
	 * Static, so callers set it before starting the activity and it keeps its value across
	 * launches; when it is null, both the title and the request are skipped.
	 */
	public static HelpSection currentSection = HelpSection.FARE_DETAILS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_particular);

		rootLayout = (LinearLayout) findViewById(R.id.relative);
		new ASSL(HelpParticularActivity.this, rootLayout, 1134, 720, false);

		backButton = findViewById(R.id.backBtn);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setTypeface(Fonts.defaultTypeface(getApplicationContext()));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		infoTextView = (TextView) findViewById(R.id.textViewInfo);
		infoTextView.setTypeface(Fonts.defaultTypeface(getApplicationContext()));
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		if(currentSection != null) {
			titleView.setText(currentSection.getName(HelpParticularActivity.this));
		}
		
		backButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			closeActivity();
		}});
		
		// Tapping the message retries the same currentSection.
		infoTextView.setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View v) {
			loadSection(HelpParticularActivity.this);
		} });

		loadSection(HelpParticularActivity.this);
		
	}

	public void loadSection(final Activity activity){

		if (AppStatus.getInstance(activity).isNetworkAvailable(activity)) {

			// With a network but a null currentSection, nothing is requested and the views keep
			// their current state.
			if(currentSection != null){
				 
				progressBar.setVisibility(View.VISIBLE);
				infoTextView.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				// Clears the previous page before the new request.
				loadHtml("");

				HashMap<String, String> params = new HashMap<String, String>();
				// The token comes from Data.userData when it is loaded, otherwise from the first
				// item of the pair returned by JSONParser.getAccessTokenPair.
				params.put("access_token", Data.userData != null ? Data.userData.accessToken : (String) JSONParser.getAccessTokenPair(HelpParticularActivity.this).first);
				params.put("section", "" + currentSection.getOrdinal());
				HomeUtil.addCommonParams(params);

				RestClient.getApiService().getParticularHelpSection(params, new Callback<BookingHistoryResponse>() {
					@Override
					public void success(BookingHistoryResponse faqAnswer, Response response) {
						try {
							String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
							JSONObject jObj = new JSONObject(responseStr);
							if (!jObj.isNull("error")) {
								String errorMessage = jObj.getString("error");
								// An invalid access token logs the user out instead of showing a
								// retry message.
								if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
									HomeActivity.logoutUser(activity, null);
								} else {
									showContent(false, getResources().getString(R.string.error_occured_tap_to_retry), true);
								}
							} else {
								String data = jObj.getString("data");
								// A non-empty data_url takes precedence and is opened externally;
								// otherwise data is rendered as HTML.
								String dataUrl = jObj.optString("data_url", "");
								showContent(!dataUrl.isEmpty(), dataUrl.isEmpty() ? data : dataUrl, false);
							}
						} catch (Exception exception) {
							exception.printStackTrace();
							showContent(false, getResources().getString(R.string.error_occured_tap_to_retry), true);
						}
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void failure(RetrofitError error) {
						progressBar.setVisibility(View.GONE);
						showContent(false, getResources().getString(R.string.error_occured_tap_to_retry), true);
					}
				});


			}
		}
		else{
			// Shows the no_internet text, which stays tappable so the user can retry.
			showContent(false, getString(R.string.no_internet), true);
		}
		
	}

	/**
	 * setClick true means msg is an error text shown in the tappable info view; false with isUrl
	 * false means msg is HTML for the WebView.
	 */
	public void showContent(boolean isUrl, String msg, boolean setClick){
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
				loadHtml(msg);
			}
		}
	}
	
	public void loadHtml(String htmlData){
		webView.loadDataWithBaseURL("", htmlData, "text/html",	"UTF-8", "");
	}
	
	public void closeActivity(){
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1008 matches the request code from showContent, so leaving the external viewer also
		// closes this screen.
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


}
