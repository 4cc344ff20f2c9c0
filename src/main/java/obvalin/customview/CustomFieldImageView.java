/*
 * Handles a custom field that holds a list of images: it shows them, adds new photos, deletes
 * photos, and keeps the field's data as a JSON array of image paths. render turns the stored data
 * into ImageListItems with captions and shows them in a horizontal RecyclerView through
 * CustomFieldImageAdapter, which shares the imageItems list. openImageEditor tells the host which
 * field is being edited and starts image selection; the host then calls onImageCaptured. That
 * method either hands the image to an editor or stamps the time on it and calls uploadImage.
 * uploadImage sends the file to AWS and then posts its URL to the server, or stores the image
 * locally when offline. After every change, saveImageList writes imageItems back into the field.
 * getStatus reports whether any image is still being processed.
 */
package obvalin.customview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.adapter.CustomFieldImageAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants.ActionEvent;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.Caption;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldImageView implements CustomField.Listener {
    private final String logTag = CustomFieldImageView.class.getSimpleName();
    private Activity activity;
    private CustomViewListener listener;
    private View rootView;
    private TextView labelView;
    private TextView requiredView;
    private RelativeLayout addImagesLayout;
    private LinearLayout addImageContainer;
    private LinearLayout imagesLayout;
    private RecyclerView recyclerView;

    private CustomFieldImageAdapter imageAdapter;
    private CustomField customField;
    /**
     * The same list object is passed to the adapter, so changes made here become visible once
     * notifyDataSetChanged is called.
     */
    private ArrayList<ImageListItem> imageItems;
    /**
     * onImageCaptured reads the chosen path from the same instance that openImageEditor used to
     * start image selection.
     */
    public ImageUtils imageUtils;

    private boolean isEditTask = false;

    /**
     * fieldIndex is the field's position inside a parent's child item, or -1 for a top-level
     * field. parentIndex and childIndex are only set when a matching parent or child is found.
     */
    private int fieldIndex, parentIndex, childIndex;
    private boolean isIndexed = false;

    private Task task;

    public CustomFieldImageView(CustomViewListener listener) {
        // The listener must also be the hosting Activity; when the cast gives null, no views are
        // set up.
        activity = (Activity) listener;
        if (activity == null)
            return;

        this.listener = listener;
        this.task = listener.getCurrentTask();

        if (listener instanceof EditTaskActivity)
            isEditTask = true;

        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_image, null);
        labelView = rootView.findViewById(R.id.tvCustomFieldLabel);
        requiredView = rootView.findViewById(R.id.tvRequired);
        requiredView.setText(Restring.getString(activity, R.string.required));

        addImagesLayout = rootView.findViewById(R.id.rlAddImages);
        addImageContainer = rootView.findViewById(R.id.addImageLL);

        imagesLayout = rootView.findViewById(R.id.llImages);
        recyclerView = rootView.findViewById(R.id.rvImages);
        // Images scroll sideways in one row.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        imageItems = new ArrayList<>();
        imageUtils = new ImageUtils(activity);
    }

    public void onImageCaptured() {
        String imagePath = imageUtils.getImagePath();
        Log.d(logTag, "Image Path: " + imagePath);
        // A missing path means the chosen source could not be read, so nothing is added.
        if (imagePath == null) {
            Utils.showSnackbarOn(activity, Restring.getString(activity, R.string.could_not_read_from_source_text), addImagesLayout, 0);
            return;
        }
        // With image editing enabled, the path goes to the host with its request code and nothing
        // is uploaded from here.
        if (task.isImageEditEnabled()) {
            listener.requestImage(imagePath, 541);
        } else {
            Bitmap bitmap = imageUtils.decodeFile(new File(imagePath));
            try {
                // Stamp the current time onto the image
                bitmap = imageUtils.addTextToBitmap(
                        bitmap,
                        DateUtils.getInstance().getCurrentTimestamp(),
                        new Point(10, bitmap.getHeight()),
                        ContextCompat.getColor(activity, R.color.white),
                        Color.parseColor("#60000000"),
                        255,
                        35
                        , false);
                imagePath = imageUtils.saveBitmap(bitmap);
                uploadImage(imagePath, "");
            } catch (Exception e) {
                e.printStackTrace();
                uploadImage(imagePath, "");
            }
        }
    }

    public void deleteImage(int position) {
        if (!AppManager.getInstance().canPerformAction(activity))
            return;
        // The server URL is used in preference to the local path, so an image that has been
        // uploaded is deleted by its remote address.
        String url = Utils.firstNonEmpty(imageItems.get(position).getServerUrl(), imageItems.get(position).getLocalPath());
        Log.d(logTag, "server url :: " + url);
        // The item is removed from the list and the screen before any request is sent; the later
        // steps only persist the removal.
        imageItems.remove(position);
        imageAdapter.notifyDataSetChanged();
        if (imageItems.size() <= 0) {
            imagesLayout.setVisibility(View.GONE);
            requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        }
        // Offline: the remaining paths are serialised again, or both data slots are set to "" when
        // none are left. The task is then saved locally and the deletion is recorded so it can be
        // synced later.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            if (imageItems.size() > 0)
                saveImageList();
            else {
                customField.setData("");
                customField.setFleetData("");
            }
            RealmOperations.saveTaskOffline(activity, task);
            RealmOperations.deleteCustomFieldImage(activity, url, customField, "delete", Utils.safeString(task.getJobId()), url);
            requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            return;
        }

        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.firstNonEmpty(customField.getParentLabel(), customField.getLabel()))
                .add("data", url)
                .add("job_id", task.getJobId())
                .add("status", "delete")
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();
        RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void onSuccess(CommonResponse response) {
                // On success the field data is rebuilt from the shortened list, and the deletion
                // record and the task copy are updated locally.
                if (imageItems.size() > 0)
                    saveImageList();
                else {
                    customField.setFleetData("");
                    customField.setData("");
                }
                RealmOperations.deleteCustomFieldImage(activity, url, customField, "delete", Utils.safeString(task.getJobId()), url);
                RealmOperations.updateTask(activity, task);
                requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(APIError error) {
                // The local deletion is stored only for status codes that shouldSaveOffline
                // accepts; for other errors the item stays off the list but the field data is not
                // rewritten.
                if (AppManager.getInstance().shouldSaveOffline(activity, error.getStatusCode())) {
                    if (imageItems.size() > 0)
                        saveImageList();
                    else {
                        customField.setFleetData("");
                        customField.setData("");
                    }
                    RealmOperations.deleteCustomFieldImage(activity, url, customField, "delete", Utils.safeString(task.getJobId()), url);
                    RealmOperations.saveTaskOffline(activity, task);
                }
                UniversalPojo pojo = error.getErrorBody(UniversalPojo.class);
                if (pojo != null && activity != null && pojo.shouldShowError()) {
                    listener.onMessageShown(error.getMessage());
                }
                requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }
        });
    }

    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        String fleetData;
        // Fleet data is used unless it is blank or the empty array "[]". For example, fleet data
        // "[]" with data ["a.jpg"] gives one image.
        if (Utils.hasText(this.customField.getFleetData()) && !this.customField.getFleetData().equalsIgnoreCase("[]"))
            fleetData = this.customField.getFleetData();
        else
            fleetData = this.customField.getData();

        this.fieldIndex = findChildItemIndex();
        if (this.fieldIndex != -1)
            isIndexed = true;

        requiredView.setVisibility(task.shouldShowRequired(this.customField, isEditTask) ? View.VISIBLE : View.GONE);

        labelView.setText(customField.getDisplayLabel(activity));
        ArrayList<String> fleetImages;
        try {
            // Gson gives null for null or empty input, which leaves the list empty. A value that
            // is not a JSON array throws, and the catch below wraps it as a single image.
            fleetImages = new Gson().fromJson(fleetData, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            // Not a JSON list; treat the data as a single image
            fleetImages = new ArrayList<>();
            fleetImages.add(fleetData);
        }
        Log.d(logTag, "fleet_data: " + fleetData);
        imageItems = new ArrayList<>();
        if (fleetImages != null) {
            for (String imageUrl : fleetImages) {
                ImageListItem imageItem = new ImageListItem(imageUrl);
                imageItem.setStatus(ActionEvent.LOADING);
                // A caption is attached when its image URL equals this URL exactly; the first
                // match is used.
                if (this.customField.getCaptions() != null) {
                    for (Caption caption : this.customField.getCaptions()) {
                        if (caption.getImageUrl().equals(imageUrl)) {
                            imageItem.setCaption(caption.getCaption());
                            break;
                        }
                    }
                }
                imageItems.add(imageItem);
            }
        }

        Utils.setClickListener(this::openImageEditor, addImagesLayout, addImageContainer);

        task.isFieldEditable(this.customField, isEditTask);
        addImagesLayout.setVisibility(View.GONE);

        addImageContainer.setVisibility(task.isFieldEditable(this.customField, isEditTask) ? View.VISIBLE : View.GONE);
        if (imageItems.size() > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            // The adapter is created here only when there are images; otherwise uploadImage
            // creates it when the first image is added.
            recyclerView.setAdapter(imageAdapter = new CustomFieldImageAdapter(listener, imageItems, this.customField, isIndexed));
        }
        return rootView;
    }

    public void uploadImage(String imageUrl, String caption) {
        // canPerformAction decides whether adding is allowed at all; when it refuses, the image is
        // dropped without any message.
        if (!AppManager.getInstance().canPerformAction(activity)) {
            return;
        }
        ImageListItem item = new ImageListItem(imageUrl);
        item.setStatus(ActionEvent.UPLOADING);
        item.setCaption(caption);
        // The item is added in the UPLOADING state and saveImageList runs at once, so the field
        // data already includes the new path before any network call.
        imageItems.add(item);
        imagesLayout.setVisibility(View.VISIBLE);
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        } else {
            imageAdapter = new CustomFieldImageAdapter(listener, imageItems, this.customField, isIndexed);
            recyclerView.setAdapter(imageAdapter);
        }
        saveImageList();
        // existingImage uses the local path in preference to the server URL, so offline storage
        // points at the file on the device.
        String existingImage = Utils.firstNonEmpty(item.getLocalPath(), item.getServerUrl());
        if (AppManager.getInstance().isOfflineMode(activity)) {
            saveImageLocally(item, existingImage, caption);
        } else {
            // The AWS callback provides the uploaded URL, which is then posted to the server as
            // custom_url along with the caption.
            AppManager.getInstance().uploadToAws(activity, imageUrl, "task_images", new AWSUploadListener() {
                @Override
                public void onSuccess(String imageUrl) {
                    saveImageToServer(item, imageUrl, caption);
                }

                @Override
                public void onError(String message) {
                    // A failed upload falls back to local storage only if the app has switched to
                    // offline mode in the meantime. Otherwise the item is removed and the field
                    // data is rebuilt without it.
                    if (AppManager.getInstance().isOfflineMode(activity)) {
                        saveImageLocally(item, existingImage, caption);
                    } else {
                        Utils.showToast(activity, message);
                        imageItems.remove(item);
                        imageAdapter.notifyDataSetChanged();
                        saveImageList();
                        requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Links an already uploaded URL to the task field on the server. On success, the path the
     * server returns becomes the item's server URL.
     */
    private void saveImageToServer(ImageListItem item, String imageUrl, String caption) {
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.firstNonEmpty(customField.getParentLabel(), customField.getLabel()))
                .add("job_id", task.getJobId())
                .add("custom_url", imageUrl)
                .add("caption", caption)
                .add("lat", LocationUtils.getLatitude(activity))
                .add("lng", LocationUtils.getLongitude(activity))
                .add("child_label", customField.getChildLabel())
                .add("item_label", customField.getLabel())
                .build();

        RestClient.getApiInterface(activity).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void onSuccess(CommonResponse response) {
                item.setStatus(ActionEvent.SUCCESSFULLY_UPLOADED);
                imageAdapter.notifyDataSetChanged();
                customField.setValueEmpty(false);

                // saveImageList prefers the server URL, so from here on the stored data holds the
                // server's path rather than the local one.
                item.setServerUrl(response.getData());
                saveImageList();
                RealmOperations.updateTask(activity, task);
                requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(APIError error) {
                // When the error qualifies for offline saving, the AWS URL is stored locally;
                // otherwise the item is dropped as in a failed upload.
                if (AppManager.getInstance().shouldSaveOffline(activity, error.getStatusCode())) {
                    saveImageLocally(item, imageUrl, caption);
                } else {
                    imageItems.remove(item);
                    imageAdapter.notifyDataSetChanged();
                    saveImageList();
                    requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                }
                UniversalPojo pojo = error.getErrorBody(UniversalPojo.class);
                if (pojo != null && activity != null && pojo.shouldShowError()) {
                    listener.onMessageShown(error.getMessage());
                }
            }
        });
    }

    /**
     * Marks the item as uploaded, although it is stored only in the local task copy together with
     * a custom_field_image_added record holding the given path. The field is flagged as not empty.
     */
    private void saveImageLocally(ImageListItem item, String imageUrl, String caption) {
        item.setStatus(ActionEvent.SUCCESSFULLY_UPLOADED);
        imageAdapter.notifyDataSetChanged();
        customField.setValueEmpty(false);
        RealmOperations.saveTaskOffline(activity, task);
        RealmOperations.addCustomFieldImage(activity, customField, "custom_field_image_added", task.getJobId(), imageUrl, "", caption);
        saveImageList();
        requiredView.setVisibility(task.shouldShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    // Finds this field inside a parent field's child items; records parent and child indexes
    private int findChildItemIndex() {
        int customFieldIndex = -1;

        for (int parentIterator = 0; parentIterator < task.getCustomFieldData().getCustomFields().size(); parentIterator++) {
            CustomField parentCustomField = task.getCustomFieldData().getCustomFields().get(parentIterator);

            if (Utils.hasItems(parentCustomField.getChildItems()) && this.customField.getParentLabel() != null &&
                    parentCustomField.getLabel().equalsIgnoreCase(this.customField.getParentLabel())) {
                this.parentIndex = parentIterator;
                ArrayList<ChildItem> childItems = parentCustomField.getChildItems();

                for (int childIterator = 0; childIterator < childItems.size(); childIterator++) {
                    if (!Utils.isNullOrEmpty(this.customField.getChildLabel())) {
                        if (childItems.get(childIterator).getLabel().equalsIgnoreCase(this.customField.getChildLabel())) {
                            this.childIndex = childIterator;
                            // indexOf compares with CustomField.equals, so this returns -1 unless
                            // the child item holds a field equal to this one.
                            customFieldIndex = childItems.get(childIterator).getCustomFields().indexOf(this.customField);
                        }
                    }
                }
            }
        }
        return customFieldIndex;
    }

    private void openImageEditor(View view) {
        // The host is told about the field before selection starts, through the top-level index or
        // through the parent, child and field indexes, so that the captured image can later be
        // sent back to this view.
        if (fieldIndex == -1) {
            listener.onItemRemoved(task.getCustomFieldData().getCustomFields().indexOf(customField));
        } else {
            isIndexed = true;
            listener.onChildItemChanged(parentIndex, childIndex, fieldIndex);
        }
        Utils.hideKeyboard(activity, labelView);
        // The two request codes and the field's image source are passed to ImageUtils unchanged.
        imageUtils.selectImage(512, 513, customField.getImageSource());
    }

    /**
     * Turns each item into its server URL, or its local path when there is none, and writes the
     * JSON array into both data slots. For example, one uploaded item "a" and one local "/p/b.jpg"
     * give ["a","/p/b.jpg"].
     */
    private void saveImageList() {

        ArrayList<String> items = new ArrayList<>();

        for (ImageListItem imageListItem : imageItems) {
            items.add(Utils.firstNonEmpty(imageListItem.getServerUrl(), imageListItem.getLocalPath()));
        }

        String customFieldData = new Gson().toJson(items, new TypeToken<ArrayList<String>>() {
        }.getType());

        // The field keeps the item objects as well as the JSON, so the adapter and the field model
        // see the same images.
        customField.setImageItems(imageItems);
        customField.setFleetData(customFieldData);
        customField.setData(customFieldData);

    }


    @Override
    public void onFieldChanged(CustomField customField) {
        // Only swaps the model reference; imageItems and the adapter are left as they are.
        this.customField = customField;
    }

    @Override
    public ActionEvent getStatus() {
        // A field with no images reports NONE, so it never holds up the caller waiting on uploads.
        if (imageItems == null)
            return ActionEvent.NONE;
        else if (imageItems.isEmpty())
            return ActionEvent.NONE;
        else {
            ActionEvent status = null;
            // The loop stops at the first item that is still processing and returns its status;
            // when no item is processing, the field reports SUCCESSFULLY_UPLOADED.
            for (ImageListItem item : imageItems) {
                status = item.getStatus();
                if (status.isProcessing())
                    break;
            }
            if (status != null && status.isProcessing()) {
                return status;
            } else {
                return ActionEvent.SUCCESSFULLY_UPLOADED;
            }
        }
    }

    @Override
    public Object getView() {
        return this;
    }
}
