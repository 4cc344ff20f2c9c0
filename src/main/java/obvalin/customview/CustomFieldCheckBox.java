/*
 * Shows one custom-field checkbox row and keeps the field's value in step with taps. The
 * constructor inflates the views, and bindCustomField must run before any tap: it attaches the
 * field, reads its stored value into lastValue, draws the matching icon and wires the click
 * handler. A tap flips the icon, whose tag holds the current state, and updateValue then handles
 * the new value in one of three ways. When editing a task, it writes the value straight into the
 * field. In offline mode, it saves the value locally. Otherwise it posts the value to the server
 * and stores it on success or on a network error, and reverts the icon on any other error. The
 * status field tracks that request for getStatus.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public class CustomFieldCheckBox implements View.OnClickListener, CustomField.Listener {
	private final String logTag = getClass().getSimpleName();
	private Task task;
	private boolean isEditTask;
	private ImageView checkboxIcon;
	private ProgressBar progressBar;
	private CustomViewListener listener;
	private RelativeLayout checkboxContainer;
	private Activity activity;
	private CustomField customField;
	private TextView labelView;
	private TextView requiredView;
	private String lastValue;
	private Constants.ActionEvent status;
	private View rootView;

	/**
	 * The listener must be a non-null Activity; when it is null, every view field stays null and
	 * the later calls need them.
	 */
	public CustomFieldCheckBox(CustomViewListener listener) {
		this.activity = (Activity) listener;
		if (this.activity == null) {
			return;
		}
		// In edit mode a tap only updates the field model and no request is sent.
		this.isEditTask = listener instanceof EditTaskActivity;
		this.task = listener.getCurrentTask();
		this.listener = listener;

		rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_checkbox, null);
		progressBar = (ProgressBar) rootView.findViewById(R.id.vProgress);
		checkboxContainer = (RelativeLayout) rootView.findViewById(R.id.rlCheckbox);
		checkboxIcon = (ImageView) rootView.findViewById(R.id.vCheckbox);
		labelView = (TextView) rootView.findViewById(R.id.tvCustomFieldLabel);
		requiredView = (TextView) rootView.findViewById(R.id.tvRequired);
	}

	private void updateValue(final boolean checked) {
		final String value = checked + "";
		// lastValue moves forward here too, so the next tap compares against the value just set.
		if (isEditTask) {
			customField.setFleetData(value);
			customField.setData(value);
			customField.setUpdatedValue(value);
			customField.setNeedsUpdate(false);
			lastValue = value;
			return;
		}

		if (AppManager.getInstance().isOfflineMode(activity)) {
			saveLocally(checked);
			return;
		}

		// The container is disabled while the request runs, so a second tap cannot start an
		// overlapping update; onSuccess and onError both enable it again.
		setCheckboxEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		checkboxIcon.setVisibility(View.GONE);
		status = Constants.ActionEvent.UPDATING;

		// custom_field_label is the field's extra data, with its label as the fallback, while
		// item_label always sends the label.
		MultipartParams params = new MultipartParams.Builder()
				.add("access_token", Dependencies.getAccessToken(activity))
				.add("custom_field_label", Utils.valueOrFallback(customField.getExtraData(), customField.getLabel()))
				.add("data", checked)
				.add("job_id", task.getJobNumber())
				.add("lat", LocationUtils.getLatitude(activity))
				.add("lng", LocationUtils.getLongitude(activity))
				.add("child_label", customField.getHelpText())
				.add("item_label", customField.getLabel())
				.build();

		RestClient.getApiInterface(activity).updateCustomFields(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, Boolean.FALSE, Boolean.TRUE) {
			@Override
			public void onSuccess(CommonResponse responseBody) {
				status = Constants.ActionEvent.SUCCESSFUL;
				// An unchecked box is stored as empty strings rather than "false", which matches
				// bindCustomField treating anything but "true" as unchecked.
				if (checked) {
					customField.setFleetData(value);
				} else {
					customField.setFleetData("");
					customField.setData("");
					customField.setUpdatedValue("");
				}
				customField.setNeedsUpdate(false);

				progressBar.setVisibility(View.GONE);
				checkboxIcon.setVisibility(View.VISIBLE);

				lastValue = value;
				setCheckboxEnabled(true);

				requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);

				RealmOperations.updateTaskRecord(activity, task);
			}

			@Override
			public void onError(APIError error) {
				setCheckboxEnabled(true);

				// A network error counts as success and the value goes to local storage instead,
				// so the tap is not undone.
				if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
					status = Constants.ActionEvent.SUCCESSFUL;
					saveLocally(checked);
				} else {
					status = Constants.ActionEvent.FAILED;
					// Revert the checkbox to its previous state
					if (checkboxIcon.getTag().equals(R.drawable.custom_field_check_icon)) {
						checkboxIcon.setTag(R.drawable.custom_field_uncheck_icon);
						checkboxIcon.setImageResource(R.drawable.custom_field_uncheck_icon);
					} else {
						checkboxIcon.setTag(R.drawable.custom_field_check_icon);
						checkboxIcon.setImageResource(R.drawable.custom_field_check_icon);
					}
					customField.setUpdatedValue(!checked + "");
				}
				progressBar.setVisibility(View.GONE);
				checkboxIcon.setVisibility(View.VISIBLE);
				UniversalPojo errorResponse = error.parseData(UniversalPojo.class);

				// The message is shown only when the error body parses and reports itself active.
				if (errorResponse != null && activity != null && errorResponse.isActive()) {
					listener.onMessageShown(error.getMessage());
				}
			}
		});
	}

	/**
	 * Mirrors onSuccess, and also marks the field editable and stamps the placeholder with the
	 * current time, for example "2020-01-31 14:05:09".
	 */
	private void saveLocally(boolean checked) {
		String value = checked + "";
		if (checked) {
			customField.setFleetData(value);
		} else {
			customField.setFleetData("");
			customField.setData("");
			customField.setUpdatedValue("");
		}

		customField.setNeedsUpdate(false);
		customField.setEditable(true);
		customField.setPlaceholder(DateUtils.getInstance().formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
		lastValue = checked + "";

		requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);

		RealmOperations.updateTask(activity, task);
	}

	@Override
	public void onClick(View v) {
		boolean checked;
		// The tag holds the drawable id on screen, so it is the state to flip: a checked icon
		// gives checked = false.
		if (checkboxIcon.getTag().equals(R.drawable.custom_field_check_icon)) {
			checked = false;
			checkboxIcon.setTag(R.drawable.custom_field_uncheck_icon);
			checkboxIcon.setImageResource(R.drawable.custom_field_uncheck_icon);
		} else {
			checked = true;
			checkboxIcon.setTag(R.drawable.custom_field_check_icon);
			checkboxIcon.setImageResource(R.drawable.custom_field_check_icon);
		}

		customField.setNeedsUpdate(lastValue.equals(checked + ""));
		customField.setUpdatedValue(checked + "");
		updateValue(checked);
	}

	/**
	 * Registering as the field's listener lets onFieldChanged swap in a new field object later.
	 */
	public View bindCustomField(CustomField cField) {
		this.customField = cField;
		customField.setListener(this);

		requiredView.setText(Restring.getTranslatedString(activity, R.string.required));
		labelView.setText(customField.getDisplayLabel(activity));
		// The stored value is taken from fleet data, with the plain data as the fallback.
		lastValue = Utils.valueOrFallback(customField.getFleetDataString(), customField.getDataString());

		// Only "true", in any case, shows as checked; any other value, empty included, shows
		// unchecked and clears the field to empty strings.
		if (lastValue.equalsIgnoreCase("true")) {
			checkboxIcon.setImageResource(R.drawable.custom_field_check_icon);
			checkboxIcon.setTag(R.drawable.custom_field_check_icon);
		} else {
			checkboxIcon.setImageResource(R.drawable.custom_field_uncheck_icon);
			checkboxIcon.setTag(R.drawable.custom_field_uncheck_icon);
			customField.setFleetData("");
			customField.setData("");
			customField.setUpdatedValue("");
		}
		// Starting at SUCCESSFUL gives getStatus a value before any tap.
		status = Constants.ActionEvent.SUCCESSFUL;

		// The task decides whether the container accepts taps, based on the field's visibility.
		refreshEnabled();
		checkboxContainer.setOnClickListener(this);
		requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
		return rootView;
	}

	private void setCheckboxEnabled(boolean enabled) {
		checkboxContainer.setEnabled(enabled);
	}

	private void refreshEnabled() {
		setCheckboxEnabled(task.isFieldVisible(customField, activity instanceof EditTaskActivity));
	}

	@Override
	public Constants.ActionEvent getStatus() {
		return status;
	}

	@Override
	public void onFieldChanged(CustomField field) {
		this.customField = field;
	}

	@Override
	public Object getView() {
		return this;
	}

}
