package com.sydedex.utils.fileUpload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.sydedex.utils.filepicker.Util;

import java.io.File;

/**
 * Finds the local copies of attachments and opens them in other apps.
 */
public class FileManager {

    private static FileManager instance;

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * The path of the local copy of fileName in the given folder, or null when there is none.
     */
    public String getLocalPath(Activity activity, String fileName, String folder) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(Util.getOrCreateDirectoryPath(activity, folder), fileName);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Opens the file in an app that views its type, shared through the app's FileProvider (authority
     * "<package>.provider", declared in the manifest). The listener's onError is told when that
     * fails or no app takes it.
     */
    public void openFile(Activity activity, String path, FileCopyListener listener) {
        listener.onStart();
        try {
            File file = new File(path);
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(Util.getExtension(path).toLowerCase());
            Uri uri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            listener.onComplete(true, new FileuploadModel(path));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    public interface FileCopyListener {
        void onError();

        void onStart();

        void onComplete(Boolean flag, FileuploadModel fileModel);
    }
}
