/*
 * Backs a document-attachment custom field on a task: createView reads the field's stored JSON
 * list of names or paths into items shown by a horizontal adapter, and the add button opens a
 * single-file picker. addDocument checks size and connectivity, appends an uploading item, then
 * either saves the document locally or uploads it to storage before posting the resulting URL
 * through updateCustomFields. deleteImage removes an item and reports the deletion to the server
 * or to local storage. imageItems is the one list shared with the adapter, and saveImageList
 * writes it back into both data fields of customField. createView, or onFieldChanged, must set
 * customField before addDocument or deleteImage run.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.adapter.CustomFieldDocumentAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Constants.ActionEvent;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.Caption;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Registers itself as the field's listener in createView, so the field can reach this view, report
 * a replaced field object and ask for an aggregate upload status.
 */
public class CustomFieldDocumentView implements CustomField.Listener {

    private final String tag = CustomFieldDocumentView.class.getSimpleName();
    private Activity activity;
    private View rootView;
    private CustomViewListener listener;
    private TextView labelView, requiredView;
    private CustomField customField;
    private Task task;
    private RelativeLayout addImagesLayout;
    private LinearLayout imagesLayout;
    private RecyclerView imagesRecycler;
    /**
     * True only when the hosting listener is EditTaskActivity; passed into every task visibility
     * and completeness check.
     */
    private boolean isEditTask = false;
    /**
     * Stays null until createView finds stored items or addDocument adds the first one.
     */
    private CustomFieldDocumentAdapter adapter;
    /**
     * The same instance is handed to the adapter, so notifyDataSetChanged reflects additions and
     * removals made here; createView replaces it with a fresh list.
     */
    private ArrayList<ImageListItem> imageItems;
    /**
     * Filled by findFieldIndex; taskFieldPosition is -1 when this field is not a nested child of
     * another field.
     */
    private int fieldPosition, childPosition, taskFieldPosition;
    /**
     * Passed to the adapter and set when the field is found nested, or before the picker opens for
     * a nested field.
     */
    private boolean hasExistingData = false;


    /**
     * The listener must also be an Activity, because the cast fails otherwise; a null listener
     * returns before any view is inflated.
     */
    public CustomFieldDocumentView(CustomViewListener listener) {
        activity = (Activity) listener;
        if (activity == null) {
            return;
        }

        this.listener = listener;
        if (listener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        task = listener.getCurrentTask();

        // Inflated without a parent, so the root layout's params apply only once the caller
        // attaches rootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_document, null);
        labelView = rootView.findViewById(R.id.tvCustomFieldLabel);
        requiredView = rootView.findViewById(R.id.tvRequired);
        requiredView.setText(Restring.getTranslatedString(activity, R.string.required));
        addImagesLayout = rootView.findViewById(R.id.rlAddImages);
        imagesLayout = rootView.findViewById(R.id.llImages);
        imagesRecycler = rootView.findViewById(R.id.rvImages);
        imagesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Starts empty so getStatus returns NONE if it is called before createView.
        imageItems = new ArrayList<>();
    }

    /**
     * Second step of an online add: sends the storage URL and the "&&" message as caption, with
     * the subtitle (or the label when there is none) and the help text identifying the field.
     */
    private void uploadDocument(final ImageListItem item, final String serverUrl, final String caption) {
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.valueOrFallback(customField.getSubtitle(), customField.getLabel()))
                .add("job_id", task.getJobNumber())
                .add("custom_url", serverUrl)
                .add("is_doc", 1)
                .add("caption", caption)
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .add("child_label", customField.getHelpText())
                .add("item_label", customField.getLabel())
                .build();

        RestClient.getApiInterface(activity).updateCustomFields(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // The server's returned string becomes the item name before saveImageList runs, so
                // the stored JSON holds that name instead of the local path; the caption is kept
                // in uploadedUrl.
                item.setActionEvent(ActionEvent.SUCCESSFULLY_UPLOADED);
                adapter.notifyDataSetChanged();
                customField.setNeedsUpdate(false);
                item.setName(commonResponse.getDataAsString());
                item.setUploadedUrl(caption);
                saveImageList();
                RealmOperations.updateTaskRecord(activity, task);
                requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(APIError error) {
                // A network-type error is treated like offline mode and queued locally; any other
                // error drops the item from the list and re-saves it, so a rejected document is
                // not kept in the field data.
                if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                    saveDocumentLocally(item, serverUrl, caption);

                } else {
                    item.setActionEvent(ActionEvent.FAILED);
                    imageItems.remove(item);
                    saveImageList();
                    Log.logDebug(tag, "Document List Size :: " + imageItems.size());
                    adapter.notifyDataSetChanged();
                    Utils.showMessage(activity, error.getMessage());
                }
                requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
                // A message is forwarded to the listener only when the error body parses into a
                // UniversalPojo marked active.
                UniversalPojo pojo = error.parseData(UniversalPojo.class);
                if (pojo != null && activity != null && pojo.isActive()) {
                    listener.onMessageShown(error.getMessage());
                }
            }
        });
    }

    /**
     * Marks the item uploaded even though it is only stored locally, and inserts a
     * "custom_field_doc_added" record carrying the local path and caption; no server name is set,
     * so the saved JSON keeps the local path.
     */
    private void saveDocumentLocally(ImageListItem item, String serverPath, String caption) {
        item.setActionEvent(ActionEvent.SUCCESSFULLY_UPLOADED);
        adapter.notifyDataSetChanged();
        customField.setNeedsUpdate(false);
        RealmOperations.updateTask(activity, task);
        item.setUploadedUrl(caption);
        RealmOperations.insertCustomFieldWithValue(activity, customField, "custom_field_doc_added", task.getJobNumber(), serverPath, "", caption);
        saveImageList();
        requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for external storage read and write access with request code 9; the returned boolean
     * decides whether onAddImagesClick opens the picker.
     */
    private boolean requestStoragePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return AppManager.getInstance().requestPermissions(activity, permissions, null, 9);
    }

    /**
     * Finds a parent field that has child items and whose label equals this field's subtitle,
     * ignoring case, then the child whose name equals the help text, and returns this field's
     * index in that child's list. fieldPosition and childPosition are set as side effects, and
     * later matches overwrite earlier ones. Example: parent at i=3 labelled "section", child k=1
     * named "row 2", field at index 0 returns 0 with fieldPosition 3 and childPosition 1.
     */
    private int findFieldIndex() {
        int index = -1;
        for (int i = 0; i < task.getFields().getCustomFields().size(); i++) {
            CustomField customFieldItem = task.getFields().getCustomFields().get(i);
            if (!Utils.isNotEmpty(customFieldItem.getChildItems()) || customField.getSubtitle() == null || !customFieldItem.getLabel().equalsIgnoreCase(customField.getSubtitle())) {
                continue;
            }
            fieldPosition = i;
            for (int k = 0; k < customFieldItem.getChildItems().size(); k++) {
                if (!Utils.isEmptyOrNull(customField.getHelpText()) && customFieldItem.getChildItems().get(k).getName().equalsIgnoreCase(customField.getHelpText())) {
                    childPosition = k;
                    index = customFieldItem.getChildItems().get(k).getCustomFields().indexOf(customField);
                }

            }
        }
        return index;
    }

    private void onAddImagesClick(View view) {
        if (requestStoragePermission()) {
            // A top-level field reports its index in the task's list through onItemRemoved; a
            // nested one reports all three positions through onChildItemChanged.
            if (taskFieldPosition == -1) {
                listener.onItemRemoved(task.getFields().getCustomFields().indexOf(customField));

            } else {
                hasExistingData = true;
                listener.onChildItemChanged(fieldPosition, childPosition, taskFieldPosition);
            }

            // Let the user pick a single file of any type
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

            // The picked file comes back to the host activity under request code 546.
            activity.startActivityForResult(intent, 546);
        }
    }

    /**
     * Stores the current document list as JSON on the custom field.
     */
    private void saveImageList() {
        // Each item contributes its server name, falling back to its local path. Example: one item
        // named "a.pdf" and one unnamed with path "/sd/b.pdf" give ["a.pdf","/sd/b.pdf"], written
        // to both fleet data and data.
        ArrayList<String> imageList = new ArrayList<>();
        for (ImageListItem imageListItem : imageItems) {
            imageList.add(Utils.valueOrFallback(imageListItem.getName(), imageListItem.getPath()));
        }

        Gson gson = new Gson();
        String urls = gson.toJson(imageList, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleetData(urls);
        customField.setData(urls);
    }

    @Override
    public void onFieldChanged(CustomField cField) {
        this.customField = cField;
    }

    @Override
    public Object getView() {
        // Hands this wrapper back so the field can reach the view that owns it.
        return CustomFieldDocumentView.this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // NONE when there are no items. Otherwise the loop stops at the first item whose event is
        // processing; if none is, actionEvent ends as the last item's event and
        // SUCCESSFULLY_UPLOADED is returned. Example: [SUCCESS, UPLOADING, SUCCESS] yields
        // UPLOADING.
        if (imageItems == null) {
            return Constants.ActionEvent.NONE;
        }
        if (imageItems.isEmpty()) {
            return Constants.ActionEvent.NONE;
        }
        Constants.ActionEvent actionEvent = null;
        for (ImageListItem item : imageItems) {
            actionEvent = item.getActionEvent();
            if (actionEvent.isProcessing()) {
                break;
            }
        }
        if (actionEvent.isProcessing()) {
            return actionEvent;
        }
        return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    /**
     * Binds the field, restores its saved documents as items and wires the add button; the
     * returned rootView is for the caller to place.
     */
    public View createView(CustomField cField) {
        customField = cField;
        customField.setListener(this);

        String fieldData;
        // Fleet data is preferred unless it is null, empty or the empty array "[]", in which case
        // the plain data string is used.
        if (customField.getFleetDataString() == null || customField.getFleetDataString().isEmpty() || customField.getFleetDataString().equalsIgnoreCase("[]")) {
            fieldData = customField.getDataString();
        } else {
            fieldData = customField.getFleetDataString();
        }

        requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
        labelView.setText(customField.getDisplayLabel(activity));

        // Must run after customField is set, since it matches on this field's subtitle and help
        // text.
        taskFieldPosition = findFieldIndex();
        if (taskFieldPosition != -1) {
            hasExistingData = true;
        }
        ArrayList<String> imagesList;
        // Gson returns null for a null or empty string, which the null check below handles; a
        // string that is not a JSON string array becomes a single entry holding the whole text.
        try {
            Gson gson = new Gson();
            imagesList = gson.fromJson(fieldData, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            imagesList = new ArrayList<>();
            imagesList.add(fieldData);
        }
        Log.logDebug(tag, "fleet_data: " + fieldData);

        imageItems = new ArrayList<>();
        if (imagesList != null) {
            for (String imageUrl : imagesList) {
                ImageListItem imageItem = new ImageListItem(imageUrl);
                // Restored entries start as LOADING rather than uploaded.
                imageItem.setActionEvent(ActionEvent.LOADING);
                // A caption belongs to an entry when its label equals the stored string exactly;
                // its text goes into uploadedUrl, which this class uses to hold captions.
                if (customField.getCaptions() != null) {
                    for (Caption caption : customField.getCaptions()) {
                        if (caption.getLabel().equals(imageUrl)) {
                            imageItem.setUploadedUrl(caption.getText());
                            break;
                        }
                    }
                }
                imageItems.add(imageItem);
            }
        }


        View.OnClickListener addImagesClick = view -> onAddImagesClick(view);
        // The add button shows only when the task reports this field as visible in the current
        // mode.
        addImagesLayout.setVisibility(task.isFieldVisible(customField, isEditTask) ? View.VISIBLE : View.GONE);
        Utils.setOnClickListeners(addImagesClick, addImagesLayout);

        // With no stored items, the adapter is not created here; addDocument creates it on the
        // first addition.
        if (imageItems.size() > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            adapter = new CustomFieldDocumentAdapter(listener, imageItems, customField, hasExistingData);
            imagesRecycler.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Rejects files of 6000 KB or more with a message, and returns silently when there is no
     * connection. The new item is saved into the field data before any upload, so its local path
     * is stored even while uploading.
     */
    public void addDocument(String filePath, final String caption) {
        File file = new File(filePath);
        if (!isFileSizeOk(file)) {
            Utils.showMessage(activity, activity.getString(R.string.file_size_is_too_large));
            return;
        }
        if (!AppManager.getInstance().checkInternetConnection(activity)) {
            return;
        }
        final ImageListItem item = new ImageListItem(filePath);
        item.setActionEvent(ActionEvent.UPLOADING);
        item.setUploadedUrl(caption);
        imageItems.add(item);
        imagesLayout.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CustomFieldDocumentAdapter(listener, imageItems, customField, hasExistingData);
            imagesRecycler.setAdapter(adapter);
        }

        saveImageList();

        final String path = item.getPath();
        File documentFile = new File(path);
        // If nothing exists at the path, an empty file is created there; an IOException is only
        // printed.
        if (!documentFile.exists()) {
            try {
                documentFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String documentName = documentFile.getName();
        String mimeType = Utils.getMimeType(path);
        // Joins the path, file name and MIME type with "&&", for example
        // "/sdcard/x.pdf&&x.pdf&&application/pdf"; after a successful or local save this replaces
        // the caption argument in uploadedUrl.
        final String message = item.getPath() + "&&"
                + documentName + "&&"
                + mimeType;
        // In offline mode the network is skipped and the document is queued locally right away.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            // save data locally
            saveDocumentLocally(item, path, message);
        } else {
            // Uploads into the "task_docs" folder, and only its returned URL is passed on to
            // uploadDocument.
            AppManager.getInstance().uploadFile(activity, path, "task_docs", new AWSUploadListener() {
                @Override
                public void onSuccess(String url) {
                    uploadDocument(item, url, message);
                }

                @Override
                public void onError(String error) {
                    // Offline mode is checked again at failure time; otherwise the item stays in
                    // the list marked FAILED, unlike a server rejection in uploadDocument, which
                    // removes it.
                    if (AppManager.getInstance().isOfflineMode(activity)) {
                        //save data locally
                        saveDocumentLocally(item, path, message);

                    } else {
                        adapter.notifyDataSetChanged();
                        item.setActionEvent(ActionEvent.FAILED);
                        saveImageList();
                        Utils.showMessage(activity, error);
                    }
                }
            });
        }
    }

    /**
     * The limit is strict: exactly 6000 KB is rejected.
     */
    private boolean isFileSizeOk(File file) {
        long sizeOfFileInKb = Utils.getFileSizeKb(file);
        return sizeOfFileInKb < 6000L;
    }

    /**
     * position must be a valid index into imageItems. The item is removed from the list before the
     * server answers, and its server name, or else local path, identifies it in the delete
     * request. Without a connection nothing changes.
     */
    public void deleteImage(int position) {
        if (!AppManager.getInstance().checkInternetConnection(activity)) {
            return;
        }
        String url = Utils.valueOrFallback(imageItems.get(position).getName(), imageItems.get(position).getPath());
        Log.logDebug(tag, "server url :: " + url);
        imageItems.remove(position);

        adapter.notifyDataSetChanged();

        // An empty list hides the image area and rechecks whether the field is now incomplete.
        if (imageItems.size() <= 0) {
            imagesLayout.setVisibility(View.GONE);
            requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
        }

        if (AppManager.getInstance().isOfflineMode(activity)) {
            if (imageItems.size() > 0) {
                saveImageList();
            } else {
                // With no items left, both data fields are cleared to empty strings rather than
                // "[]".
                customField.setData("");
                customField.setFleetData("");
            }
            RealmOperations.updateTask(activity, task);
            RealmOperations.saveOrDeleteCustomFieldWithValue(activity, url, customField, "delete", Utils.nullToEmpty(task.getJobNumber()), url);
            requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);

        } else {
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", Utils.valueOrFallback(customField.getSubtitle(), customField.getLabel()))
                    .add("data", url)
                    .add("job_id", task.getJobNumber())
                    .add("status", "delete")
                    .add("lat", LocationUtils.getLatitude(activity))
                    .add("lng", LocationUtils.getLongitude(activity))
                    .add("child_label", customField.getHelpText())
                    .add("item_label", customField.getLabel())
                    .build();

            RestClient.getApiInterface(activity).updateCustomFields(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void onSuccess(CommonResponse commonResponse) {
                    // On success, or on a network-type error, the remaining list is persisted and
                    // a "delete" record is written; on any other error the item stays removed from
                    // the list while the field data keeps its earlier value.
                    if (imageItems.size() > 0) {
                        saveImageList();
                    } else {
                        customField.setFleetData("");
                        customField.setData("");
                    }
                    RealmOperations.saveOrDeleteCustomFieldWithValue(activity, url, customField, "delete", Utils.nullToEmpty(task.getJobNumber()), url);
                    RealmOperations.updateTaskRecord(activity, task);
                    requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(APIError error) {
                    if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                        if (imageItems.size() > 0) {
                            saveImageList();
                        } else {
                            customField.setFleetData("");
                            customField.setData("");
                        }
                        RealmOperations.saveOrDeleteCustomFieldWithValue(activity, url, customField, "delete", Utils.nullToEmpty(task.getJobNumber()), url);
                        RealmOperations.updateTask(activity, task);
                    }
                    UniversalPojo pojo = error.parseData(UniversalPojo.class);
                    if (pojo != null && activity != null && pojo.isActive()) {
                        listener.onMessageShown(error.getMessage());
                    }
                    requiredView.setVisibility(task.isFieldIncomplete(customField, isEditTask) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
