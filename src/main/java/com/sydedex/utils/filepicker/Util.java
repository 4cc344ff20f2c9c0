package com.sydedex.utils.filepicker;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class Util {

    /**
     * The name an attachment's local copy has: its file name with the message id before the
     * extension ("report.pdf" of message "m1" is "report_m1.pdf"), unless the name holds the id
     * already. Null for an empty file name.
     */
    public static String getFileName(String fileName, String muid) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (TextUtils.isEmpty(muid) || fileName.contains(muid)) {
            return fileName;
        }
        String extension = getExtension(fileName);
        return extractFileNameWithoutSuffix(fileName) + "_" + muid
                + (extension.isEmpty() ? "" : "." + extension);
    }

    /**
     * The extension of a file name, path or URL (query and fragment left out), without the dot;
     * "" when it has none.
     */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String path = name.split("[?#]", 2)[0];
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? "" : last.substring(dot + 1);
    }

    public static String extractFileNameWithoutSuffix(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot <= 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * The app's directory for the given folder (created when missing), under its external files
     * directory, or its internal one when there is no external storage.
     */
    public static String getOrCreateDirectoryPath(Context context, String folder) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File directory = folder == null ? root : new File(root, folder);
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}
