/*
 * Drives a signup verification screen that shows one of several panels (enter details, start,
 * pending, re-verification, success, failed), chosen by a numeric status held in the fleet info's
 * fleet id, and lets the user fill in and submit a template of custom fields. onCreate reads the
 * fleet info and mode flags from the intent or saved state, binds views, then calls
 * updateVerificationState, which picks a panel or navigates on. Start and restart build the field
 * form, first fetching team tags when roster is enabled. The edit/save button validates and
 * submits the form, and the response's status is written back into the fleet info and routed
 * through updateVerificationState again. Field widgets request camera, gallery, document and
 * barcode results, which come back through onRequestPermissionsResult and onActivityResult and go
 * to the widget at fieldPosition.
 */
package obvalin.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

import obvalin.adapter.VerificationDocumentsAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.appdata.Restring;
import obvalin.customview.SignupTemplateCheckbox;
import obvalin.customview.SignupTemplateChecklist;
import obvalin.customview.SignupTemplateDocumentView;
import obvalin.customview.SignupTemplateDropDown;
import obvalin.customview.SignupTemplateImageView;
import obvalin.customview.SignupTemplateTextView;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskMandatoryFieldsDialog;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.SignupTemplateData;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DocumentUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Acts as the listener for clicks on its own buttons and for team spinner selections; both roles
 * are registered on itself in bindViews, onCreate and setupTeamDropDown.
 */
public final class VerificationActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * onClick compares clicked view ids against these fields in an if/else chain.
	 */
	private final int startVerificationButtonId = R.id.btnStartVerification;

	private final int uploadDocumentsButtonId = R.id.btnUploadDocuments;

	private final int restartVerificationButtonId = R.id.btnRestartVerification;

	private final int continueButtonId = R.id.btnContinue;

	private final int refreshButtonId = R.id.btnRefresh;

	private String logTag = VerificationActivity.class.getName();

	/**
	 * The six status panels are hidden together by updateVerificationState before at most one is
	 * shown; teamsView holds the team drop-down.
	 */
	private View enterDetailsView, startVerificationView, pendingView, reVerificationView, successView, failedView,
			teamsView;

	private Button refreshButton, editButton;

	private ProgressBar progressBar;

	private TextView messageText, reVerificationReasonText, failReasonText, signInText, dropDownValue, teamLabel;

	private RelativeLayout enterVerificationLayout, dropDownParent;

	private LinearLayout backLayout, customFieldsLayout;

	private Spinner teamSpinner;

	private RecyclerView verificationList;

	private ImageView dropDownArrow;

	/**
	 * Index used to preselect the team spinner; it keeps its previous value, initially 0, when no
	 * team name matches.
	 */
	private int selectedTeamIndex;

	/**
	 * isEditMode comes from the boolean extra keyed by ProfileActivity's class name and switches
	 * the screen to editing an existing profile. isEditable decides whether the edit button is
	 * shown and which template name and flag are sent on submit.
	 */
	private boolean isEditMode, isEditable;

	/**
	 * fieldPosition indexes getCustomFields() and selects which field's listener view receives
	 * picker, document and barcode results. requestCode is set by widgets through setRequestCode
	 * and is only compared with 525 when a scan result arrives.
	 */
	private int fieldPosition, requestCode;

	private ArrayList<CustomField> customFields;

	private AppManager appManager;

	/**
	 * Created by showPendingAnimation; showLogoutDialog clears its pending callbacks.
	 */
	private Handler handler;

	private FleetInfo fleetInfo;

	/**
	 * Team tags from fetchTeamTags; buildCustomFields shows the team drop-down only when this is
	 * non-null and its skills list is non-empty.
	 */
	private UniversalPojo teamsPojo;

	private ArrayList<String> teamNames;

	/**
	 * Sent as template_name only when isEditable is true.
	 */
	private String templateName;

	/**
	 * Created lazily in onRequestPermissionsResult to open the gallery or the camera.
	 */
	private ImageUtils imageUtils;


	/**
	 * Order matters here: bindViews assigns appManager, and both the fleet info lookup and its
	 * fallback below use it, so binding must come first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tkn_verification);
		if (getIntent().getExtras() != null) {
			isEditMode = getIntent().getExtras().getBoolean(ProfileActivity.class.getName());
			isEditable = getIntent().getExtras().getBoolean("is_editable");
			templateName = getIntent().getExtras().getString(SignupTemplateData.class.getName());
		}
		bindViews();
		try {
			// Saved state takes precedence over the intent extras. If both are null, the
			// parcelable read throws and the catch falls back to the fleet info the app manager
			// already holds.
			if (savedInstanceState == null) {
				savedInstanceState = getIntent().getExtras();
			}
			fleetInfo = savedInstanceState.getParcelable(FleetInfo.class.getName());
			appManager.setFleetInfo(fleetInfo);
		} catch (Exception e) {
			fleetInfo = appManager.getFleetInfo();
		}
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (isEditMode) {
			// In edit mode the field list comes from the intent extra keyed by UniversalPojo's
			// class name and replaces the fleet info's fields before the form is built.
			customFields = getIntent().getExtras().getParcelableArrayList(UniversalPojo.class.getName());
			fleetInfo.setCustomFields(customFields);
			signInText.setVisibility(View.GONE);
			enterVerificationLayout.setVisibility(View.VISIBLE);
			editButton.setVisibility(isEditable ? View.VISIBLE : View.GONE);
			// With isEditable the button reads Edit and can toggle into editing; otherwise it is
			// hidden and its text is set to Continue.
			editButton.setText(Restring.getTranslatedString(this, isEditable ? R.string.edit : R.string.continue_text));
			// The details panel sits 67 dp from the top in edit mode, where the enter-verification
			// header is visible, and 30 dp otherwise. The params are applied only after
			// updateVerificationState has run.
			layoutParams.setMargins(0, Utils.dpToPx(this, 67), 0, 0);
			showCustomFields();
		} else {
			enterVerificationLayout.setVisibility(View.GONE);
			customFields = getCustomFields();
			layoutParams.setMargins(0, Utils.dpToPx(this, 30), 0, 0);
		}

		verificationList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		verificationList.setNestedScrollingEnabled(false);
		// This local list shadows the RecyclerView field of the same name. It keeps only fields
		// that are app visible and not read only, taken from the app manager's fleet info.
		final ArrayList<CustomField> verificationList = new ArrayList<>();
		final ArrayList<CustomField> customFieldsList = getCustomFields();
		for (CustomField field : customFieldsList) {
			if (field.isAppVisible() && !field.isReadOnly()) {
				verificationList.add(field);
			}
		}
		final VerificationDocumentsAdapter documentsAdapter = new VerificationDocumentsAdapter(this, verificationList);
		this.verificationList.setAdapter(documentsAdapter);

		// Adds the back layout as a click source; bindViews covers the team drop-down parent.
		Utils.setOnClickListeners(this, findViewById(startVerificationButtonId),
				findViewById(uploadDocumentsButtonId),
				findViewById(restartVerificationButtonId),
				findViewById(continueButtonId),
				refreshButton,
				backLayout);
		updateVerificationState();
		enterDetailsView.setLayoutParams(layoutParams);

		// In edit mode the team is shown but locked: the drop-down parent is disabled and its
		// arrow becomes a lock icon. The team panel appears only when roster is enabled.
		if (isEditMode) {
			teamsView.setVisibility(fleetInfo.isRosterEnabled() ? View.VISIBLE : View.GONE);
			dropDownValue.setText(fleetInfo.getTeamName(this));
			dropDownParent.setEnabled(false);
			dropDownArrow.setImageResource(R.drawable.ic_icon_lock_field);
		}
		applyLocalizedTexts();
	}

	/**
	 * Tells the server the user has seen the verification outcome. On success the returned login
	 * data is saved, the fleetInfo field is reloaded from Dependencies, and LoginDataParser takes
	 * over with that data. Errors get no handling beyond ResponseResolver.
	 */
	private void acknowledgeVerification() {
		final CommonParams.Builder builder = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this));
		final Call<CommonResponse> responseCall = RestClient.getApiInterface(this).acknowledgeSignupVerification(builder.build()
				.getMap());
		responseCall.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void onSuccess(final CommonResponse commonResponse) {
				final LoginData loginData = (LoginData) commonResponse.parseData(LoginData.class);
				Dependencies.saveLoginData(VerificationActivity.this, loginData);
				fleetInfo = Dependencies.getCurrentFleet(VerificationActivity.this);
				new LoginDataParser(VerificationActivity.this).onLoginData(loginData);
			}

			@Override
			public void onError(APIError error) {

			}
		});
	}

	/**
	 * Rebuilds the form from scratch into customFieldsLayout, adding one widget per app-visible
	 * field, so it can be called again after editing or saving without duplicating views. The
	 * editMode argument only matters while the activity is in edit mode: false makes each field
	 * read only and true makes it editable. Outside edit mode the fields' read-only flags are left
	 * as they are.
	 */
	private void buildCustomFields(final boolean editMode) {
		customFieldsLayout.removeAllViews();
		for (CustomField customField : customFields) {
			Log.logDebug(logTag, customField.toString());
			if (customField.isAppVisible()) {
				View view = null;
				if (isEditMode) {
					customField.setReadOnly(!editMode);
				}
				// The thirteen text-like types share one text widget. Table gets no widget. Any
				// unlisted type gets no widget and has setRequired called with "0".
				switch (customField.getDataType()) {
					case "Number":
					case "Date":
					case "Date-Past":
					case "Date-Future":
					case "Date-Time":
					case "Date-Today":
					case "Datetime-Past":
					case "Datetime-Future":
					case "Barcode":
					case "Email":
					case "Telephone":
					case "URL":
					case "Text":
						view = new SignupTemplateTextView(this).bind(customField);
						break;
					case "Dropdown":
						view = new SignupTemplateDropDown(this).bind(customField);
						break;
					case "Image":
						view = new SignupTemplateImageView(this).bindField(customField);
						break;
					case "Document":
					case "DocumentWithExpiry":
						view = new SignupTemplateDocumentView(this).bindField(customField);
						break;
					case "Checklist":
						view = new SignupTemplateChecklist(this).bind(customField);
						break;
					case "Checkbox":
						view = new SignupTemplateCheckbox(this).bind(customField);
						break;
					case "Table":
						break;
					default:
						customField.setRequired("0");
						break;
				}
				if (view != null) {
					customFieldsLayout.addView(view);
				}
			}
		}

		// The team drop-down appears only when roster is enabled and teams have been fetched with
		// at least one skill name. A form built before fetchTeamTags returns has no team picker.
		if (fleetInfo.isRosterEnabled() && teamsPojo != null && teamsPojo.getSkills() != null && !teamsPojo.getSkills()
				.isEmpty()) {
			setupTeamDropDown(teamsPojo);
		}
	}

	/**
	 * Before asking, stops the pending panel's 5-second timer and shows the refresh button
	 * straight away, so the timer cannot toggle views after the dialog opens. Declining only logs
	 * an analytics event; confirming calls performLogout.
	 */
	private void showLogoutDialog() {
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			progressBar.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
		}
		new OptionsDialog.Builder(this)
				.setListener(new OptionsDialog.Listener() {
					@Override
					public void onNegativeClick(final int action, final Bundle bundle) {
						getAppManager().logAnalyticsEvent("task_list_action_icon_logout_no");
					}

					@Override
					public void onPositiveClick(final int action, final Bundle bundle) {
						performLogout(VerificationActivity.this);
					}
				}).build().show();
	}

	/**
	 * @return True, if validation successful, otherwise False
	 */
	private boolean validateMandatoryFields() {
		// Collects one entry per failing field and then shows them all in a single dialog. The
		// result is false as soon as any entry has been added.
		final ArrayList<String> mandatoryFields = new ArrayList<>();
		boolean isValidInput;
		boolean didFieldsPass = true;
		for (CustomField customField : getCustomFields()) {
			if (customField.getDataType().equalsIgnoreCase("DocumentWithExpiry")) {
				// Example: a DocumentWithExpiry field that is editable, holds uploaded data other
				// than "[]" and has an empty note adds "Label: <expiry date text> <is mandatory
				// text>".
				if (!customField.isReadOnly() && !Utils.isEmptyOrNull(customField.getFleetDataString()) && !customField.getFleetDataString().equalsIgnoreCase
						("[]") && Utils.isEmptyOrNull(customField.getNote())) {
					mandatoryFields.add(customField.getDisplayLabel(this) + ":" + " " + Restring.getTranslatedString(this, R.string.expiry_date_text) + " " +
							Restring.getTranslatedString(this, R.string.is_mandatory));
					didFieldsPass = false;
				}
			}
			// Each field whose isValidInput() returns true is also listed. When its listener
			// status is anything other than null, NONE or SUCCESSFUL, that status's message M is
			// appended, giving "Label (M...)".
			isValidInput = customField.isValidInput();
			if (isValidInput) {
				final Constants.ActionEvent listenerStatus = customField.getListenerStatus();
				final String errorMessage = listenerStatus == null || listenerStatus == Constants.ActionEvent.NONE || listenerStatus == Constants.ActionEvent.SUCCESSFUL ?
						"" : " (" + listenerStatus.getMessage(this) + "...)";
				mandatoryFields.add(customField.getDisplayLabel(this) + errorMessage);
				didFieldsPass = false;
			}
		}

		// All entries go under a single clickable custom-fields item with * and - prefixes. The
		// item-click and confirm listeners do nothing, so the dialog only informs the user.
		if (!didFieldsPass) {
			final TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(this);
			builder.setMessage(Restring.getTranslatedString(this, R.string.fields_mandatory_text));
			if (!didFieldsPass) {
				final String[] stockArray = mandatoryFields.toArray(new String[mandatoryFields.size()]);
				builder.addClickableItem(Restring.getTranslatedString(this, R.string.custom_fields_text),
						stockArray,
						new View.OnClickListener() {
							@Override
							public void onClick(final View v) {

							}
						});
			}

			builder.setItemPrefix('*')
					.setSubItemPrefix('-')
					.setListener(new TaskMandatoryFieldsDialog.Listener() {
						@Override
						public void onConfirm(final Bundle extras) {

						}
					}).build().show();
		}
		return didFieldsPass;
	}

	/**
	 * Returns the listener view of the field at fieldPosition when it is a text widget, and null
	 * otherwise; a position outside the list also gives null. Callers rely on fieldPosition having
	 * been set earlier by setSignupTemplatePosition or setFieldPosition.
	 */
	private SignupTemplateTextView getTextFieldView() {
		final ArrayList<CustomField> customFields = getCustomFields();
		SignupTemplateTextView textFiledView = null;
		if (customFields != null && !customFields.isEmpty() && fieldPosition >= 0 && fieldPosition < customFields.size()) {
			Object textField = null;
			if (fieldPosition < customFields.size()) {
				textField = customFields.get(fieldPosition).getListenerView();
			}
			if (textField instanceof SignupTemplateTextView) {
				textFiledView = (SignupTemplateTextView) textField;
			}
		}
		return textFiledView;
	}

	/**
	 * Same lookup as getTextFieldView, returning the field's listener view only when it is a
	 * document widget.
	 */
	private SignupTemplateDocumentView getDocumentFieldView() {
		final ArrayList<CustomField> customFields = getCustomFields();
		SignupTemplateDocumentView textFiledView = null;
		if (customFields != null && !customFields.isEmpty()) {
			Object imageField = null;
			if (fieldPosition < customFields.size()) {
				imageField = customFields.get(fieldPosition).getListenerView();
			}
			if (imageField instanceof SignupTemplateDocumentView) {
				textFiledView = (SignupTemplateDocumentView) imageField;
			}
		}
		return textFiledView;
	}

	/**
	 * Same lookup as getTextFieldView, returning the field's listener view only when it is an
	 * image widget.
	 */
	private SignupTemplateImageView getImageFieldView() {
		final ArrayList<CustomField> customFields = getCustomFields();
		SignupTemplateImageView imageFiledView = null;
		if (customFields != null && !customFields.isEmpty()) {
			Object imageField = null;
			if (fieldPosition < customFields.size()) {
				imageField = customFields.get(fieldPosition).getListenerView();
			}
			if (imageField instanceof SignupTemplateImageView) {
				imageFiledView = (SignupTemplateImageView) imageField;
			}
		}
		return imageFiledView;
	}

	/**
	 * Builds the callback for the refresh login. On success it stores the login data, makes the
	 * first fleet info in the response current together with its custom fields, shows that fleet
	 * info's message and re-runs updateVerificationState. Either outcome hides the spinner and
	 * brings back the refresh button that loginWithAccessToken swapped out.
	 */
	private ResponseResolver<CommonResponse> createLoginResolver() {
		Log.logDebug(logTag, "getResponseResolver");
		return new ResponseResolver<CommonResponse>(this, false, true) {
			@Override
			public void onSuccess(final CommonResponse commonResponse) {
				final LoginData loginData = (LoginData) commonResponse.parseData(LoginData.class);
				Dependencies.saveLoginData(VerificationActivity.this, loginData);
				fleetInfo = loginData.getFleetInfos().get(0);
				customFields = fleetInfo.getCustomFields();
				messageText.setText(fleetInfo.getCityName());
				progressBar.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				updateVerificationState();
			}

			@Override
			public void onError(APIError error) {
				progressBar.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
			}

		};
	}

	/**
	 * Fetches team names before the form is shown. teamsPojo must be set before showCustomFields
	 * runs, so that buildCustomFields can add the team drop-down. The re-verification panel is
	 * hidden only once the response arrives; on error the screen stays as it was.
	 */
	private void fetchTeamTags() {
		final CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).build();
		final Call<CommonResponse> responseCall = RestClient.getApiInterface(this).getTeamTagsOnSignup(params.getMap());
		responseCall.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void onSuccess(CommonResponse commonResponse) {
				teamsPojo = (UniversalPojo) commonResponse.parseData(UniversalPojo.class);
				reVerificationView.setVisibility(View.GONE);
				showCustomFields();
			}

			@Override
			public void onError(APIError error) {

			}
		});
	}

	/**
	 * Routes a verified user onward. The fleet info's reference is parsed as an int, and only the
	 * value 1 marks the user on duty; an unparseable reference gives -1 and therefore off duty.
	 * StripeActivity opens first, with button_type 0, only when survey and fare are both enabled
	 * and it has not been skipped. Otherwise, or when there is no fleet info, HomeActivity opens.
	 */
	private void navigateAfterVerification() {
		final Bundle bundle = new Bundle();
		if (null != fleetInfo) {
			final boolean onDuty = Utils.parseIntOrMinusOne(fleetInfo.getReference()) == 1;
			getAppManager().setOnlineStatus(this, onDuty);
			bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
			if (fleetInfo.isSurveyEnabled() && fleetInfo.isFareEnabled() && !Dependencies.isStripeSkipped(this)) {
				bundle.putInt("button_type", 0);
				Transition.startActivity(this, StripeActivity.class, bundle);
			} else {
				Transition.startActivity(this, HomeActivity.class, bundle);
			}
		} else {
			Transition.startActivity(this, HomeActivity.class, bundle);
		}
	}

	/**
	 * Binds every view field and assigns appManager, which onCreate needs before it reads the
	 * fleet info. The edit button is the upload-documents button. The team drop-down parent is
	 * registered as a click source so that tapping it opens the spinner.
	 */
	private void bindViews() {
		appManager = getAppManager();
		verificationList = (RecyclerView) findViewById(R.id.rvVerificationList);
		customFieldsLayout = (LinearLayout) findViewById(R.id.llCustomFields);
		enterDetailsView = findViewById(R.id.layoutEnterVerificationDetails);
		startVerificationView = findViewById(R.id.layoutStartVerification);
		pendingView = findViewById(R.id.layoutVerificationPending);
		reVerificationView = findViewById(R.id.layoutReVerification);
		successView = findViewById(R.id.layoutVerificationSuccessful);
		failedView = findViewById(R.id.layoutVerificationFailed);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		messageText = (TextView) findViewById(R.id.tvMessage);
		failReasonText = (TextView) findViewById(R.id.tvFailReason);
		backLayout = (LinearLayout) findViewById(R.id.llBack);
		signInText = (TextView) findViewById(R.id.tvSignInText);
		refreshButton = (Button) findViewById(refreshButtonId);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		messageText = (TextView) findViewById(R.id.tvMessage);
		reVerificationReasonText = (TextView) findViewById(R.id.tvReVerificationReason);
		failReasonText = (TextView) findViewById(R.id.tvFailReason);
		enterVerificationLayout = (RelativeLayout) findViewById(R.id.rlEnterVerification);
		teamsView = findViewById(R.id.layoutTeams);
		teamLabel = (TextView) findViewById(R.id.tvLabel);
		dropDownValue = (TextView) findViewById(R.id.tvDropDownValue);
		teamSpinner = (Spinner) findViewById(R.id.spnCustomFieldValues);
		dropDownParent = (RelativeLayout) findViewById(R.id.rlDropDownParent);
		dropDownArrow = (ImageView) findViewById(R.id.vDownArrow);
		editButton = (Button) findViewById(uploadDocumentsButtonId);
		Utils.setOnClickListeners(this, findViewById(startVerificationButtonId),
				findViewById(uploadDocumentsButtonId),
				findViewById(restartVerificationButtonId),
				findViewById(continueButtonId),
				refreshButton,
				dropDownParent);
	}

	/**
	 * Logs in again with the stored access token to fetch the latest status. The spinner replaces
	 * the refresh button until createLoginResolver's callback swaps them back. Latitude and
	 * longitude are read from LocationUtils' static fields as they stand at call time.
	 */
	private void loginWithAccessToken() {
		progressBar.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		final CommonParams params = new CommonParams.Builder()
				.add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
				.add("access_token", Dependencies.getAccessToken(this))
				.add("device_token", Dependencies.getDeviceToken(this))
				.add("latitude", LocationUtils.latitude)
				.add("longitude", LocationUtils.longitude)
				.add("app_version", Dependencies.getAppVersionCode(this))
				.add("device_os", Dependencies.getOsVersion())
				.add("device_desc", Dependencies.getDeviceModel())
				.add("imei_number", Dependencies.getDeviceImei(this))
				.add("store_version", Dependencies.getAppVersion(this))
				.add("bat_lvl", Utils.getBatteryPercent(this))
				.add("version", "v2")
				.add("apk_validation", 1)
				.build();
		final Call<CommonResponse> loginCall = RestClient.getApiInterface(this).fleetAccessTokenLogin(params.getMap());
		loginCall.enqueue(createLoginResolver());
	}

	/**
	 * Logs out on the server and calls AppManager.logout only on success; a failed call leaves the
	 * session in place.
	 */
	private void performLogout(final Activity activity) {
		final CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity)).build();
		final Call<CommonResponse> responseCall = RestClient.getApiInterface(activity).fleetLogout(params.getMap());
		responseCall.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void onSuccess(final CommonResponse commonResponse) {
				getAppManager().logout(activity, false);
			}

			@Override
			public void onError(APIError error) {

			}
		});
	}

	/**
	 * Routes the screen by the status stored in the fleet info's fleet id, hiding all six panels
	 * first so that at most one shows. Outside edit mode, 5 shows failed, 3 shows start and 6
	 * shows re-verification. Any other value first checks for an active trial with the key not set
	 * and custom fields present, in which case LoginDataParser routes away. Otherwise 1 navigates
	 * on, 4 plays the pending animation, 7 shows success, and any other value leaves every panel
	 * hidden. In edit mode only the details panel slides in.
	 */
	private void updateVerificationState() {
		// Falls back to the app manager singleton's fleet info when the field is still null.
		if (fleetInfo == null) {
			fleetInfo = AppManager.getInstance().getFleetInfo();
		}
		Utils.setVisibilityAll(View.GONE, enterDetailsView, startVerificationView, pendingView, reVerificationView, successView, failedView);
		if (!isEditMode) {
			switch (fleetInfo.getFleetId()) {
				case 5:
					failedView.setVisibility(View.VISIBLE);
					break;

				case 3:
					startVerificationView.setVisibility(View.VISIBLE);
					break;

				case 6:
					reVerificationView.setVisibility(View.VISIBLE);
					break;

				default:
					if (fleetInfo.isTrialActive() && fleetInfo.isKeyNotSet() && fleetInfo.getCustomFields() != null && !fleetInfo.getCustomFields().isEmpty()) {
						new LoginDataParser(this).routeAfterLogin(fleetInfo);
					} else {
						int fleetStatus = fleetInfo.getFleetId();
						switch (fleetStatus) {
							case 1:
								navigateAfterVerification();
								break;

							case 4:
								showPendingAnimation();
								break;

							case 7:
								successView.setVisibility(View.VISIBLE);
								break;
						}
					}
					break;
			}
			// The city name is shown as the status message, and the city code as the reason text
			// on both the re-verification and failed panels. onNotificationReceived updates the
			// city code before calling here.
			messageText.setText(fleetInfo.getCityName());
			reVerificationReasonText.setText(fleetInfo.getCityCode());
			failReasonText.setText(fleetInfo.getCityCode());
		} else {
			showEnterDetailsAnimation();
		}
	}

	/**
	 * Sets each label from Restring translations; this runs last in onCreate, once the views are
	 * bound.
	 */
	private void applyLocalizedTexts() {
		((TextView) findViewById(R.id.tvAdditionInfo)).setText(Restring.getTranslatedString(this, R.string.additional_info));
		((TextView) findViewById(R.id.tvSignInText)).setText(Restring.getTranslatedString(this, R.string.enter_info));
		((TextView) findViewById(R.id.tvReVerification)).setText(Restring.getTranslatedString(this, R.string.re_verification_required));
		((Button) findViewById(R.id.btnRestartVerification)).setText(Restring.getTranslatedString(this, R.string.restart_verification));
		((TextView) findViewById(R.id.tvNeedForVerification)).setText(Restring.getTranslatedString(this, R.string.need_for_verification));
		((Button) findViewById(R.id.btnRestartVerification)).setText(Restring.getTranslatedString(this, R.string.restart_verification));
		((Button) findViewById(R.id.btnStartVerification)).setText(Restring.getTranslatedString(this, R.string.continue_text));
		((TextView) findViewById(R.id.tvLogoutStartVerification)).setText(Restring.getTranslatedString(this, R.string.logout));
		((TextView) findViewById(R.id.tvLogoutLabel)).setText(Restring.getTranslatedString(this, R.string.logout));
		((TextView) findViewById(R.id.tvEnterAdditionInfo)).setText(Restring.getTranslatedString(this, R.string.enter_info));
		((TextView) findViewById(R.id.tvSuccessfull)).setText(Restring.getTranslatedString(this, R.string.sucessfull_verification));
		((TextView) findViewById(R.id.tvSuccessfulAccount)).setText(Restring.getTranslatedString(this, R.string.tap_continue_new));
		((TextView) findViewById(R.id.btnContinue)).setText(Restring.getTranslatedString(this, R.string.continue_text));
		((TextView) findViewById(R.id.tvLogoutSuccessful)).setText(Restring.getTranslatedString(this, R.string.logout));
		((TextView) findViewById(R.id.tvVerificationFailed)).setText(Restring.getTranslatedString(this, R.string.verification_failed));
		((TextView) findViewById(R.id.tvFailReason)).setText(Restring.getTranslatedString(this, R.string.verification_failed_message));
		((TextView) findViewById(R.id.tvAccountReview)).setText(Restring.getTranslatedString(this, R.string.pending_verification));
		((TextView) findViewById(R.id.tvAccountReview)).setText(Restring.getTranslatedString(this, R.string.pending_verification));
		((TextView) findViewById(R.id.tvPendingLogout)).setText(Restring.getTranslatedString(this, R.string.logout));
		((Button) findViewById(R.id.btnLogutSuccess)).setText(Restring.getTranslatedString(this, R.string.logout));
		refreshButton.setText(Restring.getTranslatedString(this, R.string.refresh));
	}

	/**
	 * Fills the spinner with team names and preselects the one matching the fleet's current team,
	 * compared trimmed and case-insensitively; with several matches the last one wins. Example: a
	 * current team " North " against [south, north] selects index 1. The selection reaches
	 * onItemSelected, which copies the name into dropDownValue, the text that submitSignupTemplate
	 * sends.
	 */
	private void setupTeamDropDown(UniversalPojo teams) {
		teamsView.setVisibility(View.VISIBLE);
		teamLabel.setText(Restring.getTranslatedString(VerificationActivity.this, R.string.select_your_team));
		teamNames = teams.getSkills();
		final ArrayAdapter<String> dropDownValuesAdapter = new ArrayAdapter<>(this, R.layout.layout_tkn_custom_field_drop_down_list_item, teamNames);
		teamSpinner.setAdapter(dropDownValuesAdapter);
		teamSpinner.setOnItemSelectedListener(this);
		for (int index = 0; index < teamNames.size(); index++) {
			if (fleetInfo.getTeamName(this).trim().equalsIgnoreCase(teamNames.get(index).trim())) {
				selectedTeamIndex = index;
			}
		}
		teamSpinner.setSelection(selectedTeamIndex);
		// The team panel is disabled in edit mode.
		teamsView.setEnabled(!isEditMode);
	}

	/**
	 * Builds the form with fields read only when in edit mode. It slides the details panel in only
	 * outside edit mode, because in edit mode updateVerificationState already shows it.
	 */
	private void showCustomFields() {
		buildCustomFields(false);
		if (!isEditMode) {
			showEnterDetailsAnimation();
		}
	}

	/**
	 * Shows the pending panel as the 400 ms slide-in starts, keeps the spinner up for 5 seconds,
	 * then swaps in the refresh button. The handler is kept in a field so that showLogoutDialog
	 * can cancel that swap.
	 */
	private void showPendingAnimation() {
		YoYo.with(Techniques.SlideInUp)
				.duration(400)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						pendingView.setVisibility(View.VISIBLE);
						enterDetailsView.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						refreshButton.setVisibility(View.GONE);
						handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								refreshButton.setVisibility(View.VISIBLE);
							}
						}, 5000L);
					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).playOn(pendingView);
	}

	/**
	 * Makes the details panel visible at the start of a 400 ms slide-in; the other animator
	 * callbacks do nothing.
	 */
	private void showEnterDetailsAnimation() {
		YoYo.with(Techniques.SlideInUp)
				.duration(400)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						enterDetailsView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).playOn(enterDetailsView);
	}

	/**
	 * Sends every custom field, including hidden ones, as a JSON array of label/data objects.
	 * DocumentWithExpiry fields also carry an expiry_date taken from the field's note. A field
	 * whose JSON building throws is logged and left out of the array.
	 */
	private void submitSignupTemplate() {
		final JSONArray jsonArray = new JSONArray();
		for (CustomField customField : customFields) {
			final JSONObject mandatoryField = new JSONObject();
			try {
				mandatoryField.put("label", customField.getLabel());
				mandatoryField.put("data", Utils.valueOrFallback(customField.getFleetDataString(), customField.getDataString()));
				if (customField.getDataType().equalsIgnoreCase("DocumentWithExpiry")) {
					mandatoryField.put("expiry_date", customField.getNote());
				}
				jsonArray.put(mandatoryField);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// While the drop-down still shows the placeholder select text, the team is sent as the
		// translated empty string. The template name is the intent's template name when editable,
		// and otherwise the fleet's title label passed through Utils.nullToEmpty. is_editable is
		// sent as 1 or 0.
		final CommonParams.Builder builder = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
				.add("fields", jsonArray.toString())
				.add("team", dropDownValue.getText().toString().equals(Restring.getTranslatedString(this, R.string.select_text)) ?
						Restring.getTranslatedString(this, R.string.empty) : dropDownValue.getText())
				.add("template_name", isEditable ? templateName : Utils.nullToEmpty(fleetInfo.getTitleLabel()))
				.add("is_editable", isEditable ? 1 : 0);

		final Call<CommonResponse> signupTemplateCall = RestClient.getApiInterface(this).submitSignUpTemplate(builder.build()
				.getMap());
		signupTemplateCall.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
			@Override
			public void onSuccess(CommonResponse commonResponse) {
				final UniversalPojo response = (UniversalPojo) commonResponse.parseData(UniversalPojo.class);
				// The returned status is stored as the fleet id, which is the value
				// updateVerificationState switches on. The chosen team and the edited fields are
				// saved in both the app manager and Dependencies.
				fleetInfo.setFleetId(response.getStatus());
				fleetInfo.setTeamName(dropDownValue.getText().toString());
				fleetInfo.setCustomFields(customFields);
				getAppManager().setFleetInfo(fleetInfo);
				Dependencies.saveFleetInfo(VerificationActivity.this, fleetInfo);
				// In edit mode, a successful save rebuilds the form read-only, turns the button
				// back into Edit and returns the saved profile to the profile screen.
				if (isEditMode) {
					editButton.setText(Restring.getTranslatedString(VerificationActivity.this, R.string.edit));
					buildCustomFields(false);
					setResult(RESULT_OK, new Intent().putExtra(FleetInfo.class.getName(), fleetInfo));
				} else {
					// Outside edit mode the new status picks the next panel or navigates on.
					updateVerificationState();
				}
			}

			@Override
			public void onError(APIError error) {

			}
		});
	}

	/**
	 * Called by an image widget to remove the image at position from the field at fieldPosition;
	 * it does nothing when that field is not an image widget.
	 */
	public void setImageSelection(final int position) {
		final SignupTemplateImageView signupTemplateImageView = getImageFieldView();
		if (signupTemplateImageView != null) {
			signupTemplateImageView.removeImage(position);
		}
	}

	/**
	 * Hides the keyboard when the user lifts or drags a touch outside the focused text box. The
	 * raw touch point is shifted into the box's parent coordinates by adding its left/top and
	 * subtracting its on-screen position. Example: a box with left 20 drawn at screen x 50,
	 * touched at raw x 40, gives 40 + 20 - 50 = 10, which is left of 20, so the keyboard hides.
	 * The content root is made focusable and cleared on every such event, whether the touch is
	 * inside the box or not.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			View v = getCurrentFocus();
			if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				float rawX = event.getRawX() + v.getLeft() - location[0];
				float rawY = event.getRawY() + v.getTop() - location[1];
				findViewById(android.R.id.content).setFocusableInTouchMode(true);
				findViewById(android.R.id.content).clearFocus();
				if (rawX < v.getLeft() || rawX > v.getRight() || rawY < v.getTop() || rawY > v.getBottom()) {
					Utils.hideKeyboard(this);
				}
			}
			return super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Records which field a widget is acting for, found by the list's equality lookup; a field not
	 * in getCustomFields() gives -1.
	 */
	public void setSignupTemplatePosition(final CustomField mandatoryField) {
		fieldPosition = getCustomFields().indexOf(mandatoryField);
		Log.logInfo("signupTemplatePosition", "==" + fieldPosition);
		Log.logInfo("getSignup_template_data", "==" + getCustomFields().size());
	}

	/**
	 * Only RESULT_OK results are handled; any other result code is dropped without reaching super.
	 * 512 and 513 are the camera and gallery codes set in onRequestPermissionsResult, 546 carries
	 * a picked document, and anything else is tried as a barcode scan.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.logDebug(logTag, "onActivityResult==" + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 512:
					final SignupTemplateImageView signupTemplateImageView = getImageFieldView();
					if (signupTemplateImageView != null) {
						signupTemplateImageView.pickImage();
					}
					break;

				case 513:
					final SignupTemplateImageView signupTemplateGalleryImageView = getImageFieldView();
					if (signupTemplateGalleryImageView != null) {
						try {
							// The gallery Uri is copied into the widget's temp file before
							// pickImage runs; a read failure shows a snackbar instead.
							signupTemplateGalleryImageView.imageUtils.copyUriToTempFile(data.getData());
							signupTemplateGalleryImageView.pickImage();
						} catch (IOException e) {
							e.printStackTrace();
							Utils.showSnackbar(this,
									Restring.getTranslatedString(this, R.string.could_not_read_from_source_text)
											+ " , " + Restring.getTranslatedString(this, R.string.please_try_again_later), 0);
						}
					}
					break;

				case 546:
					// Accepts only a resolved path whose MIME type is one of ten document types:
					// PDF, CSV in two spellings, Word, PowerPoint and Excel in old and new
					// formats, and plain text. Any other type, or a path that does not resolve,
					// gets the unsupported-document alert.
					String path = DocumentUtils.getFilePath(VerificationActivity.this, data.getData());
					if (!Utils.isEmptyOrNull(path) && Utils.getMimeType(path) != null) {
						if (Utils.getMimeType(path).equals("application/pdf") || Utils.getMimeType(path).equals("text/csv") ||
								Utils.getMimeType(path).equals("text/comma-separated-values") || Utils.getMimeType(path).equals("application/msword") ||
								Utils.getMimeType(path).equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
								Utils.getMimeType(path).equals("application/vnd.ms-powerpoint") ||
								Utils.getMimeType(path).equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
								|| Utils.getMimeType(path).equals("application/vnd.ms-excel") ||
								Utils.getMimeType(path).equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
								Utils.getMimeType(path).equals("text/plain")) {
							SignupTemplateDocumentView documentImageView = getDocumentFieldView();
							if (documentImageView != null) {
								documentImageView.uploadDocument(path);
							}
						} else {
							new AlertDialog.Builder(VerificationActivity.this)
									.setMessage(Restring.getTranslatedString(VerificationActivity.this, R.string.unsupported_documented_added))
									.setButtonTextRes(R.string.ok_text)
									.setListener(new AlertDialog.Listener() {
										@Override
										public void performPostAlertAction(final int requestCode, final Bundle data) {

										}
									}).build().show();
						}
					} else {
						new AlertDialog.Builder(VerificationActivity.this)
								.setMessage(Restring.getTranslatedString(VerificationActivity.this, R.string.unsupported_documented_added))
								.setButtonTextRes(R.string.ok_text)
								.setListener(new AlertDialog.Listener() {
									@Override
									public void performPostAlertAction(final int requestCode, final Bundle data) {

									}
								}).build().show();
					}

					break;

				default:
					// zxing returns null for results it does not own, and those go to super. An
					// empty scan shows a cancelled toast. A scan fills the text field only when
					// the last code set through setRequestCode is 525.
					final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
					if (scanResult != null) {
						if (scanResult.getContents() == null) {
							Toast.makeText(this, Restring.getTranslatedString(this, R.string.canceled_text), Toast.LENGTH_LONG).show();
						} else {
							if (this.requestCode == 525) {
								SignupTemplateTextView signupTemplateTextView = getTextFieldView();
								if (signupTemplateTextView != null) {
									signupTemplateTextView.setDisplayText(scanResult.getContents());
								}
							}
						}
					} else {
						super.onActivityResult(requestCode, resultCode, data);
					}
					break;
			}
		}
	}

	/**
	 * Back press does nothing outside edit mode, so it cannot leave the verification flow. In edit
	 * mode the transition finish runs before super.
	 */
	@Override
	public void onBackPressed() {
		if (isEditMode) {
			closeActivity();
			super.onBackPressed();
		}
	}

	/**
	 * Start and restart open the form, fetching team tags first when the app manager's fleet info
	 * has roster enabled. The edit button toggles: with text Edit it rebuilds the form as editable
	 * and becomes Save; with any other text, such as Save or Continue, it validates and then
	 * submits. Continue acknowledges, refresh logs in again, back closes only in edit mode, and
	 * the drop-down parent opens the spinner.
	 */
	@Override
	public void onClick(final View v) {
		int viewId = v.getId();

		if (viewId == restartVerificationButtonId || viewId == startVerificationButtonId) {
			if (getAppManager().getFleetInfo().isRosterEnabled()) {
				fetchTeamTags();
			} else {
				reVerificationView.setVisibility(View.GONE);
				showCustomFields();
			}
		} else if (viewId == uploadDocumentsButtonId) {
			// The mode is read from the button's translated text, so the same translation must be
			// used everywhere that text is set.
			if (editButton.getText().toString().equals(Restring.getTranslatedString(VerificationActivity.this, R.string.edit))) {
				buildCustomFields(true);
				editButton.setText(Restring.getTranslatedString(VerificationActivity.this, R.string.save));
			} else {
				if (validateMandatoryFields()) {
					submitSignupTemplate();
				}
			}
		} else if (viewId == continueButtonId) {
			acknowledgeVerification();
		} else if (viewId == refreshButtonId) {
			loginWithAccessToken();
		} else if (viewId == R.id.llBack) {
			if (isEditMode) {
				closeActivity();
			}
		} else if (viewId == R.id.rlDropDownParent) {
			teamSpinner.performClick();
		}
	}

	private void closeActivity() {
		Transition.finishWithTransition(this);
	}

	/**
	 * Only the first grant result is checked; an empty or denied result shows a snackbar. Codes 3
	 * and 5 resume the current image widget's pickImage, 4 opens the gallery with result code 513,
	 * and 2 starts the camera with 512, matching the cases in onActivityResult.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.logDebug(logTag, "onRequestPermissionsResult" + requestCode);
		if (imageUtils == null) {
			imageUtils = new ImageUtils(this);
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 3:
				case 5:
					final SignupTemplateImageView permissionImageView = getImageFieldView();
					if (permissionImageView != null) {
						permissionImageView.pickImage();
					}
					break;

				case 4:
					imageUtils.setGalleryRequestCode(513);
					imageUtils.openGallery();
					break;

				case 2:
					imageUtils.setCameraRequestCode(512);
					imageUtils.startCamera();
					break;
			}
		} else {
			Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.permission_was_not_granted_text),
					getWindow().getDecorView().findViewById(android.R.id.content),
					2);
		}
	}

	/**
	 * Reads the fields from the app manager's fleet info on every call, not from this activity's
	 * fleetInfo or customFields fields; positions from setSignupTemplatePosition index this list.
	 */
	public ArrayList<CustomField> getCustomFields() {
		return getAppManager().getFleetInfo().getCustomFields();
	}

	public void setFieldPosition(int position) {
		fieldPosition = position;
	}

	/**
	 * Dials the translated support number; the View argument is unused.
	 */
	public void callSupport(View view) {
		Utils.dialPhone(this, Restring.getTranslatedString(this, R.string.support_phone));
	}

	/**
	 * Asks whether to scan or type a barcode value. Typing focuses the field at fieldPosition and
	 * toggles the keyboard. Scanning starts a zxing scan with the beep off, and its result comes
	 * back through the default branch of onActivityResult.
	 */
	public void showBarcodeOptions(final String barcodeValue) {
		Utils.hideKeyboard(this);
		new OptionsDialog.Builder(this)
				.setMessage(barcodeValue)
				.setPositiveButtonText(R.string.scan)
				.setNegativeButtonText(R.string.manually)
				.setListener(new OptionsDialog.Listener() {
					@Override
					public void onNegativeClick(final int action, final Bundle bundle) {
						final SignupTemplateTextView signupTemplateTextView = getTextFieldView();
						Log.logInfo("cfBarcode", "==" + signupTemplateTextView);
						if (null != signupTemplateTextView) {
							signupTemplateTextView.requestEditFocus();
							Utils.toggleKeyboard(VerificationActivity.this);
						}
					}

					@Override
					public void onPositiveClick(final int action, final Bundle bundle) {
						final IntentIntegrator integrator = new IntentIntegrator(VerificationActivity.this);
						integrator.setBeepEnabled(false);
						integrator.initiateScan();
					}
				}).build().show();
	}

	/**
	 * The View argument is unused; this only opens the logout confirmation.
	 */
	public void logout(View view) {
		showLogoutDialog();
	}

	/**
	 * Copies the chosen team name into dropDownValue, which submitSignupTemplate reads as the
	 * team.
	 */
	@Override
	public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		dropDownValue.setText(teamNames.get(position));
	}

	@Override
	public void onNothingSelected(final AdapterView<?> adapterView) {

	}

	/**
	 * Removes the document at position from the field at fieldPosition; it does nothing when that
	 * field is not a document widget.
	 */
	public void setDocumentSelection(final int position) {
		final SignupTemplateDocumentView signupTemplateImageView = getDocumentFieldView();
		if (signupTemplateImageView != null) {
			signupTemplateImageView.removeDocument(position);
		}
	}

	/**
	 * Applies a status pushed by a notification: the task count becomes the fleet id status and
	 * the extra data becomes the reason text, then the panels are routed again. The work is posted
	 * to the UI thread because updateVerificationState changes views.
	 */
	public void onNotificationReceived(final AppNotification appNotification) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fleetInfo.setFleetId(appNotification.getTaskCount());
				fleetInfo.setCityCode(appNotification.getExtraData());
				updateVerificationState();
			}
		});
	}

	/**
	 * Stores the code a widget is about to use; onActivityResult only compares it with 525 for
	 * barcode results.
	 */
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
}
