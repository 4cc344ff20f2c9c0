package obvalin.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;

/**
 * Takes a picture with the camera or picks one from the gallery for the activity, into one temp
 * file. The result arrives in the activity's onActivityResult under the camera or gallery request
 * code; a gallery result is copied into the temp file with copyUriToTempFile.
 */
public class ImageUtils {

    /** Where the picker may take an image from (the custom field's image source). */
    public static final int SOURCE_ANY = 0;
    public static final int SOURCE_CAMERA = 1;
    public static final int SOURCE_GALLERY = 2;

    public int cameraRequestCode = 301;
    public int galleryRequestCode = 302;
    /** Camera code of chooseImage; its gallery code is the next number. */
    public int requestCode = 301;
    private final Activity activity;
    private final File tempFile;

    public ImageUtils(Activity activity) {
        this.activity = activity;
        this.tempFile = new File(activity.getCacheDir(), "obvalin_temp_image.jpg");
    }

    public void setCameraRequestCode(int cameraRequestCode) {
        this.cameraRequestCode = cameraRequestCode;
    }

    public void setGalleryRequestCode(int galleryRequestCode) {
        this.galleryRequestCode = galleryRequestCode;
    }

    public void startCamera() {
        tempFile.delete();
        Uri uri = FileProvider.getUriForFile(activity, Dependencies.getAgentData(activity).getFileProviderAuthority(), tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, cameraRequestCode);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * Opens the camera or the gallery, or asks which when the source allows both.
     */
    public void selectImage(int cameraRequestCode, int galleryRequestCode, int imageSource) {
        this.cameraRequestCode = cameraRequestCode;
        this.galleryRequestCode = galleryRequestCode;
        if (imageSource == SOURCE_CAMERA) {
            startCamera();
        } else if (imageSource == SOURCE_GALLERY) {
            openGallery();
        } else {
            String[] items = {Restring.getTranslatedString(activity, R.string.camera_text),
                    Restring.getTranslatedString(activity, R.string.gallery_text)};
            new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
                if (which == 0) startCamera();
                else openGallery();
            }).show();
        }
    }

    public void showImagePicker(int cameraRequestCode, int galleryRequestCode, int imageSource) {
        selectImage(cameraRequestCode, galleryRequestCode, imageSource);
    }

    public void pickImageWithDefaultCodes() {
        selectImage(301, 302, SOURCE_ANY);
    }

    public void chooseImage() {
        selectImage(requestCode, requestCode + 1, SOURCE_ANY);
    }

    /**
     * Path of the image taken or picked last; null when there is none.
     */
    public String getImagePath() {
        return tempFile.exists() && tempFile.length() > 0 ? tempFile.getAbsolutePath() : null;
    }

    public String processTempImage() {
        return getImagePath();
    }

    public void copyUriToTempFile(Uri uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(tempFile)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public void loadFromUri(Uri uri) throws IOException {
        copyUriToTempFile(uri);
    }

    /**
     * The image scaled down by powers of two to at most 1280 pixels a side.
     */
    public Bitmap decodeFile(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > 1280) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Saves the bitmap as a new JPEG file and returns its path.
     */
    public String saveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(activity.getCacheDir(), "obvalin_image_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Draws the text on a copy of the bitmap over a band of the background colour; position is
     * the text's bottom-left corner.
     */
    public Bitmap addTextToBitmap(Bitmap bitmap, String text, Point position, int textColor, int backgroundColor,
                                  int alpha, int textSize, boolean bold) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setAlpha(alpha);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRect(0, position.y - bounds.height() - 2 * position.x, result.getWidth(), position.y, backgroundPaint);
        canvas.drawText(text, position.x, position.y - position.x, textPaint);
        return result;
    }
}
