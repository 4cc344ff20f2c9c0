/*
 * Renders an image custom field that holds up to six uploaded images. A tap on the add area opens
 * the ImageUtils picker with request codes 512 and 513 and the field's image source. pickImage
 * reads the chosen path back from the same ImageUtils instance and starts the upload. Each upload
 * or removal rewrites the field's fleet data and data as a JSON array of URLs. Compared with the
 * document field, uploads are not retried, send no access token, and have no expiry date.
 */
package obvalin.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateImageAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateImageView implements CustomField.Listener {

    private final String TAG = SignupTemplateImageView.class.getSimpleName();
    private View rootView;
    private VerificationActivity activity;
    private TextView labelView;
    private RelativeLayout addImagesLayout;
    private LinearLayout imagesLayout;
    private RecyclerView imagesRecycler;
    private ArrayList<ImageListItem> images;
    private SignupTemplateImageAdapter adapter;
    /**
     * pickImage reads the picked path from this same instance, so the picker must be opened
     * through it.
     */
    public ImageUtils imageUtils;
    private CustomField field;

    public SignupTemplateImageView(Context context) {
        activity = (VerificationActivity) context;
        if (activity == null)
            return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_signup_template_image, null);

        labelView = rootView.findViewById(R.id.tvCustomFieldLabel);
        addImagesLayout = rootView.findViewById(R.id.rlAddImages);
        imagesLayout = rootView.findViewById(R.id.llImages);
        imagesRecycler = rootView.findViewById(R.id.rvImages);

        imagesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
        images = new ArrayList<>();
        imageUtils = new ImageUtils(activity);

        Utils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores this field's index in the activity before the picker opens.
                activity.setFieldPosition(activity.getCustomFields().indexOf(field));
                Utils.hideSoftKeyboard(activity, labelView);
                imageUtils.showImagePicker(512, 513, field.getImageSource());
            }
        }, addImagesLayout);
    }

    /**
     * Expects the picker to have finished; a null path shows a snackbar and adds nothing.
     */
    public void pickImage() {
        String imagePath = imageUtils.getImagePath();
        Log.logDebug(TAG, "Image Path: " + imagePath);
        if (imagePath == null) {
            Utils.showSnackBar(activity, Restring.getString(activity, R.string.could_not_read_from_source_text),
                    addImagesLayout, 0);
            return;
        }
        uploadImage(imagePath);
    }

    private void uploadImage(String path) {
        ImageListItem item = new ImageListItem(path);
        item.setStatus(Constants.ActionEvent.UPLOADING);
        images.add(item);
        imagesLayout.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateAddButtonVisibility();
        } else {
            adapter = new SignupTemplateImageAdapter(activity, images, field);
            imagesRecycler.setAdapter(adapter);
        }
        updateFieldData();
        String imagePath = item.getPath();
        File file = new File(imagePath);
        // Sends only the file, under "ref_image".
        MultipartParams params = new MultipartParams.Builder().addFile("ref_image", file).build();
        RestClient.getApiInterface(activity).getImageUrl(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void onError(APIError error) {
                images.remove(item);
                adapter.notifyDataSetChanged();
                updateAddButtonVisibility();
                updateFieldData();
            }

            @Override
            public void onSuccess(CommonResponse response) {
                // On success the server's image URL replaces the local path in the stored JSON.
                UniversalPojo pojo = (UniversalPojo) response.toResponseModel(UniversalPojo.class);
                item.setStatus(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                adapter.notifyDataSetChanged();
                updateAddButtonVisibility();
                field.setError(false);
                item.setUrl(pojo.getImageUrl());
                int index = images.indexOf(item);
                if (index >= 0)
                    images.set(index, item);
                updateFieldData();
            }
        });

    }

    // At most six images can be attached
    private void updateAddButtonVisibility() {
        addImagesLayout.setVisibility(images.size() >= 6 ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the items' URLs, in list order, as one JSON array in both fleet data and data.
     */
    private void updateFieldData() {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageListItem item : images)
            paths.add(item.getUrl());

        Gson gson = new Gson();
        String imagePaths = gson.toJson(paths, new TypeToken<ArrayList<String>>() {
        }.getType());
        field.setFleetData(imagePaths);
        field.setData(imagePaths);
    }

    /**
     * index must be valid and adapter must exist. Removing the last image stores empty strings
     * rather than "[]".
     */
    public void removeImage(int index) {
        images.remove(index);
        adapter.notifyDataSetChanged();
        updateAddButtonVisibility();
        if (images.size() <= 0) {
            imagesLayout.setVisibility(View.GONE);
            field.setFleetData("");
            field.setData("");
        } else {
            updateFieldData();
        }
    }

    /**
     * Reads the stored list as bindField in the document field does: fleet data unless null, empty
     * or "[]", otherwise data. Non-array text becomes one entry, and null or empty text gives
     * none.
     */
    public View bindField(CustomField customField) {
        this.field = customField;
        customField.setListener(this);

        String imgUrls = "";

        if (this.field.getFleetData() != null && !this.field.getFleetData().isEmpty() && !this.field.getFleetData().equalsIgnoreCase("[]"))
            imgUrls = this.field.getFleetData();
        else
            imgUrls = this.field.getData();

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(customField.getDisplayLabel(activity));
        if (this.field.isRequired()) {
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
                item.setStatus(Constants.ActionEvent.LOADING);
                images.add(item);
            }
        }
        if (images.size() > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            adapter = new SignupTemplateImageAdapter(activity, images, this.field);
            imagesRecycler.setAdapter(adapter);
        }

        updateAddButtonVisibility();

        // Runs after updateAddButtonVisibility so read-only fields keep the add area hidden.
        if (customField.isReadOnly()) {
            addImagesLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onFieldChanged(CustomField customField) {
        this.field = customField;
    }

    @Override
    public Object getView() {
        return this;
    }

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
