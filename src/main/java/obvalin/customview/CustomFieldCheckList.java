/*
 * Shows a custom-field row that opens a separate screen to edit a checklist or table field. After
 * the constructor, bindCustomField sets the label, the required marker and the click handler, and
 * updateField later swaps in a new field and refreshes only the marker. A tap packs the field, the
 * task and the edit flag into a Bundle and tells the listener where the field sits. That is either
 * its top-level index, or the parent, child and item indices found by findItemIndex. The tap then
 * opens SubTaskActivity for "Table" fields and CheckListActivity for the rest.
 */
package obvalin.customview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvalin.activities.CheckListActivity;
import obvalin.activities.EditTaskActivity;
import obvalin.activities.SubTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class CustomFieldCheckList implements View.OnClickListener, CustomField.Listener {
	private final String logTag = getClass().getSimpleName();

	private RelativeLayout checklistContainer;
	private Activity activity;
	private TextView labelView;
	private TextView requiredView;
	private CustomField customField;
	private Task task;
	private boolean isEditTask = false;
	/**
	 * fieldIndex and childIndex are set as a side effect of findItemIndex and mean something only
	 * when it returns an index other than -1.
	 */
	private int fieldIndex;
	private int childIndex;
	/**
	 * When empty or null, findItemIndex accepts a match in any child; otherwise only in the child
	 * whose name equals it, ignoring case.
	 */
	private String selectedChildLabel;
	private CustomViewListener listener;
	private Constants.ActionEvent status;

	private View rootView;

	/**
	 * The listener must be a non-null Activity; a null one leaves the views unset.
	 */
	public CustomFieldCheckList(CustomViewListener listener) {
		this.activity = (Activity) listener;
		if (this.activity == null) {
			return;
		}
		this.listener = listener;
		this.isEditTask = this.listener instanceof EditTaskActivity;
		this.task = listener.getCurrentTask();

		rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_checklist, null);

		labelView = (TextView) rootView.findViewById(R.id.tvCustomFieldLabel);
		requiredView = (TextView) rootView.findViewById(R.id.tvRequired);
		requiredView.setText(Restring.getTranslatedString(activity, R.string.required));
		checklistContainer = (RelativeLayout) rootView.findViewById(R.id.rlCheckList);
	}

	// Index of this field inside its parent's child item, or -1; the last match wins
	private int findItemIndex() {
		int itemIndex = -1;
		for (int y = 0; y < task.getFields().getCustomFieldList().size(); ++y) {
			CustomField itemCustomField = task.getFields().getCustomFieldList().get(y);
			// A parent matches when it has child items and its label equals this field's extra
			// data, ignoring case: extra data "Parts" matches a parent labelled "parts".
			if (Utils.isNotEmpty(itemCustomField.getChildItems()) && customField.getExtraData() != null && itemCustomField.getLabel().equalsIgnoreCase(customField.getExtraData())) {
				fieldIndex = y;
				for (int x = 0; x < itemCustomField.getChildItems().size(); ++x) {
					// indexOf compares with CustomField.equals, so the field is found by equality,
					// not only by the same object.
					int foundIndex = itemCustomField.getChildItems().get(x).getCustomFields().indexOf(customField);
					if (foundIndex != -1 && (Utils.isEmptyOrNull(selectedChildLabel) || itemCustomField.getChildItems().get(x).getName().equalsIgnoreCase(selectedChildLabel))) {
						childIndex = x;
						itemIndex = foundIndex;
					}
				}
			}
		}
		return itemIndex;
	}

	public View bindCustomField(CustomField cField) {
		this.customField = cField;
		customField.setListener(this);

		labelView.setText(cField.getDisplayLabel(activity));
		updateRequiredVisibility();
		checklistContainer.setOnClickListener(this);
		return rootView;
	}

	public void updateField(CustomField cField) {
		this.customField = cField;
		updateRequiredVisibility();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(CustomField.class.getName(), customField);
		bundle.putBoolean("is_edit_task", isEditTask);
		bundle.putParcelable(Task.class.getName(), task);

		int itemIndex = findItemIndex();
		if (itemIndex == -1) {
			// A field that is not nested is reported by its top-level position, which is -1 if the
			// list does not contain it.
			int customFieldIndex = task.getFields().getCustomFieldList().indexOf(customField);
			listener.onItemRemoved(customFieldIndex);
		} else {
			listener.onChildItemChanged(fieldIndex, childIndex, itemIndex);
		}

		// Request codes 521 and 517 let the activity tell in onActivityResult which screen
		// returned.
		if (customField.getDataType().equals("Table")) {
			Transition.startActivityForResult(activity, SubTaskActivity.class, 521, bundle);
		} else {
			Transition.startActivityForResult(activity, CheckListActivity.class, 517, bundle);
		}
	}

	/**
	 * Shared by bindCustomField and updateField so the marker follows the task's check of the
	 * current field.
	 */
	private void updateRequiredVisibility() {
		requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFieldChanged(CustomField field) {
		this.customField = field;
	}

	@Override
	public Constants.ActionEvent getStatus() {
		return status;
	}

	@Override
	public Object getView() {
		return this;
	}
}
