/*
 * Shows a list of expected barcodes stored as JSON in a custom field and lets the user verify them
 * by scanning. bindField parses the list, from the fleet data first and otherwise the data, into
 * an adapter-backed RecyclerView. Tapping the scan icon notifies the host and starts the ZXing
 * scanner with request code 554. The scanned text must then be passed to onBarcodeScanned, which
 * marks the first matching unverified entry and posts the whole list. When the upload succeeds,
 * the JSON becomes the new fleet data and the task is saved to Realm. When it fails, the list is
 * parsed again from the stored JSON, which drops the verification made in memory.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import obvalin.activities.CustomScannerActivity;
import obvalin.activities.EditTaskActivity;
import obvalin.adapter.VerifyBarcodeAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.verifybarcode.Datum;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldVerifyBarcodeView implements CustomField.Listener {
    private final String logTag = getClass().getSimpleName();
    private Activity activity;
    private CustomViewListener listener;

    private View rootView;
    private RecyclerView recyclerView;
    private ImageView scanIcon;
    private TextView labelView;
    private TextView requiredView;
    private CustomField customField;
    private boolean isEditTaskMode;
    /**
     * Working copy of the barcode list. The adapter holds it, onBarcodeScanned changes it in
     * place, and setupBarcodeList replaces it on every parse.
     */
    private ArrayList<Datum> barcodes = new ArrayList<>();
    private VerifyBarcodeAdapter
        adapter;
    private Task task;
    private Constants.ActionEvent status;
    /**
     * Set by findItemIndex to the parent's position in the task's list and the child item's
     * position, for onChildItemChanged.
     */
    private int fieldIndex, childIndex;

    /**
     * As with the text field, the listener must also be an Activity. A null listener leaves the
     * views uninflated.
     */
    public CustomFieldVerifyBarcodeView(CustomViewListener listener) {
        activity = (Activity) listener;
        if (activity == null) {
            return;
        }
        task = listener.getCurrentTask();
        this.listener = listener;
        isEditTaskMode = listener instanceof EditTaskActivity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_verify_barcode, null);
        recyclerView = rootView.findViewById(R.id.rvVerifyBarcode);
        scanIcon = rootView.findViewById(R.id.scanBarCodeIV);
        labelView = rootView.findViewById(R.id.tvCustomFieldLabel);
        requiredView = (TextView) rootView.findViewById(R.id.tvRequired);
        requiredView.setText(Restring.getTranslatedString(activity, R.string.required));

    }

    /**
     * Same lookup as the text field: parent label equals this field's subtitle, child name equals
     * its help text (case-insensitive), and the last match wins. It returns this field's index
     * inside the child, or -1 when it is not nested.
     */
    private int findItemIndex() {
        int grandIndex = -1;
        for (int i = 0; i < task.getFields().getCustomFields().size(); i++) {
            CustomField item = task.getFields().getCustomFields().get(i);
            if (Utils.isNotEmpty(item.getChildItems())) {

                if (customField.getSubtitle() != null && item.getLabel().equalsIgnoreCase(customField.getSubtitle())) {
                    fieldIndex = i;
                    for (int j = 0; j < item.getChildItems().size(); j++) {
                        if (!Utils.isEmptyOrNull(customField.getHelpText())
                            && item.getChildItems().get(j).getName().equalsIgnoreCase(customField.getHelpText())) {
                            childIndex = j;
                            grandIndex = item.getChildItems().get(j).getCustomFields().indexOf(customField);

                        }
                    }
                }
            }
        }
        return grandIndex;
    }

    private void onScanClick(View view) {
        // prevent double clicks on views
        if (!Utils.isClickAllowed()) {
            return;
        }
        // The host is told request code 554, which is the same code set on the scanner below, so
        // the scan result can be routed back to this field.
        listener.requestBarcodeScan(554);
        // A top-level field (-1) is reported by its position in the task's list. A nested field is
        // reported with its parent, child and inner indices.
        int index = findItemIndex();
        if (index == -1) {
            index = task.getFields().getCustomFields().indexOf(customField);
            listener.onItemRemoved(index);
        } else {
            listener.onChildItemChanged(fieldIndex, childIndex, index);
        }

        IntentIntegrator integrator = new IntentIntegrator(activity);
        // Beeping is off and the capture screen is the app's custom scanner activity.
        integrator.setRequestCode(554);
        integrator.setBeepEnabled(false);
        integrator.setCaptureActivity(CustomScannerActivity.class);
        integrator.initiateScan();
    }

    /**
     * Can be called more than once: on bind and again after a failed upload. Each call re-parses
     * and builds a new adapter.
     */
    private void setupBarcodeList() {
        recyclerView.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        Type type = new TypeToken<List<Datum>>() {

        }.getType();
        /* parse the barcode list from the fleet data, else from the data */
        if (!Utils.isEmptyOrNull(customField.getFleetDataString())) {
            // The fleet data wins whenever it is non-empty, even if it is not JSON; in that case
            // the list is not parsed at all and keeps its earlier contents.
            if (Utils.isJson(customField.getFleetDataString())) {
                try {
                    barcodes = gson.fromJson(customField.getFleetDataString(), type);
                } catch (Exception e) {
                    // malformed data leaves the list unchanged
                }
            }
        } else if (!Utils.isEmptyOrNull(customField.getDataString())) {
            if (Utils.isJson(customField.getDataString())) {
                try {
                    barcodes = gson.fromJson(customField.getDataString(), type);
                } catch (Exception e) {
                    // malformed data leaves the list unchanged
                }
            }
        }

        // Scanning is enabled only when the field is visible for this task and mode.
        scanIcon.setOnClickListener(this::onScanClick);
        scanIcon.setEnabled(task.isFieldVisible(customField, isEditTaskMode));
        // The icon depends only on whether the data string is JSON. If it is, the icon shows a
        // camera for visible fields and a lock otherwise; if it is not, the icon is hidden, even
        // when the list came from the fleet data.
        if (Utils.isJson(customField.getDataString())) {
            scanIcon.setImageResource(task.isFieldVisible(customField, isEditTaskMode)
                                      ? R.drawable.ic_barcode_camera
                                      : R.drawable.ic_icon_lock_field);
        } else {
            scanIcon.setVisibility(View.GONE);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Gson can return null, for example when the JSON text is "null", so an empty list is used
        // instead to give the adapter a non-null list.
        if (barcodes == null) {
            barcodes = new ArrayList<>();
        }
        adapter = new VerifyBarcodeAdapter(activity, barcodes);
        recyclerView.setAdapter(adapter);
    }

    private void sendBarcodes() {
        // The whole list, with its verified flags, is serialized and sent as the field's data,
        // using the same labels as the text field.
        String updatedValue = new Gson().toJson(barcodes);
        MultipartParams params =
            new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.valueOrFallback(customField.getSubtitle(), customField.getLabel()))
                .add("data", updatedValue)
                .add("job_id", task.getJobNumber())
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .add("child_label", customField.getHelpText())
                .add("item_label", customField.getLabel())
                .build();

        Call<CommonResponse> call = RestClient.getApiInterface(activity).updateCustomFields(params.getParams());
        call.enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {

            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The adapter is refreshed here on success. On error, the list is parsed again
                // from the stored JSON, which still holds the previous state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Only a successful upload makes the new JSON the stored fleet data and persists
                // the task, so a later re-parse reflects the verification.
                customField.setFleetData(updatedValue);
                RealmOperations.updateTaskRecord(activity, task);
                requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTaskMode)
                                           ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(APIError error) {
                Log.logDebug("--->>>", error != null ? error.getMessage() : "");
                // Restore the list from the stored JSON so the scan can be retried.
                setupBarcodeList();
                // The required marker is recomputed after the restore, so it matches the stored
                // state and not the failed attempt.
                requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTaskMode)
                                           ? View.VISIBLE : View.GONE);
            }

        });

    }

    @Override
    public void onFieldChanged(CustomField field) {
        // Replaces the field object without re-parsing the list or rebinding views.
        this.customField = field;
    }

    public View bindField(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        labelView.setText(this.customField.getDisplayLabel(activity));
        // Same fallback order as the text field: fleet data, then data, then updated value. Here
        // it is used only to choose the status.
        String currentValue =
            Utils.valueOrFallback(
                Utils.valueOrFallback(this.customField.getFleetDataString(), this.customField.getDataString()),
                this.customField.getUpdatedValue());

        setupBarcodeList();

        // A locked field always counts as SUCCESSFUL. An editable field is NONE when it has no
        // stored value, otherwise SUCCESSFUL.
        if (!task.isFieldVisible(this.customField, this.isEditTaskMode)) {
            status = Constants.ActionEvent.SUCCESSFUL;
        } else {
            status = currentValue.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFUL;
        }

        requiredView.setVisibility(task.isFieldIncomplete(this.customField, isEditTaskMode)
                                   ? View.VISIBLE : View.GONE);
        return rootView;
    }

    /*
     * Marks the scanned barcode as verified and sends the updated list
     * @param  data      scanned barcode
     * */
    public void onBarcodeScanned(String data) {
        boolean found = false;
        boolean isAlreadyVerified = false;
        // With no barcodes loaded, a scan is ignored and no message is shown.
        if (Utils.isEmptyList(barcodes)) {
            return;
        }
        // Matching ignores case. A verified entry does not stop the search, so a later unverified
        // duplicate is still marked. For example, with [ABC verified, abc unverified], scanning
        // "ABC" marks the second entry and uploads the list. The loop stops at the first entry it
        // marks.
        for (int i = 0; i < barcodes.size(); i++) {
            if (barcodes.get(i).getBarcode().equalsIgnoreCase(data)) {
                if (barcodes.get(i).getVerified() == 1) {
                    isAlreadyVerified = true;
                } else {
                    barcodes.get(i).setScannedValue(data);
                    barcodes.get(i).setVerified(1);
                    found = true;
                    break;
                }
            }
        }
        // The list is uploaded only when some entry changed. Otherwise a snackbar says whether the
        // code matched only entries that were already verified or matched nothing.
        if (found) {
            sendBarcodes();
        } else {
            if (isAlreadyVerified) {
                Utils.showSnackbar(activity, activity.getString(R.string.already_verified),
                    0);
            } else {
                Utils.showSnackbar(activity, activity.getString(R.string.could_not_read_barcode),
                    0);
            }
        }
    }

    /**
     * Reports the status chosen in bindField; the scan and upload paths do not change it.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        return status;
    }

    /**
     * Returns this controller object, not the inflated view, which bindField returns.
     */
    @Override
    public Object getView() {
        return this;
    }
}
