/*
 * Lets the user edit an existing task and send the changes to the server. onCreate loads the task
 * named by the job_id intent extra and fills the form from it. When the task has fields and the
 * AccessControl rule is on, it also builds one custom view per app-visible custom field. The date
 * and time pickers write into separate pickup and delivery fields chosen by isPickup, and
 * updateDateTimeText copies the result into currentTask and the on-screen text. Results from the
 * address picker and the custom-field screens come back through onActivityResult and replace
 * entries in currentTask.fields. The save button runs validation, then buildEditTaskParams and the
 * editTask call; on success the task is stored locally and the screen closes.
 */
package obvalin.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.google.zxing.integration.android.IntentIntegrator

import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import obvalin.activities.addNewTask.GetAddress
import obvalin.agent.sdk.R
import obvalin.appdata.AccessControl
import obvalin.appdata.AppManager
import obvalin.appdata.Constants
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.customview.CustomFieldAudioView
import obvalin.customview.CustomFieldCalendarView
import obvalin.customview.CustomFieldCheckBox
import obvalin.customview.CustomFieldCheckList
import obvalin.customview.CustomFieldConditionalView
import obvalin.customview.CustomFieldDocumentView
import obvalin.customview.CustomFieldDropDownView
import obvalin.customview.CustomFieldImageView
import obvalin.customview.CustomFieldTextView
import obvalin.customview.CustomFieldVerifyBarcodeView
import obvalin.database.RealmOperations
import obvalin.dialog.OptionsDialog
import obvalin.fragment.picker.DatePickerFragment
import obvalin.fragment.picker.TimePickerFragment
import obvalin.listener.CustomViewListener
import obvalin.model.CustomField
import obvalin.model.CustomFieldTableValue
import obvalin.model.Task
import obvalin.model.subtask.TableData
import obvalin.plugin.MaterialEditText
import obvalin.retrofit2.APIError
import obvalin.retrofit2.CommonResponse
import obvalin.retrofit2.ResponseResolver
import obvalin.retrofit2.RestClient
import obvalin.structure.BaseActivity
import obvalin.utility.DateUtils
import obvalin.utility.NetworkUtils
import obvalin.utility.Transition
import obvalin.utility.Utils

/**
 * Acts as the listener for its own clicks, date and time pickers, media completion and
 * custom-field callbacks, so every picker and custom view built here reports back to this one
 * instance.
 */
class EditTaskActivity : BaseActivity(), View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, MediaPlayer.OnCompletionListener, CustomViewListener {

    /**
     * Set to true when onMessageShown ends the screen.
     */
    private var shouldFinish = false
    /**
     * Index of the custom field that last reported through onChildItemChanged or onItemRemoved;
     * the listener-view getters use it to find which field's view to act on.
     */
    private var customFieldImagePosition: Int = 0
    /**
     * customFieldChanged is set whenever a result with code 521 arrives, and changedCustomField
     * holds the field that replaced a list entry; buildEditTaskParams adds fleet_data only when
     * both are set.
     */
    private var customFieldChanged: Boolean = false
    private var changedCustomField: CustomField? = null
    /**
     * Becomes true after the first time selection; until then validateDateTimes accepts the stored
     * dates without checking them.
     */
    private var timeChanged: Boolean = false
    /**
     * Both stay -1 until onChildItemChanged sets them; resolveListenerView looks inside a parent's
     * child item only when neither is -1.
     */
    private var parentCustomFieldPosition = -1
    private var childCustomFieldPosition = -1
    /**
     * Assigned in loadCurrentTask during onCreate; reading a lateinit property before that throws,
     * so the getters and callbacks below depend on onCreate having run.
     */
    private lateinit var currentTask: Task
    private var templates: Array<String>? = null
    /**
     * Set when an address comes back from the address picker.
     */
    private var addressChanged = false

    /**
     * Coordinates from the last address pick; onClick puts them back into the picker bundle on the
     * next address click.
     */
    private var selectedLatLng: LatLng? = null
    /**
     * Chooses which date parts, text field and task date the picker callbacks read and write: true
     * for the start or pickup side, false for the end or delivery side. It keeps its value after
     * the pickers close, and validateDateTimes reads it too.
     */
    private var isPickup: Boolean = false
    /**
     * Date parts from the pickers, with zero-based months as in Calendar. A minute of -1 means no
     * time has been picked yet, and showTimePicker then skips presetting the clock even though the
     * hour is 0.
     */
    private var pickupYear: Int = 0
    private var pickupMonth: Int = 0
    private var pickupDay: Int = 0
    private var pickupHour: Int = 0
    private var pickupMinute = -1

    /**
     * Same layout as the pickup parts, for the end or delivery time.
     */
    private var deliveryYear: Int = 0
    private var deliveryMonth: Int = 0
    private var deliveryDay: Int = 0
    private var deliveryHour: Int = 0
    private var deliveryMinute = -1

    /**
     * Date strings that validateDateTimes parses; loadCurrentTask seeds them from the task, and
     * updateDateTimeText replaces them with yyyy-MM-dd HH:mm:ss text.
     */
    private var startDate = ""
    private var endDate = ""

    /**
     * Read in onCreate and used only when formatting dates for display.
     */
    private var locale: Locale? = null
    /**
     * Compared with 525 before a scan result or a manual entry is handed to the text field;
     * nothing in this class assigns it.
     */
    private var barcodeRequestCode: Int = 525
    /**
     * Used as the log tag and as the fragment tag for both pickers.
     */
    private val className = CreateTaskActivity::class.java.name


    /**
     * Resolves the view of the field the stored positions point at and returns it only if it is a
     * CustomFieldTextView. It is null when the task has no custom fields or the view is another
     * type. Barcode scan results and manual barcode entry go through it.
     */
    private val customFieldTextView: CustomFieldTextView?
        get() {
            var customFieldTextView: CustomFieldTextView? = null
            val customFields = currentTask.fields.customFields
            if (customFields != null && customFields.isNotEmpty()) {
                val view = resolveListenerView(customFields)
                if (view is CustomFieldTextView) {
                    customFieldTextView = view
                }
            }
            return customFieldTextView
        }


    /**
     * Returns the listener view of the field the positions point at. With both parent and child
     * positions set, it indexes parentCustomFieldPosition into the task's custom fields, then the
     * child item, then customFieldImagePosition into that child's fields; otherwise it indexes
     * customFieldImagePosition straight into the given list. Indexes that fail the size checks
     * give null. For example, positions 2, 0 and 1 give the second field of the first child item
     * of the third custom field.
     */
    private fun resolveListenerView(customFields: ArrayList<CustomField>): Any? {
        val result: Any?
        if (parentCustomFieldPosition != -1 && childCustomFieldPosition != -1) {
            val parent = currentTask.fields.getCustomFields()[parentCustomFieldPosition]
            val child = parent.childItems[childCustomFieldPosition]
            result = if (parentCustomFieldPosition < customFields.size && childCustomFieldPosition < parent.childItems.size) {
                if (customFieldImagePosition < child.customFields.size) {
                    child.customFields[customFieldImagePosition].listenerView
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            result = if (customFieldImagePosition < customFields.size) {
                customFields[customFieldImagePosition].listenerView
            } else {
                null
            }
        }
        return result
    }

    /**
     * Same lookup as customFieldTextView, but keeps the view only when it is a
     * CustomFieldAudioView; onCompletion uses it to stop playback when a clip ends.
     */
    private val customFieldAudioView: CustomFieldAudioView?
        get() {
            var customFieldAudioView: CustomFieldAudioView? = null
            if (currentTask.fields != null) {
                val customFields = currentTask.fields.customFields
                if (customFields != null && customFields.isNotEmpty()) {
                    val view = resolveListenerView(customFields)
                    if (view is CustomFieldAudioView) {
                        customFieldAudioView = view
                    }
                }
            }
            return customFieldAudioView
        }


    /**
     * Unlike the other two getters, this one indexes customFieldImagePosition only into the
     * top-level custom fields and never looks into child items. It therefore returns a view only
     * for a top-level Checklist or Table field, since both are rendered as CustomFieldCheckList.
     */
    private val customFieldCheckList: CustomFieldCheckList?
        get() {
            var customFieldCheckList: CustomFieldCheckList? = null
            if (currentTask.fields != null) {
                val customFields = currentTask.fields?.customFields
                if (customFields != null && customFields.isNotEmpty()) {
                    val view = if (customFieldImagePosition < customFields.size) customFields[customFieldImagePosition].listenerView else null
                    if (view is CustomFieldCheckList) {
                        customFieldCheckList = view
                    }
                }
            }
            return customFieldCheckList
        }

    /**
     * Views and their click listeners are set up before the task is loaded, and the task is loaded
     * before bindTaskDetails and populateTemplateField, because both of those read currentTask.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tkn_edit_task)
        initViews()
        locale = Dependencies.getLocale(this)
        loadCurrentTask()
        bindTaskDetails()
        populateTemplateField()
    }

    /**
     * Any message shown through this callback reports RESULT_OK to the caller and closes the
     * screen.
     */
    override fun onMessageShown(message: String) {
        shouldFinish = true
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    /**
     * Only RESULT_OK results are handled; any other result code, including a cancel, is ignored
     * here and never reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val intentBundle = data?.extras
            // 520 is the code onClick uses to open GetAddress. The returned address text replaces
            // the form's address, and returned coordinates replace the task's latLng; a null
            // latLng leaves the task's old coordinates in place.
            if (requestCode == 520) {
                findViewById<MaterialEditText>(R.id.metAddressEditTask).setText(intentBundle?.getString("selected_address"))
                selectedLatLng = intentBundle?.getParcelable("selected_latlng")
                addressChanged = true
                if (selectedLatLng != null) {
                    currentTask.latLng = selectedLatLng
                }
            } else if (requestCode == 517) {
                // The returned field is matched to an existing one by label, and only the first
                // field with an equal label is replaced; if no label matches, the list stays
                // unchanged.
                val customField = data?.getParcelableExtra<CustomField>(CustomField::class.java.name)
                Log.e(className, "CustomField Received: $customField")
                val customFields = currentTask.fields.customFields
                val count = customFields.size
                //Update CustomField values
                for (i in 0 until count) {
                    val field = customFields[i]
                    if (field.label == customField?.label) {
                        //preserve listener reference from current field
                        try {
                            // Carries the listener over from the field being replaced, then
                            // notifies it with the new field. Any exception is printed, and the
                            // loop still stops at this label.
                            customField?.listener = field.listener
                            customField?.listener?.onFieldChanged(customField)
                            customFields[i] = customField!!
                            Log.e(className, "CustomField Changed")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        break
                    }
                }
                // refresh the selected checklist view
                if (customFieldCheckList != null) {
                    val customFieldCheckList = customFieldCheckList
                    customFieldCheckList!!.updateField(customField)
                }


            } else if (requestCode == 521) {
                // Handled like 517, but it also marks the edit as changed and remembers the new
                // field, which is what makes buildEditTaskParams send fleet_data. The flag is set
                // even when the intent carries no field.
                customFieldChanged = true
                var customField: CustomField? = null
                if (data != null) {
                    customField = data.getParcelableExtra<CustomField>(CustomField::class.java.name)
                }
                if (customField != null) {
                    Log.e(className, "CustomField Received: $customField")
                    val customFields = currentTask.fields.getCustomFields()
                    val count = customFields.size
                    //Update CustomField values
                    for (i in 0 until count) {
                        val field = customFields[i]
                        if (field.label == customField.label) {
                            //preserve listener reference from current field
                            customField.listener = field.listener
                            customField.listener.onFieldChanged(customField)
                            customFields[i] = customField
                            changedCustomField = customField
                            Log.e(className, "CustomField Changed")
                            break
                        }
                    }
                }
                // refresh the selected checklist view
                if (customFieldCheckList != null) {
                    val customFieldCheckList = customFieldCheckList
                    customFieldCheckList!!.updateField(customField)
                }


            } else {
                // Any other code is offered to the scanner's result parser, which returns null for
                // codes that are not its own; those go to super. A parsed scan with contents is
                // saved into the current text field.
                val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                if (result != null) {
                    if (result.contents != null) {
                        if (barcodeRequestCode == 525) {
                            val textView = customFieldTextView
                            if (textView != null) {
                                textView.setValueAndSave(result.contents)
                            }
                        }
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * Stops with a message when there is no connection. Otherwise it posts the parameters built
     * from the form. On success it shows the server message, writes currentTask to the local
     * database, returns RESULT_OK and closes. On error it only logs, so the screen stays open with
     * the user's edits.
     */
    private fun submitEditTask() {
        if (!NetworkUtils.isConnected(this)) {
            Utils.showMessageRes(this, R.string.not_connected_to_internet_text)
            return
        }
        val call = RestClient.getApiInterface(this).editTask(buildEditTaskParams())
        call.enqueue(object : ResponseResolver<CommonResponse<*>>(this@EditTaskActivity, true, true) {
            override fun onSuccess(editTaskResponse: CommonResponse<*>) {
                Utils.showSnackbar(this@EditTaskActivity, editTaskResponse.message, 1)
                RealmOperations.updateTaskRecord(this@EditTaskActivity, currentTask)
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }

            override fun onError(error: APIError<*>) {
                Log.d("error", error.message)
            }
        })
    }

    /**
     * Shows the template id of the first custom field and, when allowed, the custom field views
     */
    private fun populateTemplateField() {
        // The template field shows the altHintValue of the first custom field only.
        if (currentTask.hasFields()) {
            val editText = findViewById<MaterialEditText>(R.id.et_templateEditTask)
            val fields = currentTask.fields
            val customField = fields!!.customFields[0]
            editText.setText(customField?.altHintValue)
        }
        // Custom field views are rebuilt only when the AccessControl rule is enabled, the same
        // rule that makes buildEditTaskParams send meta_data.
        if (currentTask.hasFields() && AccessControl.isRuleEnabledE(this)) {
            addCustomFieldViews()
        }
    }

    /**
     * Looks up the task by the job_id extra through AppManager. startDate is seeded from the
     * task's delivery date and endDate from its delivery date label; validateDateTimes parses
     * these seeds until a picker replaces them.
     */
    private fun loadCurrentTask() {
        currentTask = AppManager.getInstance().getTaskById(this, intent.getStringExtra("job_id"))
        startDate = currentTask.getDeliveryDate(this)
        endDate = currentTask.getDeliveryDateLabel(this)
    }

    /**
     * Builds the editTask request body. It adds fixed entries from the task and form, fleet_data
     * only after a 521 result changed a field, meta_data when the access rule is on, and then
     * address, contact and time keys whose names depend on the task type. Text is read from the
     * views at call time, so typed edits that were never copied into currentTask are still sent.
     */
    private fun buildEditTaskParams(): HashMap<String, Any> {
        val taskParams = HashMap<String, Any>()
        val access_token = Dependencies.getAccessToken(this)
        taskParams["access_token"] = access_token

        val job_description = Utils.getMaterialText(findViewById(R.id.metDescriptionEditTask))
        taskParams["job_description"] = job_description
        val fleet_id = Dependencies.getFleetId(this)
        taskParams["fleet_id"] = fleet_id
        taskParams["job_id"] = Utils.parseIntOrMinusOne(currentTask.jobNumber)
        taskParams["has_pickup"] = currentTask.isPrimaryTask
        taskParams["has_delivery"] = currentTask.isFlaggedTask
        // current_date is the device's current time, formatted with an English locale so the
        // digits stay plain ASCII whatever the user's language.
        val current_date = Utils.formatDate(Locale.ENGLISH, Calendar.getInstance().time, "yyyy-MM-dd HH:mm:ss")
        taskParams["current_date"] = current_date
        taskParams["pickup_delivery_relationship"] = Utils.nullToEmpty(currentTask.label)
        // The offset is negated before sending; for example, an offset of 330 minutes is sent as
        // -330.
        taskParams["timezone"] = -Dependencies.getTimezoneOffsetMinutes()
        taskParams["job_status"] = Utils.parseIntOrMinusOne(currentTask.statusValue)
        taskParams["job_type"] = currentTask.typeValue
        taskParams["order_id"] = Utils.nullToEmpty(currentTask.taskCode)
        // This second fleet_id write replaces the earlier value in the map, so the request carries
        // the parsed taskKey under fleet_id.
        taskParams["fleet_id"] = Utils.parseIntOrMinusOne(currentTask.taskKey)
        // fleet_data holds every custom field, not just the changed one; changedCustomField only
        // acts as a condition here.
        if (customFieldChanged && changedCustomField != null) {
            val customFields = currentTask.fields
            taskParams["fleet_data"] = buildCustomFieldsJson(customFields!!.customFields)
        }
        if (AccessControl.isRuleEnabledE(this)) {
            // meta_data has the shape {extras: {}, items: [...]}; items becomes an empty string
            // instead of an array when the task has no custom fields.
            val `object` = JSONObject()
            `object`.put("extras", JSONObject())
            if (currentTask.fields != null && currentTask.fields?.customFields != null) {
                `object`.put("items", buildCustomFieldsJson(currentTask.fields?.customFields))
            } else {
                `object`.put("items", "")
            }
            taskParams["meta_data"] = `object`
        }

        //Tags Params
        if (currentTask.taskTitle != null) {
            taskParams["tags"] = currentTask.taskTitle
        } else {
            taskParams["tags"] = ""
        }

        // The task type decides the key names and times. Pickup tasks use job_pickup_* keys and
        // only the pickup time. Delivery tasks use customer_* keys and only the delivery time.
        // Appointment and workforce tasks use customer_* keys with both times. NONE adds nothing,
        // and coordinates are added only when latLng is set.
        when (currentTask.taskType) {
            Constants.TaskType.APPOINTMENT, Constants.TaskType.MOBILE_WORKFORCE -> {
                if (currentTask.latLng != null) {
                    taskParams["latitude"] = currentTask.latLng!!.latitude
                    taskParams["longitude"] = currentTask.latLng!!.longitude
                }
                val customer_address = Utils.getMaterialText(findViewById(R.id.metAddressEditTask))
                taskParams["customer_address"] = customer_address
                val customer_phone = Utils.getMaterialText(findViewById(R.id.metPhoneEditTask))
                taskParams["customer_phone"] = customer_phone
                val customer_email = Utils.getMaterialText(findViewById(R.id.metEmailEditTask))
                taskParams["customer_email"] = customer_email
                val customer_username = Utils.getMaterialText(findViewById(R.id.metUserNameEditTask))
                taskParams["customer_username"] = customer_username
                taskParams["job_pickup_datetime"] = currentTask.pickupDateTime
                taskParams["job_delivery_datetime"] = currentTask.deliveryDateRaw
            }
            Constants.TaskType.PICK_UP -> {
                if (currentTask.latLng != null) {
                    taskParams["job_pickup_latitude"] = currentTask.latLng!!.latitude
                    taskParams["job_pickup_longitude"] = currentTask.latLng!!.longitude
                }
                val job_pickup_address = Utils.getMaterialText(findViewById(R.id.metAddressEditTask))
                taskParams["job_pickup_address"] = job_pickup_address
                val job_pickup_phone = Utils.getMaterialText(findViewById(R.id.metPhoneEditTask))
                taskParams["job_pickup_phone"] = job_pickup_phone
                val job_pickup_email = Utils.getMaterialText(findViewById(R.id.metEmailEditTask))
                taskParams["job_pickup_email"] = job_pickup_email
                val job_pickup_name = Utils.getMaterialText(findViewById(R.id.metUserNameEditTask))
                taskParams["job_pickup_name"] = job_pickup_name
                taskParams["job_pickup_datetime"] = currentTask.pickupDateTime
            }
            Constants.TaskType.DELIVERY -> {
                if (currentTask.latLng != null) {
                    taskParams["latitude"] = currentTask.latLng!!.latitude
                    taskParams["longitude"] = currentTask.latLng!!.longitude
                }
                val customer_address = Utils.getMaterialText(findViewById(R.id.metAddressEditTask))
                taskParams["customer_address"] = customer_address
                val customer_phone = Utils.getMaterialText(findViewById(R.id.metPhoneEditTask))
                taskParams["customer_phone"] = customer_phone
                val customer_email = Utils.getMaterialText(findViewById(R.id.metEmailEditTask))
                taskParams["customer_email"] = customer_email
                val customer_username = Utils.getMaterialText(findViewById(R.id.metUserNameEditTask))
                taskParams["customer_username"] = customer_username
                taskParams["job_delivery_datetime"] = currentTask.deliveryDateRaw
            }
            Constants.TaskType.NONE -> {}
        }
        return taskParams
    }

    /**
     * Turns each custom field into a JSON object with common keys, then adds type-specific keys
     * chosen by dataType; conditional types recurse into each child item's fields. A null list
     * gives an empty array. A JSONException stops the loop, so the array keeps only the fields
     * added before it.
     */
    private fun buildCustomFieldsJson(selectedCustomFieldItems: ArrayList<CustomField>?): JSONArray {
        val customFieldArray = JSONArray()

        if (selectedCustomFieldItems != null) {
            try {
                for (i in selectedCustomFieldItems.indices) {
                    val customField = selectedCustomFieldItems[i]
                    val customFieldData = JSONObject()
                    customFieldData.put("input", customField.rawDataString)
                    customFieldData.put("label", customField.label)
                    customFieldData.put("data_type", customField.dataType)
                    customFieldData.put("app_side", customField.appSide)
                    customFieldData.put("required", Utils.parseIntOrMinusOne(customField.required))
                    customFieldData.put("value", customField.value)
                    customFieldData.put("template_id", customField.altHintValue)
                    customFieldData.put("display_name", customField.labelText)
                    customFieldData.put("appCheck", customField.extraData)
                    // before_start is sent as 1 when isConditional is true and 0 otherwise.
                    customFieldData.put("before_start", if (customField.isConditional) 1 else 0)

                    // A put with a key that was already set replaces the earlier value, so
                    // type-specific values override the common ones with the same name.
                    when (customField.dataType) {
                        "Checklist" -> {
                            customFieldData.put("data", customField.dataString)
                            customFieldData.put("fleet_data", customField.fleetDataString)
                        }
                        "Dropdown" -> {
                            // Each dropdown item is sent as an id/value pair, together with
                            // show_dropdown set to true.
                            customFieldData.put("show_dropdown", true)
                            customFieldData.put("input", customField.rawDataString)
                            customFieldData.put("data", customField.dataString)
                            customFieldData.put("fleet_data", customField.fleetDataString)
                            val dropdownArray = JSONArray()
                            for (j in customField.dropDownItems.indices) {
                                val customFieldDropDownItem = customField.dropDownItems[j]
                                val `object` = JSONObject()
                                `object`.put("id", customFieldDropDownItem.id)
                                `object`.put("value", customFieldDropDownItem.value)
                                dropdownArray.put(`object`)
                            }
                            customFieldData.put("dropdown", dropdownArray)
                        }
                        "Conditional-Dropdown", "Conditional-Checkbox" -> {
                            customFieldData.put("data", customField.dataString)
                            customFieldData.put("fleet_data", customField.fleetDataString)
                            // Each child item is sent twice: as an id/value pair in the dropdown
                            // array (or checkbox array for Conditional-Checkbox), and with its own
                            // fields converted recursively in child_items. With no child items,
                            // neither array is added.
                            if (Utils.isNotEmpty(customField.childItems)) {
                                val childItemArray = JSONArray()
                                // Used for showing in dropdown
                                val dropdownArray = JSONArray()
                                for (j in customField.childItems.indices) {
                                    val customChildItemsObject = JSONObject()
                                    val customDropDownItemArray = JSONObject()
                                    val childItem = customField.childItems[j]
                                    customChildItemsObject.put("id", childItem.childId)
                                    customChildItemsObject.put("value", childItem.name)
                                    customChildItemsObject.put("items", buildCustomFieldsJson(childItem.customFields))
                                    // dropdown array
                                    val secondChildItem = customField.childItems[j]
                                    customDropDownItemArray.put("id", secondChildItem.childId)
                                    customDropDownItemArray.put("value", secondChildItem.name)
                                    dropdownArray.put(customDropDownItemArray)
                                    childItemArray.put(customChildItemsObject)
                                }
                                if ("Conditional-Dropdown" == customField.dataType) {
                                    customFieldData.put("dropdown", dropdownArray)
                                } else {
                                    customFieldData.put("checkbox", dropdownArray)
                                }
                                customFieldData.put("child_items", childItemArray)
                            }
                        }
                        "Date", "Date-Future", "Datetime-Past", "Datetime-Future", "Date-Today", "Date-Past", "Date-Time" -> {
                            customFieldData.put("input", customField.rawDataString)
                            // data and fleet_data are omitted when they are empty or equal the
                            // all-zero date 0000-00-00 00:00:00; other types always send both,
                            // with null turned into empty text.
                            if (!Utils.isEmptyOrNull(customField.dataString) && !customField.dataString.equals("0000-00-00 00:00:00", ignoreCase = true)) {
                                customFieldData.put("data", Utils.nullToEmpty(customField.dataString))
                            }
                            if (!Utils.isEmptyOrNull(customField.fleetDataString) && !customField.fleetDataString.equals("0000-00-00 00:00:00", ignoreCase = true)) {
                                customFieldData.put("fleet_data", Utils.nullToEmpty(customField.fleetDataString))
                            }

                        }
                        "Table" -> try {
                            putTableData(customField, customFieldData)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        else -> {
                            customFieldData.put("input", customField.rawDataString)
                            customFieldData.put("data", Utils.nullToEmpty(customField.dataString))
                            customFieldData.put("fleet_data", Utils.nullToEmpty(customField.fleetDataString))
                        }
                    }
                    customFieldArray.put(customFieldData)

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return customFieldArray
    }

    /**
     * Parses the table JSON with Gson from the value Utils.valueOrFallback picks between
     * fleetDataString and dataString. It rebuilds the table as an object with head, other, body
     * and subHead arrays and puts that same object under input, data and fleet_data. Any parse,
     * cast or missing-value failure propagates to the caller.
     */
    @Throws(Exception::class)
    private fun putTableData(customField: CustomField, customFieldData: JSONObject) {
        // Removes every two-backslash sequence from the stored text before Gson reads it.
        val json = Utils.valueOrFallback(customField.fleetDataString, customField.dataString)
                .replace("\\\\", "")
                .replace("\\\\", "")
        val tableValueGson = Gson().fromJson(json, TableData::class.java)
        val tableObject = JSONObject()
        val headArray = JSONArray()
        val subHeadArray = JSONArray()
        val bodyArray = JSONArray()

        // Each head column also yields a subHead entry with an empty val, the column id, and the
        // column label as head.
        for (i in tableValueGson.head.indices) {
            val head = tableValueGson.head.get(i)
            val headObject = JSONObject()
            headObject.put("label", head.label)
            headObject.put("display_name", head.displayName)
            headObject.put("type", head.type)
            headObject.put("arth", head.arth)
            headObject.put("id", head.id)
            headObject.put("show", head.show)
            headObject.put("app_side", head.appSide)
            headObject.put("required", head.required)
            headArray.put(headObject)
            val obj = JSONObject()
            obj.put("val", "")
            obj.put("id", head.id)
            obj.put("head", head.label)
            subHeadArray.put(obj)
        }

        // Body rows are arrays of cells, and cell j takes its type from head column j.
        for (i in tableValueGson.body.indices) {
            val body = tableValueGson.body.get(i)
            val bArray = JSONArray()
            for (j in 0 until body.size) {
                val bodyValue = body.get(j)
                val bObj = JSONObject()
                bObj.put("id", bodyValue.id)
                bObj.put("head", bodyValue.head)
                val head = tableValueGson.head.get(j)
                val value = bodyValue.value
                // A location cell is first parsed into CustomFieldTableValue from the value's
                // string form. If that gives nothing, the value is read as the map Gson built for
                // it, with add required and lat and lng passed on as they are; a missing add
                // throws.
                if ("location" == head.type && value != null && value.toString().isNotEmpty()) {
                    bObj.put("loc", bodyValue.loc)
                    var tableValue: CustomFieldTableValue? = null
                    try {
                        tableValue = Gson().fromJson(value.toString(), CustomFieldTableValue::class.java)
                    } catch (ex: JsonSyntaxException) {

                    }
                    if (tableValue == null) {
                        val map = value as LinkedTreeMap<String, Any>
                        val add = map["add"] ?: throw NullPointerException()
                        tableValue = CustomFieldTableValue(add.toString(), map["lat"], map["lng"])
                    }
                    val valObj = JSONObject()
                    valObj.put("add", tableValue.add)
                    valObj.put("lat", tableValue.lat)
                    valObj.put("lng", tableValue.lng)
                    bObj.put("val", valObj)

                } else if ("status" == head.type && value != null && value.toString().isNotEmpty()) {
                    // A status cell is sent as the floor of its number as an Int, so 2.0 becomes 2
                    // and 3.7 becomes 3; text that is not a number throws NumberFormatException.
                    val d = value.toString().toDouble()
                    bObj.put("val", Math.floor(d).toInt())
                } else {
                    bObj.put("val", value)
                }
                bArray.put(bObj)
            }
            bodyArray.put(bArray)

        }
        // other is always sent as an empty array.
        val otherArray = JSONArray()
        tableObject.put("head", headArray)
        tableObject.put("other", otherArray)
        tableObject.put("body", bodyArray)
        tableObject.put("subHead", subHeadArray)
        customFieldData.put("input", tableObject)
        customFieldData.put("data", tableObject)
        customFieldData.put("fleet_data", tableObject)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llBackEditTask -> Transition.finishActivity(this)
            R.id.btnSaveDetailsEditTask -> {
                // The date checks run before the contact checks, and the request is sent only when
                // both pass.
                if (validateDateTimes() && validateContactFields()) {
                    submitEditTask()
                }
            }
            // Opens the address picker with code 520 only when the fleet's map data has a title.
            // The bundle carries the current address text, any coordinates picked earlier, and an
            // address type taken from the task type.
            R.id.metAddressEditTask, R.id.llAddressEditTask -> {
                val fleetInfo = appManager.fleetInfo
                val data = fleetInfo.mapData
                if (data == null || Utils.isEmptyOrNull(data.title)) {
                    Utils.showMessage(this, getString(R.string.google_map_key_is_empty))
                    return
                }
                val bundle = Bundle()
                if (selectedLatLng != null) {
                    bundle.putDouble("obvalin_latitude", selectedLatLng!!.latitude)
                    bundle.putDouble("obvalin_longitude", selectedLatLng!!.longitude)
                }
                bundle.putString("address", Utils.getMaterialText(findViewById(R.id.metAddressEditTask)))
                // pickup for pickup tasks, delivery for delivery tasks, and address for every
                // other type.
                var addressType: String
                when (currentTask.taskType) {
                    Constants.TaskType.PICK_UP -> addressType = "pickup"
                    Constants.TaskType.DELIVERY -> addressType = "delivery"
                    else -> addressType = "address"
                }
                bundle.putString("address_type", addressType)
                Transition.openForResult(this, GetAddress::class.java, 520, bundle)

            }
            // The start and end fields share one picker flow; isPickup records which side was
            // tapped before the date picker opens.
            R.id.llStartTimeEditTask, R.id.metStartTimeEditTask -> {
                isPickup = true
                showDatePicker()
            }
            R.id.llEndTimeEditTask, R.id.metEndTimeEditTask -> {
                isPickup = false
                showDatePicker()
            }

            R.id.et_templateEditTask -> {
                startActivityForResult(Intent(this, SearchTemplateActivity::class.java).putExtra("templates_array", templates),
                        537)
            }
        }
    }


    /**
     * Checks the phone, then the email, then the address, and stops at the first failure after
     * setting an error on that field and focusing it. Phone and email may be left empty but must
     * be valid when filled in, and the address must not be empty.
     */
    private fun validateContactFields(): Boolean {
        // Everything except digits and dots is stripped before validation; for example, +1 (555)
        // 010-0199 becomes 15550100199.
        val phoneNum = Utils.getMaterialText(findViewById(R.id.metPhoneEditTask)).replace("[^\\d.]".toRegex(), "")
        if (phoneNum.isNotEmpty()) {
            var isValid = false
            try {
                // An exception from the validator leaves isValid false, so the number is rejected.
                isValid = Utils.isValidPhone(phoneNum)
            } catch (e: Exception) {
                Log.e("TAG", "Validating Phone Number: " + e)
            }
            if (!isValid) {
                Utils.setFieldError(findViewById(R.id.metPhoneEditTask), Restring.getTranslatedString(this, R.string.invalid_phone_number))
                findViewById<MaterialEditText>(R.id.metPhoneEditTask).requestFocus()
                return false
            }
        }
        if ((findViewById(R.id.metEmailEditTask) as MaterialEditText).text.toString().isNotEmpty()) {
            if (!Utils.isValidEmail((findViewById(R.id.metEmailEditTask) as MaterialEditText).text.toString())) {
                (findViewById(R.id.metEmailEditTask) as MaterialEditText).error = Restring.getTranslatedString(this, R.string.invalid_email)
                findViewById<MaterialEditText>(R.id.metEmailEditTask).requestFocus()
                return false
            }
        }
        if ((findViewById(R.id.metAddressEditTask) as MaterialEditText).text.toString().isEmpty()) {
            (findViewById(R.id.metAddressEditTask) as MaterialEditText).error = Restring.getTranslatedString(this, R.string.required)
            findViewById<MaterialEditText>(R.id.metAddressEditTask).requestFocus()
            return false
        }
        return true
    }


    /**
     * Parses the startDate and endDate strings but checks them only after a time has been picked;
     * otherwise it returns true. Appointment and workforce tasks need an end in the future and a
     * start strictly before the end. Other types check only the side last picked, per isPickup,
     * against the current time.
     */
    private fun validateDateTimes(): Boolean {
        val startDate = DateUtils.getInstance().getDate(startDate, this)
        val endDate = DateUtils.getInstance().getDate(endDate, this)
        if (currentTask.taskType.value == Constants.TaskType.APPOINTMENT.value || currentTask.taskType.value == Constants.TaskType.MOBILE_WORKFORCE.value) {
            if (timeChanged) {
                if (endDate.time < System.currentTimeMillis() || startDate.compareTo(endDate) >= 0) {
                    // When start is before end, the failure came from an end time already in the
                    // past; the other message covers a start at or after the end. Both messages
                    // are anchored to the start field.
                    if (startDate.compareTo(endDate) < 0) {
                        Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.start_time_shuld_be), findViewById(R.id.metStartTimeEditTask), 2)
                    } else {
                        Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.invalid_end_date), findViewById(R.id.metStartTimeEditTask), 2)
                    }
                    return false
                } else {
                    return true
                }
            }
        } else {
            if (timeChanged) {
                if (isPickup) {
                    if (startDate.time < System.currentTimeMillis()) {
                        Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.pickup_time_should_be), findViewById(R.id.metStartTimeEditTask), 2)
                        return false
                    } else {
                        return true
                    }
                } else {
                    if (endDate.time < System.currentTimeMillis()) {
                        Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.delivery_time_should_be), findViewById(R.id.metEndTimeEditTask), 2)
                        return false
                    } else {
                        return true
                    }
                }
            }
        }
        return true
    }

    /**
     * Opens a date picker whose earliest date is now. It is preset to the stored date of the side
     * chosen by isPickup, and no preset is applied while that side's year is still 0.
     */
    private fun showDatePicker() {
        val newFragment = DatePickerFragment()
        newFragment.setListener(this)
        newFragment.setMinDate(System.currentTimeMillis())
        if (isPickup) {
            // months are zero based, so January is 0
            if (pickupYear > 0 && pickupMonth >= 0 && pickupDay > 0) {
                newFragment.setDay(pickupDay)
                newFragment.setMonth(pickupMonth)
                newFragment.setYear(pickupYear)
            }
        } else {
            if (deliveryYear > 0 && deliveryMonth >= 0 && deliveryDay > 0) {
                newFragment.setDay(deliveryDay)
                newFragment.setMonth(deliveryMonth)
                newFragment.setYear(deliveryYear)
            }
        }
        newFragment.show(supportFragmentManager, className)
    }

    /**
     * Stores the date first, then opens the time picker only if the picker view is still shown.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        storeDate(year, monthOfYear, dayOfMonth)
        if (view!!.isShown) {
            showTimePicker()
        }
    }

    /**
     * Marks timeChanged so validation starts checking, stores the time, then rebuilds the
     * date-time text and the task's date from both stored parts.
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        this.timeChanged = true
        val c = Calendar.getInstance()
        Log.i("Year", "==" + pickupYear + "===" + c.get(Calendar.YEAR))
        Log.i("month", "==" + pickupMonth + "===" + c.get(Calendar.MONTH))
        Log.i("day", "==" + pickupDay + "===" + c.get(Calendar.DAY_OF_MONTH))
        Log.i("hour", "==" + hourOfDay + "===" + c.get(Calendar.HOUR))
        Log.i("minute", "==" + minute + "===" + c.get(Calendar.MINUTE))
        storeTime(hourOfDay, minute)
        updateDateTimeText()
    }

    private fun showTimePicker() {
        val newFragment = TimePickerFragment()
        // The 24-hour clock setting comes from Dependencies.
        newFragment.setIs24HourView(Dependencies.is24HourFormat(this))
        newFragment.setListener(this)

        // a minute of -1 means no time was picked yet
        if (isPickup) {
            if (pickupHour >= 0 && pickupMinute >= 0) {
                newFragment.setHour(pickupHour)
                newFragment.setMinute(pickupMinute)
            }
        } else {
            if (deliveryHour >= 0 && deliveryMinute >= 0) {
                newFragment.setHour(deliveryHour)
                newFragment.setMinute(deliveryMinute)
            }
        }
        newFragment.show(supportFragmentManager, className)
    }

    /**
     * Combines the stored date and time into a Calendar, whose seconds stay those of the moment it
     * was created, and formats it as yyyy-MM-dd HH:mm:ss in English. The pickup side writes
     * startDate and the task's pickupDateTime; the delivery side writes endDate and the task's
     * delivery date time. Each side's field then shows the display form from formatForDisplay.
     */
    private fun updateDateTimeText() {
        val datetime = Calendar.getInstance()
        if (isPickup) {
            // Calendar.set takes the zero-based month the picker supplied, so the month needs no
            // adjustment.
            datetime.set(pickupYear, pickupMonth, pickupDay, pickupHour, pickupMinute)
            startDate = DateUtils.getInstance().formatDate(datetime.time, "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            currentTask.pickupDateTime = this@EditTaskActivity.startDate
            findViewById<MaterialEditText>(R.id.metStartTimeEditTask).setText(DateUtils.getInstance().formatForDisplay(this@EditTaskActivity.startDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getCurrentDateTime(this), locale))
        } else {
            datetime.set(deliveryYear, deliveryMonth, deliveryDay, deliveryHour, deliveryMinute)
            endDate = DateUtils.getInstance().formatDate(datetime.time, "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            currentTask.setDeliveryDateTime(endDate)
            findViewById<MaterialEditText>(R.id.metEndTimeEditTask).setText(DateUtils.getInstance().formatForDisplay(endDate, "yyyy-MM-dd HH:mm:ss", Dependencies.getCurrentDateTime(this), locale))
        }
    }

    /**
     * Writes the picked date into the pickup or delivery parts according to isPickup.
     */
    private fun storeDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        if (isPickup) {
            pickupYear = year
            pickupMonth = monthOfYear
            pickupDay = dayOfMonth
        } else {
            deliveryYear = year
            deliveryMonth = monthOfYear
            deliveryDay = dayOfMonth
        }
    }

    /**
     * Writes the picked time into the pickup or delivery parts according to isPickup; a real
     * minute replaces the -1 marker.
     */
    private fun storeTime(hour: Int, minute: Int) {
        if (isPickup) {
            pickupHour = hour
            pickupMinute = minute
        } else {
            deliveryHour = hour
            deliveryMinute = minute
        }
    }

    /**
     * Clears the container and adds one view per app-visible field, choosing the view class by
     * dataType. A visible field whose dataType has no view gets required set to 0 and adds
     * nothing, and hidden fields are skipped unchanged.
     */
    private fun addCustomFieldViews() {
        (findViewById(R.id.llCustomFieldsEditTask) as LinearLayout).removeAllViews()
        val customFields = currentTask.fields!!.customFields
        for (customField in customFields) {
            Log.e(className, customField.toString())
            var view: View? = null
            if (customField.isAppVisible) {
                when (customField.dataType) {
                    "Number", "Telephone", "URL", "Text", "Email", "Barcode" ->
                        view = CustomFieldTextView(this).bindField(customField)
                    "Conditional-Dropdown", "Conditional-Checkbox" ->
                        view = CustomFieldConditionalView(this).render(customField)
                    "Dropdown" ->
                        view = CustomFieldDropDownView(this).render(customField)
                    "Checklist", "Table" ->
                        view = CustomFieldCheckList(this).bindCustomField(customField)
                    "BarcodeVerification" ->
                        view = CustomFieldVerifyBarcodeView(this).bindField(customField)
                    "Date", "Date-Future", "Datetime-Past", "Datetime-Future", "Date-Today", "Date-Past", "Date-Time" ->
                        view = CustomFieldCalendarView(this).bindField(customField)
                    "Audio" ->
                        view = CustomFieldAudioView(this).bind(customField)
                    "Image" ->
                        view = CustomFieldImageView(this).render(customField)
                    "Checkbox" ->
                        view = CustomFieldCheckBox(this).bindCustomField(customField)
                    "DocumentWithExpiry", "Document" ->
                        view = CustomFieldDocumentView(this).createView(customField)
                    else ->
                        customField.required = "0"
                }
            }


            if (view != null) {
                (findViewById(R.id.llCustomFieldsEditTask) as LinearLayout).addView(view)
            }
        }
    }

    /**
     * Fills the common fields from the task, then sets the button text, title, labels and end-time
     * row by task type. The start field shows the task's delivery date. Pickup tasks hide the end
     * row; delivery tasks hide the start row and show the delivery date label in the end field.
     */
    private fun bindTaskDetails() {
        findViewById<MaterialEditText>(R.id.metDescriptionEditTask).setText(currentTask.description)
        Utils.setSpecialCharFilter(findViewById(R.id.metDescriptionEditTask))
        (findViewById(R.id.metStartTimeEditTask) as MaterialEditText).setText(currentTask.getDeliveryDate(this))
        (findViewById(R.id.metPhoneEditTask) as MaterialEditText).setText(currentTask.phone)
        (findViewById(R.id.metEmailEditTask) as MaterialEditText).setText(currentTask.deliveryNote)
        (findViewById(R.id.metUserNameEditTask) as MaterialEditText).setText(currentTask.customerName)
        (findViewById(R.id.metAddressEditTask) as MaterialEditText).setText(currentTask.addressText)

        if (currentTask.taskType.value == Constants.TaskType.APPOINTMENT.value) {
            (findViewById(R.id.btnSaveDetailsEditTask) as Button).text = Restring.getTranslatedString(this, R.string.save_appointment)
            (findViewById(R.id.llEndTimeEditTask) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.metEndTimeEditTask) as MaterialEditText).setText(currentTask.getDeliveryDateLabel(this))
            (findViewById(R.id.tvTaskIdEditTask) as TextView).text = getString(R.string.edit_appointment)
            (findViewById(R.id.metStartTimeEditTask) as MaterialEditText).setFloatingLabelText(getString(R.string.start_time))
            (findViewById(R.id.metEndTimeEditTask) as MaterialEditText).setFloatingLabelText(getString(R.string.end_time))
        } else if (currentTask.taskType.value == Constants.TaskType.MOBILE_WORKFORCE.value) {
            (findViewById(R.id.btnSaveDetailsEditTask) as Button).text = getString(R.string.save_fos)
            (findViewById(R.id.llEndTimeEditTask) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.metEndTimeEditTask) as MaterialEditText).setText(currentTask.getDeliveryDateLabel(this))
            (findViewById(R.id.tvTaskIdEditTask) as TextView).text = getString(R.string.edit_field_workforce)
            (findViewById(R.id.metStartTimeEditTask) as MaterialEditText).setFloatingLabelText(getString(R.string.start_time))
            (findViewById(R.id.metEndTimeEditTask) as MaterialEditText).setFloatingLabelText(getString(R.string.end_time))
        } else if (currentTask.taskType.value == Constants.TaskType.PICK_UP.value) {
            (findViewById(R.id.btnSaveDetailsEditTask) as Button).text = Restring.getTranslatedString(this, R.string.save_pickup_point)
            (findViewById(R.id.llEndTimeEditTask) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.tvTaskIdEditTask) as TextView).text = getString(R.string.edit_pick_up)
            (findViewById(R.id.metStartTimeEditTask) as MaterialEditText).setFloatingLabelText(getString(R.string.pickup_before))
        } else if (currentTask.taskType.value == Constants.TaskType.DELIVERY.value) {
            (findViewById(R.id.btnSaveDetailsEditTask) as Button).text = Restring.getTranslatedString(this, R.string.save_delivery_point)
            (findViewById(R.id.llEndTimeEditTask) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.llStartTimeEditTask) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.tvTaskIdEditTask) as TextView).text = getString(R.string.edit_delivery)
            (findViewById(R.id.metEndTimeEditTask) as MaterialEditText).setFloatingLabelText(getString(R.string.deliver_before))
            (findViewById(R.id.metEndTimeEditTask) as MaterialEditText).setText(currentTask.getDeliveryDateLabel(this))
        }
    }

    /**
     * Registers this activity as the click handler for the back button, the save button, the
     * address row and field, and both date rows and fields; onClick dispatches on their ids.
     */
    private fun initViews() {
        Utils.setOnClickListeners(this, findViewById(R.id.llBackEditTask), findViewById(R.id.btnSaveDetailsEditTask), findViewById(R.id.metAddressEditTask), findViewById(R.id.llAddressEditTask), findViewById(R.id.llStartTimeEditTask), findViewById(R.id.metStartTimeEditTask), findViewById(R.id.llEndTimeEditTask), findViewById(R.id.metEndTimeEditTask))
    }

    /**
     * Gives custom views the same Task instance whose fields this screen edits and sends.
     */
    override fun getCurrentTask(): Task {
        return currentTask
    }

    override fun requestBarcodeScan(barcodeRequestCode: Int) {
    }

    fun setBarcodeView(view: View) {
    }

    /**
     * Stops the audio view at the current position when its clip finishes; nothing happens if that
     * position holds another kind of view.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        val customFieldAudioView = customFieldAudioView
        if (customFieldAudioView != null) {
            customFieldAudioView.stopPlayer(true)
        }
    }

    /**
     * Records where a nested field lives, so later results and scans reach its view through
     * resolveListenerView.
     */
    override fun onChildItemChanged(parentPosition: Int, childPosition: Int, customFieldPosition: Int) {
        parentCustomFieldPosition = parentPosition
        childCustomFieldPosition = childPosition
        customFieldImagePosition = customFieldPosition
    }

    override fun onItemSelected(position: Int) {
    }

    override fun onChildItemClicked(parentPosition: Int, childPosition: Int, customFieldPosition: Int, position: Int) {

    }

    override fun onChildItemLongClicked(parentPosition: Int, childPosition: Int, customFieldPosition: Int, position: Int) {

    }

    override fun requestImage(image: String, requestCode: Int) {

    }

    /**
     * Stops every top-level audio field that is still playing; audio views inside child items are
     * not visited.
     */
    override fun onViewRefreshed() {
        if (currentTask.fields != null) {
            val customFields = currentTask.fields.customFields
            if (customFields != null && customFields.isNotEmpty()) {
                for (tempField in customFields) {
                    val fieldView = tempField.listenerView
                    if (fieldView is CustomFieldAudioView) {
                        val player = fieldView.player
                        if (player.isPlaying) {
                            fieldView.stopPlayer(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every back path, including the one after a successful save, ends through
     * Transition.finishActivity.
     */
    override fun onBackPressed() {
        Transition.finishActivity(this)
    }

    /**
     * Only moves the current position; it removes nothing itself.
     */
    override fun onItemRemoved(position: Int) {
        customFieldImagePosition = position
    }

    /**
     * Offers scanning or manual entry for a barcode and logs an analytics event for the prompt and
     * for each choice. Manual entry opens the keyboard and starts editing the current text field.
     * Scanning starts the scanner with the beep off, and its result comes back through
     * onActivityResult.
     */
    override fun onErrorMessageShown(message: String) {
            appManager.logAnalyticsEvent("barcode_add")
            OptionsDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.scan)
                .setNegativeButton(R.string.manually)
                .setListener(object : OptionsDialog.Listener {
                    override fun onManualSelected(purpose: Int, backpack: Bundle?) {
                        appManager.logAnalyticsEvent("barcode_add_manual")
                        if (barcodeRequestCode == 525) {
                            Utils.toggleKeyboard(this@EditTaskActivity)
                            customFieldTextView?.startEditing()
                        }
                    }

                    override fun onScanSelected(purpose: Int, backpack: Bundle?) {
                        appManager.logAnalyticsEvent("barcode_add_scan")
                        val intentIntegrator = IntentIntegrator(this@EditTaskActivity)
                        intentIntegrator.setBeepEnabled(false)
                        intentIntegrator.initiateScan()
                    }
                })
                .build()
                .show()
    }

    override fun onItemExpanded(position: Int) {

    }
}
