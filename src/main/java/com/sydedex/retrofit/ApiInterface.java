package com.sydedex.retrofit;

import com.sydedex.model.attachmentData.AttachmentResponse;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The chat server's endpoints. Parameters are form fields.
 */
public interface ApiInterface {

    /**
     * A page of a channel's attachments: app_secret_key, channel_id, page_start, en_user_id,
     * row_count, device_details.
     */
    @FormUrlEncoded
    @POST("get_attachment_list")
    Call<AttachmentResponse> getAttachmentList(@FieldMap Map<String, Object> params);

    /**
     * Reports a promotional popup button click: channel_id, en_user_id, app_secret_key,
     * is_clicked and, for a link, open_links.
     */
    @FormUrlEncoded
    @POST("advance_spec_api")
    Call<CommonResponse> advanceSpecApi(@FieldMap Map<String, Object> params);

    /** The bytes of a shared file, from its attachment URL. */
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
