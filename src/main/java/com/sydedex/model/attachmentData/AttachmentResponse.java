/*
 * Adds the attachment list, read from "data", to the status and message from CommonResponse.
 */
package com.sydedex.model.attachmentData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sydedex.retrofit.CommonResponse;

import java.util.ArrayList;

/**
 * One page of a channel's attachments.
 */
public class AttachmentResponse extends CommonResponse {

    /**
     * Starts as an empty list, so a reply with no data key still gives a list to iterate.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<AttachmentDataList> data = new ArrayList<>();

    public ArrayList<AttachmentDataList> getData() {
        return data;
    }
}
