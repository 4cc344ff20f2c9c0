/*
 * Renders one custom form field that collects up to six uploaded documents and, for the
 * "DocumentWithExpiry" data type, an expiry date. bindField fills the images list from the field's
 * stored JSON list of URLs. A tap on the add area opens the system file picker, and the host
 * activity is then expected to pass the chosen path to uploadDocument. Each upload, removal or
 * date pick writes back into the same CustomField: the URL list goes to both fleet data and data,
 * and the date goes to the expiry date. The images list, adapter and customField are shared by all
 * of these paths, and getStatus reports on them to the caller.
 */
package obvalin.customview;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateDocumentAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.UniversalPojo;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Acts as the field's listener and as the date picker's callback, so the date picker reports its
 * result straight into this object.
 */
public class SignupTemplateDocumentView implements CustomField.Listener, DatePickerDialog.OnDateSetListener {

    private final String TAG = SignupTemplateDocumentView.class.getSimpleName();
    /**
     * Last picked expiry date, using zero-based months as Calendar does; year and day stay 0 until
     * a date is chosen, which tells showDatePicker there is nothing to restore.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private View rootView;
    private VerificationActivity activity;
    private TextView labelView;
    private RelativeLayout addImagesLayout;
    private LinearLayout imagesLayout;
    private RecyclerView imagesRecycler;
    private ArrayList<ImageListItem> images;
    private LinearLayout expiryLayout;
    private MaterialEditText expiryDateField;
    private SignupTemplateDocumentAdapter adapter;
    private ImageUtils imageUtils;
    private CustomField customField;
    private View separatorView;
    private Locale locale;
    /**
     * Counts failed upload attempts for the current pick; it is shared by every retry and reset
     * only when the add area is tapped.
     */
    private int retryCount;

    public SignupTemplateDocumentView(Context context) {
        // With a null context the constructor returns at once, leaving every view and the images
        // list unset.
        activity = (VerificationActivity) context;
        if (activity == null)
            return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; bindField returns this root so the caller can attach it.
        rootView = inflater.inflate(R.layout.layout_signup_template_document, null);

        labelView = rootView.findViewById(R.id.tvCustomFieldLabel);
        addImagesLayout = rootView.findViewById(R.id.rlAddImages);
        imagesLayout = rootView.findViewById(R.id.llImages);
        imagesRecycler = rootView.findViewById(R.id.rvImages);
        expiryLayout = rootView.findViewById(R.id.llExpiryDate);
        expiryDateField = rootView.findViewById(R.id.etExpiryDate);
        separatorView = rootView.findViewById(R.id.vDocumentSeparator);
        locale = Dependencies.getLocale(activity);

        imagesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));

        images = new ArrayList<>();
        imageUtils = new ImageUtils(activity);

        // One listener serves three views: the add area starts a file pick, and the expiry row or
        // its text field opens the date picker.
        Utils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.rlAddImages) {
                    Utils.hideSoftKeyboard(activity, labelView);
                    // The picker opens only when checkPermissions reports both storage
                    // permissions; otherwise this tap does nothing more here.
                    if (hasStoragePermission()) {
                        retryCount = 0;
                        // Stores this field's index in the activity before the picker starts, so
                        // the position is already set when the result for request 546 arrives.
                        activity.setFieldPosition(activity.getCustomFields().indexOf(customField));
                        // Asks for any MIME type and a single item, under request code 546.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        activity.startActivityForResult(intent, 546);
                    }
                } else if (id == R.id.etExpiryDate || id == R.id.llExpiryDate) {
                    showDatePicker();
                }
            }
        }, addImagesLayout, expiryLayout, expiryDateField);
    }

    private boolean hasStoragePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return AppManager.getInstance().checkPermissions(activity, permissions, null, 9);
    }

    /**
     * Shows the expiry row only for the "DocumentWithExpiry" type with at least one document, and
     * hides the separator while the row is shown. A read-only field with an empty date hides the
     * row as well. For example, a read-only field with one document and no stored date shows
     * neither the row nor the separator.
     */
    private void updateExpiryVisibility() {
        if (customField.getDataType().equalsIgnoreCase("DocumentWithExpiry") && Utils.isNotEmpty(images)) {
            if (!Utils.isEmpty(customField.getExpiryDate()))
                expiryDateField.setText(customField.getExpiryDate());
            expiryLayout.setVisibility((Utils.isEditTextEmpty(expiryDateField) && customField.isReadOnly()) ? View.GONE : View.VISIBLE);
            separatorView.setVisibility(View.GONE);
        } else {
            expiryLayout.setVisibility(View.GONE);
            separatorView.setVisibility(View.VISIBLE);
        }
    }

    // At most six documents can be attached
    private void updateAddButtonVisibility() {
        addImagesLayout.setVisibility(images.size() >= 6 ? View.GONE : View.VISIBLE);
    }

    private void showDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(this);
        // Passes the current time as the minimum date.
        datePickerFragment.setMinDate(System.currentTimeMillis());
        // Restores the previous choice only after a date has been picked; month 0 counts as valid
        // because months are zero-based.
        if (year > 0 && month >= 0 && day > 0) {
            datePickerFragment.setDay(day);
            datePickerFragment.setMonth(month);
            datePickerFragment.setYear(year);
        }
        datePickerFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        onExpiryDateSelected(year, month, dayOfMonth);
    }

    /**
     * Saves the choice, logs it next to today's values, and formats it as yyyy/MM/dd for both the
     * text field and the CustomField. For example, month index 0 is written as 01.
     */
    private void onExpiryDateSelected(int year, int month, int dayOfMonth) {

        this.year = year;
        this.month = month;
        this.day = dayOfMonth;
        Calendar cal = Calendar.getInstance();
        Log.logInfo("Year", "==" + this.year + "===" + cal.get(Calendar.YEAR));
        Log.logInfo("month", "==" + this.month + "===" + cal.get(Calendar.MONTH));
        Log.logInfo("day", "==" + this.day + "===" + cal.get(Calendar.DAY_OF_MONTH));

        // Calendar.set changes only year, month and day and keeps the current time of day, which
        // the date-only pattern drops.
        cal.set(this.year, this.month, this.day);
        String date = DateUtils.getInstance().format(cal.getTime(), "yyyy/MM/dd");
        expiryDateField.setText(date);
        customField.setExpiryDate(date);
    }

    /**
     * Serializes every item's URL into a JSON array, keeping the list order, and stores the same
     * string as fleet data and data. An item still uploading contributes whatever getUrl returns
     * at that moment. The expiry row is refreshed afterwards because it depends on whether the
     * list is empty.
     */
    private void updateFieldData() {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageListItem item : images)
            paths.add(item.getUrl());

        Gson gson = new Gson();
        String imagePaths = gson.toJson(paths, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleetData(imagePaths);
        customField.setData(imagePaths);
        updateExpiryVisibility();
    }

    /**
     * index must be a valid position in images, and adapter must already exist. Removing the last
     * document clears the stored data and the expiry date, so an empty field keeps no date.
     */
    public void removeDocument(int index) {
        images.remove(index);
        adapter.notifyDataSetChanged();
        updateAddButtonVisibility();
        if (images.size() <= 0) {
            imagesLayout.setVisibility(View.GONE);
            customField.setFleetData("");
            customField.setData("");
            expiryDateField.setText("");
            customField.setExpiryDate("");
            updateExpiryVisibility();
        } else {
            updateFieldData();
        }

    }

    /**
     * Uses fleet data unless it is null, empty or "[]", and otherwise falls back to data. The
     * string is parsed as a JSON string array. For example, ["a","b"] gives two items. A non-array
     * string makes Gson throw, so it becomes a single entry. A null or empty string makes Gson
     * return null, so no items are created.
     */
    public View bindField(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);

        String imgUrls = "";

        if (this.customField.getFleetData() != null && !this.customField.getFleetData().isEmpty() && !this.customField.getFleetData().equalsIgnoreCase("[]"))
            imgUrls = this.customField.getFleetData();
        else
            imgUrls = this.customField.getData();

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(customField.getDisplayLabel(activity));
        // A required field gets a red asterisk appended to its label.
        if (this.customField.isRequired()) {
            int start = str.length();
            str.append("*");
            int end = str.length();
            str.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        labelView.setText(str);

        ArrayList<String> documents = null;
        try {
            Gson gson = new Gson();
            documents = gson.fromJson(imgUrls, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            documents = new ArrayList<>();
            documents.add(imgUrls);
        }

        Log.logDebug(TAG, "fleet_data: " + imgUrls);
        images = new ArrayList<>();
        if (documents != null) {
            for (String temp : documents) {
                ImageListItem item = new ImageListItem(temp);
                item.setUrl(temp);
                // Restored entries start in the LOADING status with their URL as both path and
                // URL.
                item.setStatus(Constants.ActionEvent.LOADING);
                images.add(item);
            }
        }
        // The adapter is created here only when entries exist; otherwise it stays as before, and
        // uploadDocument creates it on the first upload.
        if (images.size() > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            adapter = new SignupTemplateDocumentAdapter(activity, images, this.customField);
            imagesRecycler.setAdapter(adapter);
        }

        updateAddButtonVisibility();

        // This runs after updateAddButtonVisibility so that read-only fields keep the add area
        // hidden and the expiry controls disabled.
        if (customField.isReadOnly()) {
            addImagesLayout.setVisibility(View.GONE);
            separatorView.setVisibility(View.VISIBLE);
            expiryDateField.setEnabled(false);
            expiryLayout.setEnabled(false);
        } else {
            expiryDateField.setEnabled(true);
            expiryLayout.setEnabled(true);
        }
        updateExpiryVisibility();
        return rootView;
    }

    @Override
    public void onFieldChanged(CustomField customField) {
        // Replaces the bound field with the one reported as changed, so later writes go to the new
        // object.
        this.customField = customField;
    }

    @Override
    public Object getView() {
        // Returns this controller object, not the Android view from bindField.
        return this;
    }

    /**
     * Adds an UPLOADING item and stores the list before the request completes. It then posts the
     * file as "ref_doc" together with the access token.
     */
    public void uploadDocument(String path) {
        ImageListItem item = new ImageListItem(path);
        item.setStatus(Constants.ActionEvent.UPLOADING);
        images.add(item);
        imagesLayout.setVisibility(View.VISIBLE);
        String imagePath = item.getPath();
        File file = new File(imagePath);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateAddButtonVisibility();
        } else {
            adapter = new SignupTemplateDocumentAdapter(activity, images, customField);
            imagesRecycler.setAdapter(adapter);
        }
        updateFieldData();
        MultipartParams params = new MultipartParams.Builder().addFile("ref_doc", file)
                .add("access_token", Dependencies.getAccessToken(activity)).build();
        RestClient.getApiInterface(activity).getDocumentUrl(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void onError(APIError error) {

                // Retry the upload a few times before dropping the document
                if (retryCount > 3) {
                    images.remove(item);
                    adapter.notifyDataSetChanged();
                    if (images.size() > 0) {
                        imagesLayout.setVisibility(View.VISIBLE);
                    } else {
                        imagesLayout.setVisibility(View.GONE);
                    }
                    updateAddButtonVisibility();
                    updateFieldData();
                    Utils.showToast(activity, error.getMessage());
                } else {
                    retryCount++;
                    images.remove(item);
                    // Each retry removes the failed item and adds a new one with the same path, so
                    // the document moves to the end of the list.
                    uploadDocument(path);
                }


            }

            @Override
            public void onSuccess(CommonResponse response) {
                // On success the item's URL becomes the server's document URL, so the stored JSON
                // now holds that URL instead of the local path.
                UniversalPojo pojo = (UniversalPojo) response.toResponseModel(UniversalPojo.class);
                item.setStatus(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                adapter.notifyDataSetChanged();
                updateAddButtonVisibility();
                customField.setError(false);
                item.setUrl(pojo.getDocumentUrl());
                updateFieldData();
            }
        });

    }

    /**
     * Returns NONE for no documents. Otherwise it returns the first item's status that is still
     * processing, or SUCCESSFULLY_UPLOADED when no item is processing.
     */
    @Override
    public Constants.ActionEvent getStatus() {
        if (images == null)
            return Constants.ActionEvent.NONE;
        if (images.isEmpty())
            return Constants.ActionEvent.NONE;
        Constants.ActionEvent actionEvent = null;
        for (ImageListItem item : images) {
            actionEvent = item.getStatus();
            if (actionEvent.isProcessing())
                break;
        }
        if (actionEvent == null || !actionEvent.isProcessing())
            actionEvent = Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
        return actionEvent;
    }
}
