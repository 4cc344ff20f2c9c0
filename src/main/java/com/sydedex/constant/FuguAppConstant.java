package com.sydedex.constant;

import java.util.HashMap;

public final class FuguAppConstant {

    /**
     * Attachment document type to the folder its local copies are kept in. A type missing here is
     * kept under the "file" folder.
     */
    public static final HashMap<String, String> FOLDER_TYPE = new HashMap<>();

    static {
        FOLDER_TYPE.put("image", "Images");
        FOLDER_TYPE.put("video", "Videos");
        FOLDER_TYPE.put("audio", "Audio");
        FOLDER_TYPE.put("file", "Documents");
    }

    private FuguAppConstant() {
    }
}
