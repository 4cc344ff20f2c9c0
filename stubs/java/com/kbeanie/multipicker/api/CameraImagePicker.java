/*
 * Stand-in for kbeanie multipicker's CameraImagePicker: pickImage() starts the camera app
 * (request code 4222); submit(data) with its result saves the picture the camera app returns
 * (the bitmap in the "data" extra) as a JPEG file in the chosen cache location and hands that
 * file to the callback. No output file is given to the camera app, as a file: URI may not
 * leave the app and a content URI would need a provider. It makes no thumbnails.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class CameraImagePicker {

    private static final int PICK_IMAGE_CAMERA = 4222;
    /* cache location: the app's internal files directory; any other value means its cache directory */
    private static final int INTERNAL_APP_DIR = 400;

    private final Activity activity;
    private int cacheLocation;
    private ImagePickerCallback callback;
    private boolean generateMetadata = true;
    private String outputPath;

    public CameraImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCacheLocation(int cacheLocation) {
        this.cacheLocation = cacheLocation;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void shouldGenerateMetadata(boolean generateMetadata) {
        this.generateMetadata = generateMetadata;
    }

    public void shouldGenerateThumbnails(boolean generateThumbnails) {
    }

    /** Starts the camera app and returns the path the picture will be saved to. */
    public String pickImage() {
        File directory = new File(cacheLocation == INTERNAL_APP_DIR ? activity.getFilesDir() : activity.getCacheDir(), "camera");
        directory.mkdirs();
        outputPath = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_IMAGE_CAMERA);
        return outputPath;
    }

    /** Takes the camera app's result (data may be null) and hands the picture to the callback. */
    public void submit(Intent data) {
        if (callback == null) {
            return;
        }
        if (outputPath == null) {
            callback.onError("No picture was asked for");
            return;
        }
        Bitmap picture = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (picture == null) {
            callback.onError("The camera returned no picture");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            callback.onError(e.getMessage());
            return;
        }
        int width = generateMetadata ? picture.getWidth() : 0;
        int height = generateMetadata ? picture.getHeight() : 0;
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(outputPath, width, height)));
    }
}
