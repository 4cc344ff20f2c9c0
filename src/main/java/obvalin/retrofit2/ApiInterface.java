/*
 * Declares the Retrofit service. Each method maps to one HTTP call, and calling it only builds a
 * Call that runs on execute or enqueue. Form methods send the map entries as URL-encoded body
 * fields. Multipart methods send each entry as a part named by its key, and the two Places methods
 * send their map as query parameters. The declared return type is parsed from the response body by
 * the converter configured on the Retrofit instance.
 */
package obvalin.retrofit2;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

import obvalin.utility.apis.BaseModel;
import obvalin.utility.placeapi.AutoComplete;
import obvalin.utility.placeapi.PlaceDetails;

/**
 * The server's endpoints. Each path is the method name in snake case (changeJobStatus is POST
 * "change_job_status"), and the server stand-in serves the same paths. Form posts send the
 * params as fields, multipart posts as parts; every reply is a CommonResponse. The two Google
 * Places calls go to Google's own paths on the maps client.
 */
public interface ApiInterface {

    /**
     * The path has no leading slash, so it is resolved against the base URL's path; each map entry
     * becomes a URL-encoded name=value pair in the query string.
     */
    @GET("maps/api/place/autocomplete/json")
    Call<AutoComplete> getAddressFromGooglePlaceApi(@QueryMap Map<String, String> params);

    /**
     * Same query-map style as autocomplete, but the reply is parsed into PlaceDetails.
     */
    @GET("maps/api/place/details/json")
    Call<PlaceDetails> getPlaceDetailsFromPlaceID(@QueryMap Map<String, String> params);

    /**
     * Retrofit rejects a null key or value in a FieldMap with IllegalArgumentException when the
     * request is built, so callers must leave absent values out of the map and not put null.
     */
    @FormUrlEncoded
    @POST("acknowledge_signup_verification")
    Call<CommonResponse> acknowledgeSignupVerification(@FieldMap Map<String, String> params);

    /**
     * Each RequestBody carries its own media type, and the map key becomes the part's form name.
     */
    @Multipart
    @POST("add_task_details")
    Call<CommonResponse> addTaskDetails(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("agent_change_job_status")
    Call<CommonResponse> agentChangeJobStatus(@FieldMap Map<String, String> params);

    /**
     * Multipart, like the other image and document uploads, so file bytes travel as a RequestBody
     * part and not as a form field.
     */
    @Multipart
    @POST("authenticate_face_image")
    Call<CommonResponse> authenticateFaceImage(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("change_fleet_status")
    Call<CommonResponse> changeFleetStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("change_job_status")
    Call<CommonResponse> changeJobStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("create_task")
    Call<CommonResponse> createTask(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("decline_freelancer_job")
    Call<CommonResponse> declineFreelancerJob(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("delete_stripe_account")
    Call<CommonResponse> deleteStripeAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("delete_task_detail")
    Call<CommonResponse> deleteTaskDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("edit_profile")
    Call<CommonResponse> editProfile(@FieldMap Map<String, String> params);

    /**
     * Object values are turned into strings by Retrofit's string converter, by default toString,
     * so a nested structure must be serialised to a string before it is put in the map.
     */
    @FormUrlEncoded
    @POST("edit_task")
    Call<CommonResponse> editTask(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("export_job_pdf")
    Call<CommonResponse> exportJobPdf(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fetch_job_report")
    Call<CommonResponse> fetchJobReport(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_access_token_login")
    Call<CommonResponse> fleetAccessTokenLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_forgot_password")
    Call<CommonResponse> fleetForgotPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_login")
    Call<CommonResponse> fleetLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_logout")
    Call<CommonResponse> fleetLogout(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("fleet_sign_up")
    Call<CommonResponse> fleetSignUp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_agent_wallet_data")
    Call<CommonResponse> getAgentWalletData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_all_languages")
    Call<CommonResponse> getAllLanguages(@FieldMap Map<String, String> params);

    /**
     * Multipart even though the reply is a CommonResponse like the form posts; the parts must be
     * built as RequestBody values.
     */
    @Multipart
    @POST("get_document_url")
    Call<CommonResponse> getDocumentUrl(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("get_extras")
    Call<CommonResponse> getExtras(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_freelancer_job_for_date")
    Call<CommonResponse> getFreelancerJobForDate(@FieldMap Map<String, String> params);

    @Multipart
    @POST("get_image_url")
    Call<CommonResponse> getImageUrl(@PartMap Map<String, RequestBody> params);

    /**
     * Differs from its neighbours: values are Objects converted to strings, and the reply is
     * parsed as BaseModel and not CommonResponse.
     */
    @FormUrlEncoded
    @POST("get_jungle_maps_direction_api")
    Call<BaseModel> getJungleMapsDirectionApi(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("get_new_tasks")
    Call<CommonResponse> getNewTasks(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_path_for_date")
    Call<CommonResponse> getPathForDate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_related_task")
    Call<CommonResponse> getRelatedTask(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_stripe_details_fleet")
    Call<CommonResponse> getStripeDetailsFleet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_support_email")
    Call<CommonResponse> getSupportEmail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_team_tags_on_signup")
    Call<CommonResponse> getTeamTagsOnSignup(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_templates")
    Call<CommonResponse> getTemplates(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_translations")
    Call<CommonResponse> getTranslations(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_week_availability")
    Call<CommonResponse> getWeekAvailability(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get_weekly_job_report")
    Call<CommonResponse> getWeeklyJobReport(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("insert_checker_fleet")
    Call<CommonResponse> insertCheckerFleet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("make_mask_call")
    Call<CommonResponse> makeMaskCall(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("register_stripe_account")
    Call<CommonResponse> registerStripeAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("resend_otp")
    Call<CommonResponse> resendOTP(@FieldMap Map<String, String> params);

    /**
     * A plain form post; as with every method here, a Call runs only once, so a retry needs
     * call.clone().
     */
    @FormUrlEncoded
    @POST("scan_tasks")
    Call<CommonResponse> scanTasks(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("set_day_availability")
    Call<CommonResponse> setDayAvailability(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("submit_fleet_right")
    Call<CommonResponse> submitFleetRight(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("submit_sign_up_template")
    Call<CommonResponse> submitSignUpTemplate(@FieldMap Map<String, String> params);

    /**
     * Multipart, unlike update_table_fields below, so custom-field changes that include files go
     * through this method.
     */
    @Multipart
    @POST("update_custom_fields")
    Call<CommonResponse> updateCustomFields(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("update_fleet_consent")
    Call<CommonResponse> updateFleetConsent(@FieldMap Map<String, String> params);

    /**
     * Often sent repeatedly; each send needs a fresh Call from this method or a clone, because
     * reusing an executed Call throws IllegalStateException.
     */
    @FormUrlEncoded
    @POST("update_fleet_location")
    Call<CommonResponse> updateFleetLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("update_offline_data")
    Call<CommonResponse> updateOfflineData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("update_on_duty_location")
    Call<CommonResponse> updateOnDutyLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("update_stripe_details_fleet")
    Call<CommonResponse> updateStripeDetailsFleet(@FieldMap Map<String, String> params);

    /**
     * The document upload in this group is multipart, while the detail fetch and update beside it
     * are form posts.
     */
    @Multipart
    @POST("update_stripe_docs_fleet")
    Call<CommonResponse> updateStripeDocsFleet(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("update_table_fields")
    Call<CommonResponse> updateTableFields(@FieldMap Map<String, String> params);

    /**
     * The multipart counterpart of the form-encoded delete_task_detail, so detail updates can
     * carry file parts.
     */
    @Multipart
    @POST("update_task_detail")
    Call<CommonResponse> updateTaskDetail(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("upload_profile_pic")
    Call<CommonResponse> uploadProfilePic(@PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("upload_user_rating")
    Call<CommonResponse> uploadUserRating(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("verify_otp")
    Call<CommonResponse> verifyOTP(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("verify_task_otp")
    Call<CommonResponse> verifyTaskOtp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("view_signup_fleet")
    Call<CommonResponse> viewSignupFleet(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("view_task_for_date")
    Call<CommonResponse> viewTaskForDate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("view_task_via_id")
    Call<CommonResponse> viewTaskViaId(@FieldMap Map<String, String> params);

    /**
     * Like the other form posts, an empty map still sends a request, just with an empty form body.
     */
    @FormUrlEncoded
    @POST("view_tasks_for_month")
    Call<CommonResponse> viewTasksForMonth(@FieldMap Map<String, String> params);
}
