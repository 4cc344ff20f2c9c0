package com.sydedex.utils.fileUpload;

/**
 * A local file a file operation worked on.
 */
public class FileuploadModel {

    private final String filePath;

    public FileuploadModel(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
