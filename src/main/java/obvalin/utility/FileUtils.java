package obvalin.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import obvalin.appdata.Dependencies;

/**
 * Deletes and opens files kept on the device.
 */
public class FileUtils {

    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    public boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * Opens the file in an app that views its type.
     */
    public void openFile(Activity activity, File file) {
        String mimeType = Utils.getMimeType(file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(activity, Dependencies.getAgentData(activity).getFileProviderAuthority(), file), mimeType);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
        }
    }
}
