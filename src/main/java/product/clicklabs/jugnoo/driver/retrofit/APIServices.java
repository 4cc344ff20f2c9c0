/*
 * Declares the driver app's HTTP contract for Retrofit 1: RestAdapter.create turns this interface
 * into a proxy in which each method sends one request to its annotated path, relative to the
 * adapter's endpoint. Most calls send a form-encoded POST built from a string map. A few send GET
 * query maps, converter-serialized bodies or multipart file uploads. Methods that take a trailing
 * Callback run asynchronously and hand it either a parsed model or a RetrofitError, while methods
 * that return a value run on the calling thread and block until the reply arrives. Many paths are
 * declared more than once, with different reply types or in both blocking and callback form, so
 * one server change can affect several methods.
 */
package product.clicklabs.jugnoo.driver.retrofit;

import java.util.Map;

import product.clicklabs.jugnoo.driver.datastructure.EndStopResponse;
import product.clicklabs.jugnoo.driver.datastructure.FetchDriverPlansResponse;
import product.clicklabs.jugnoo.driver.datastructure.InitiatePaymentResponse;
import product.clicklabs.jugnoo.driver.datastructure.WalletTransactionResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.AuditStateResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.AuditTypeResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.BookingHistoryResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.CityResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.DailyEarningResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.DeliveryDetailResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.DeliveryRateCardResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.DestinationDataResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.DocRequirementResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.DriverCreditResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.DriverEarningsResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.EarningsDetailResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.HeatMapResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.InfoTileResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.InvoiceDetailResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.InvoiceDetailResponseNew;
import product.clicklabs.jugnoo.driver.retrofit.model.InvoiceHistoryResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.NewBookingHistoryRespose;
import product.clicklabs.jugnoo.driver.retrofit.model.NewLeaderBoard;
import product.clicklabs.jugnoo.driver.retrofit.model.NotificationAlarmResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.NotificationInboxResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.OperaterParamsRequest;
import product.clicklabs.jugnoo.driver.retrofit.model.OperatorParamsResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.RateCardResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.ReferralsInfoResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.driver.retrofit.model.TicketResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.TollDataResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.TractionResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.drivertaks.DriverTasks;
import product.clicklabs.jugnoo.driver.stripe.model.StripeCardResponse;
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse;
import product.clicklabs.jugnoo.driver.tutorial.UpdateTourStatusModel;
import product.clicklabs.jugnoo.driver.ui.models.DriverLanguageResponse;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin;
import product.clicklabs.jugnoo.driver.ui.models.ManualRideResponse;
import product.clicklabs.jugnoo.driver.ui.models.ProgramModel;
import product.clicklabs.jugnoo.driver.ui.models.VehicleDetailsResponse;
import product.clicklabs.jugnoo.driver.ui.models.VehicleModelCustomisationsResponse;
import product.clicklabs.jugnoo.driver.ui.popups.DriverVehicleServiceTypePopup;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.QueryMap;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * Nothing here holds state or adds shared parameters, so any common fields such as session data
 * must come from each caller's map or from how the adapter is set up.
 */
public interface APIServices {

    /**
     * Blocking twin of markArrived on the same path. Returning the raw Response skips the
     * converter, so the caller must read and parse the body itself. A network failure or a non-2xx
     * status is thrown as a RetrofitError instead of reaching a callback.
     */
    @FormUrlEncoded
    @POST("/mark_arrived")
    Response markArrivedSync(@FieldMap Map<String, String> map);

    /**
     * Asynchronous form POST: Retrofit converts the reply into DriverTasks and calls success, or
     * calls failure with a RetrofitError on a network, HTTP or parse error. The remaining callback
     * methods follow the same pattern.
     */
    @FormUrlEncoded
    @POST("/fetch_driver_tasks")
    void fetchDriverTasks( @FieldMap Map<String,String> map, Callback<DriverTasks> callback);

    /**
     * Blocking counterpart of endRide, sharing its path but leaving the body unparsed. If the
     * server contract for this path changes, both methods must change together.
     */
    @FormUrlEncoded
    @POST("/end_ride")
    Response endRideSync(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/verify_otp_for_driver")
    void verifyOtpForDriver(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/end_stop")
    void endStop(@FieldMap Map<String, String> map, Callback<EndStopResponse> callback);

    @FormUrlEncoded
    @POST("/cancel_audit_by_driver")
    void cancelAuditByDriver(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * Replies are parsed into SettleUserDebt, the model shared by this call, the other emergency
     * calls and several unrelated ones. Changing that class's fields affects every one of them.
     */
    @FormUrlEncoded
    @POST("/emergency/contacts/delete")
    void deleteEmergencyContact( @FieldMap Map<String,String> map, Callback<SettleUserDebt> callback);

    /**
     * Multipart upload: the file goes in a part named image_file, and each map entry becomes its
     * own string part. The same path is also declared as updateAuditImage with a plain form body,
     * so the server must accept both encodings there.
     */
    @Multipart
    @POST("/update_audit_image")
    void uploadAuditImageFile(@Part("image_file") TypedFile imageFile, @PartMap Map<String, String> params, Callback<DocRequirementResponse> callback);

    @FormUrlEncoded
    @POST("/verify_my_contact_number")
    void verifyMyContactNumber(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/driver/send_credits")
    void sendDriverCredits(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * The throws clause only documents behaviour. RetrofitError is unchecked, and every blocking
     * method here can throw it on a network failure or a non-2xx status, whether or not it
     * declares it.
     */
    @FormUrlEncoded
    @POST("/update_driver_location")
    Response updateDriverLocationSync(@FieldMap Map<String, String> requestParams) throws RetrofitError;

    @FormUrlEncoded
    @POST("/reject_a_request")
    void rejectRequest(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/log_usl_calls")
    Response logUslCallsSync(@FieldMap Map<String, String> requestParams);

    /**
     * The reply type is Object, so no model describes it. Success receives whatever the converter
     * builds for an untyped target, and callers must read its fields loosely.
     */
    @FormUrlEncoded
    @POST("/driver/add_new_vehicle")
    void addNewVehicle(@FieldMap Map<String, String> map, Callback<Object> callback);

    /**
     * There is no form encoding here: the converter serializes the request object as the whole
     * body, so field names come from OperaterParamsRequest rather than from a map.
     */
    @POST("/operator_params/fetch")
    void fetchOperatorParams(@Body OperaterParamsRequest requestBody, Callback<OperatorParamsResponse> callback);

    @FormUrlEncoded
    @POST("/update_drop_latlng")
    void updateDropLatLng(@FieldMap Map<String, String> map, Callback<InfoTileResponse> callback);

    /**
     * RegisterScreenResponse is the reply model for most calls in this interface, including this
     * one and updateUserProfileDetails on the same path.
     */
    @FormUrlEncoded
    @POST("/update_user_profile")
    void updateUserProfile(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/enter_code")
    void enterCode(@FieldMap Map<String, String> map, Callback<FeedCommonResponseKotlin> callback);

    @FormUrlEncoded
    @POST("/forgot_password_driver")
    void forgotPasswordDriver(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/register_using_email")
    void registerUsingEmail(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/fetch_driver_referral_info")
    void fetchDriverReferralInfo(@FieldMap Map<String, String> map, Callback<ReferralsInfoResponse> callback);

    /**
     * Sends to the same path as uploadAuditImageFile but with no file part, as a plain form body
     * parsed into the same reply type.
     */
    @FormUrlEncoded
    @POST("/update_audit_image")
    void updateAuditImage(@FieldMap Map<String, String> map, Callback<DocRequirementResponse> callback);

    /**
     * Unlike most blocking methods here, this one declares a model return type, so the converter
     * parses the body before returning. A parse failure is thrown as a RetrofitError.
     */
    @FormUrlEncoded
    @POST("/fetch_media_data")
    NotificationAlarmResponse fetchMediaDataSync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/delivery_details")
    void fetchDeliveryDetails(@FieldMap Map<String, String> map, Callback<DeliveryDetailResponse> callback);

    @FormUrlEncoded
    @POST("/get_transaction_history")
    void getTransactionHistory(@FieldMap Map<String, String> map, Callback<WalletTransactionResponse> callback);

    @FormUrlEncoded
    @POST("/send_otp_via_call")
    void sendOtpViaCall(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/driver/add_money_via_stripe")
    void addMoneyViaStripe(@FieldMap Map<String, String> map, Callback<WalletModelResponse> callback);

    /**
     * Shares its path with the asynchronous uploadRideData. This form blocks the calling thread
     * and returns the unparsed Response.
     */
    @FormUrlEncoded
    @POST("/upload_ride_data")
    Response uploadRideDataSync(@FieldMap Map<String, String> requestParams);

    /**
     * Blocking multipart upload: the file goes in the mFile part, with the mime type and file name
     * that the TypedFile supplies. Map entries become string parts, and the raw Response is
     * returned.
     */
    @Multipart
    @POST("/upload_m_file")
    Response uploadMFileSync(@Part("mFile") TypedFile fileToUpload, @PartMap Map<String, String> params);

    /**
     * One of three methods on this path, with fetchActiveLocalesList and getDriverLanguages. All
     * three have the same signature and parse into DriverLanguageResponse, so they send identical
     * requests.
     */
    @FormUrlEncoded
    @POST("/fetch_active_locales")
    void fetchActiveLocales(@FieldMap Map<String, String> map, Callback<DriverLanguageResponse> callback);

    /**
     * fetchDriverApps declares this same path and signature.
     */
    @FormUrlEncoded
    @POST("/fetch_all_driver_apps")
    void fetchAllDriverApps(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/toggle_delivery_for_driver")
    void toggleDeliveryForDriver(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/emergency/contacts/add_multiple")
    void addMultipleEmergencyContacts(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/fetch_required_docs")
    void fetchRequiredDocs(@FieldMap Map<String, String> map, Callback<DocRequirementResponse> callback);

    @FormUrlEncoded
    @POST("/emergency/send_ride_status_message")
    void sendRideStatusMessage(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/fetch_driver_traction_rides")
    void fetchDriverTractionRides(@FieldMap Map<String, String> map, Callback<TractionResponse> callback);

    @FormUrlEncoded
    @POST("/start_ride")
    void startRide(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/driver/show/leader_board")
    void showLeaderBoard(@FieldMap Map<String, String> map, Callback<NewLeaderBoard> callback);

    /**
     * get_information is declared six times: this blocking form plus five callback forms, all
     * parsed into BookingHistoryResponse. Since the path is shared, only the map's contents tell
     * the server which information to return.
     */
    @FormUrlEncoded
    @POST("/get_information")
    Response getInformationSync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/get_missed_rides")
    void getMissedRides(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/update_driver_regions")
    void updateDriverRegions(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/log_ongoing_ride_path")
    Response logOngoingRidePathSync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/fetch_incentive_data")
    void fetchIncentiveData(@FieldMap Map<String, String> map, Callback<ProgramModel> callback);

    /**
     * The popup's nested model is serialized whole as the request body, and the reply is parsed
     * into another of that popup's nested types. This contract therefore depends on that UI
     * class's field layout.
     */
    @POST("/update_driver_vehicle_sets")
    void updateDriverVehicleSets(@retrofit.http.Body() DriverVehicleServiceTypePopup.ServiceDetailModel updateVehicleMap, Callback<DriverVehicleServiceTypePopup.UpdateVehicleSetResponse> callback);

    @FormUrlEncoded
    @POST("/schedule_call_driver")
    void scheduleCallDriver(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/request_dup_registration")
    void requestDupRegistration(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/upload_ride_data")
    void uploadRideData(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/update_driver_property")
    void updateDriverProperty(@FieldMap Map<String, String> map, Callback<FeedCommonResponseKotlin> callback);

    @FormUrlEncoded
    @POST("/fetch_driver_plans")
    void fetchDriverPlans(@FieldMap Map<String, String> params, Callback<FetchDriverPlansResponse> callback);

    @FormUrlEncoded
    @POST("/driver_profile")
    void getDriverProfile(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/make_driver_eligible_for_pr")
    void makeDriverEligibleForPr(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/verify_document_status")
    void verifyDocumentStatus(@FieldMap Map<String, String> map, Callback<DocRequirementResponse> callback);

    @FormUrlEncoded
    @POST("/send_email_invoice")
    void sendEmailInvoice(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/send_referral_sms")
    void sendReferralSms(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/booking_history")
    void fetchBookingHistory(@FieldMap Map<String, String> map, Callback<NewBookingHistoryRespose> callback);

    /**
     * fetchDestinationData sends the same request and parses into the same model.
     */
    @FormUrlEncoded
    @POST("/fetch_driver_regions")
    void fetchDriverRegions(@FieldMap Map<String, String> map, Callback<DestinationDataResponse> callback);

    @FormUrlEncoded
    @POST("/set_locale_preference")
    void setLocalePreference(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/set_bid_for_engagement")
    void setBidForEngagement(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/driver/add_stripe_card")
    void addStripeCard(@FieldMap Map<String, String> map, Callback<StripeCardResponse> callback);

    /**
     * Blocking twin of markDelivered; it returns the unparsed Response and throws RetrofitError on
     * failure.
     */
    @FormUrlEncoded
    @POST("/mark_delivered")
    Response markDeliveredSync(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/driver/self_assign")
    void selfAssignRide(@FieldMap Map<String, String> map, Callback<ManualRideResponse> callback);

    /**
     * accept_a_request has three declarations: this one, driverAcceptRide with the same signature,
     * and the blocking acceptRequestSync.
     */
    @FormUrlEncoded
    @POST("/accept_a_request")
    void acceptRequest(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * Same path and signature as settleUserDebt below, so either name sends an identical request.
     */
    @FormUrlEncoded
    @POST("/set_agreement_status")
    void setAgreementStatus(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * The file is sent in a part named image, alongside string parts built from the map.
     */
    @Multipart
    @POST("/upload_signature_document")
    void uploadSignatureDocument(@Part("image") TypedFile imageFile, @PartMap Map<String, String> params, Callback<DocRequirementResponse> callback);

    @FormUrlEncoded
    @POST("/acknowledge_manual_engagement")
    void acknowledgeManualEngagement(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/cancel_delivery")
    void cancelDelivery(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/end_delivery")
    Response endDeliverySync(@FieldMap Map<String, String> map);

    /**
     * cancelRideByDriver declares the same path and signature.
     */
    @FormUrlEncoded
    @POST("/cancel_the_ride")
    void cancelRide(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * GET request: the map entries are appended to the URL query string rather than sent in a
     * body, so every value appears in the request URL.
     */
    @GET("/emergency/contacts/list")
    void listEmergencyContacts( @QueryMap Map<String,String> map, Callback<SettleUserDebt> callback);

    @GET("/driver/fetch_driver_vehicles")
    void fetchDriverVehicles( @QueryMap Map<String,String> map, Callback<Object> callback);

    @FormUrlEncoded
    @POST("/logout_driver")
    void logoutDriver(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/register_a_driver")
    void registerDriver(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * Form-only form of upload_document. uploadDocumentFile sends a multipart body to the same
     * path and parses the reply as DocRequirementResponse, not FeedCommonResponseKotlin.
     */
    @FormUrlEncoded
    @POST("/upload_document")
    void uploadDocument(@FieldMap Map<String, String> map, Callback<FeedCommonResponseKotlin> callback);

    @FormUrlEncoded
    @POST("/verify_otp")
    void verifyOtp(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/fetch_driver_tickets")
    void fetchDriverTickets( @FieldMap Map<String,String> map, Callback<TicketResponse> callback);

    @FormUrlEncoded
    @POST("/get_all_invoices_for_driver")
    void getAllInvoicesForDriver(@FieldMap Map<String, String> map, Callback<InvoiceHistoryResponse> callback);

    /**
     * The password argument is added as its own form field next to the map entries. If the map
     * also holds that key, both values are sent. getCities repeats this exact request.
     */
    @FormUrlEncoded
    @POST("/get_all_cities")
    void getAllCities(@FieldMap Map<String, String> map, @Field("password") String password, Callback<CityResponse> callback);

    @FormUrlEncoded
    @POST("/get_invoice_details")
    void getInvoiceDetails(@FieldMap Map<String, String> map, Callback<InvoiceDetailResponse> callback);

    @FormUrlEncoded
    @POST("/driver/fetch_wallet_balance")
    void fetchWalletBalance(@FieldMap Map<String, String> map, Callback<WalletModelResponse> callback);

    @FormUrlEncoded
    @POST("/initiate_user_paytm_recharge")
    void initiatePaytmRecharge(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/update_simulation_status")
    void updateSimulationStatus(@FieldMap Map<String, String> map, Callback<UpdateTourStatusModel> callback);

    @FormUrlEncoded
    @POST("/show_tiles")
    void showTiles(@FieldMap Map<String, String> map, Callback<InfoTileResponse> callback);

    /**
     * StripeLoginResponse has no import, so Java resolves it from this same package.
     */
    @FormUrlEncoded
    @POST("/driver/fetch_stripe_login_link")
    void fetchStripeLoginLink(@FieldMap Map<String, String> map, Callback<StripeLoginResponse> callback);

    /**
     * Blocking form POST that returns the raw Response, which the caller must parse.
     */
    @FormUrlEncoded
    @POST("/change_availability")
    Response changeAvailabilitySync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/fetch_pushes_for_user")
    void fetchPushesForUser(@FieldMap Map<String, String> map, Callback<NotificationInboxResponse> callback);

    /**
     * generateOtp sends to this path with the same map but reads the reply as FeedCommonResponse.
     * The same body is therefore mapped through two model types, and fields absent from either are
     * dropped there.
     */
    @FormUrlEncoded
    @POST("/generate_login_otp")
    void  generateLoginOtp(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/upload_data_usage_logs")
    Response uploadDataUsageLogsSync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/show_delivery_rate_card")
    void showDeliveryRateCard(@FieldMap Map<String, String> map, Callback<DeliveryRateCardResponse> callback);

    /**
     * A separate versioned endpoint from get_invoice_details, parsed into its own model. Switching
     * between the two changes both the path and the reply type.
     */
    @FormUrlEncoded
    @POST("/v2/get_invoice_details")
    void getInvoiceDetailsV2(@FieldMap Map<String, String> map, Callback<InvoiceDetailResponseNew> callback);

    @FormUrlEncoded
    @POST("/show_rate_card")
    void showRateCard(@FieldMap Map<String, String> map, Callback<RateCardResponse> callback);

    /**
     * Blocking form of sendEmergencyAlert on the same path. It returns the unparsed Response and
     * throws RetrofitError instead of using a callback.
     */
    @FormUrlEncoded
    @POST("/emergency/alert")
    Response sendEmergencyAlertSync(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/get_information")
    void getInformation(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/v2/generate_login_otp")
    void generateLoginOtpV2(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/update_toll_data")
    void updateTollData(@FieldMap Map<String, String> map, Callback<FeedCommonResponseKotlin> callback);

    @FormUrlEncoded
    @POST("/mark_delivered")
    void markDelivered(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/update_user_profile")
    void updateUserProfileDetails(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * fetchDriverWalletHistory posts to this same path but parses into WalletTransactionResponse,
     * so one reply feeds two unrelated models.
     */
    @FormUrlEncoded
    @POST("/driver/credit_history")
    void fetchDriverCreditHistory(@FieldMap Map<String, String> map, Callback<DriverCreditResponse> callback);

    @FormUrlEncoded
    @POST("/toggle_driver_destination")
    void toggleDriverDestination(@FieldMap Map<String, String> map, Callback<Object> callback);

    /**
     * initiatePlanPayment is an identical declaration.
     */
    @FormUrlEncoded
    @POST("/initiate_plan_subscription")
    void initiatePlanSubscription(@FieldMap Map<String, String> map, Callback<InitiatePaymentResponse> callback);

    @FormUrlEncoded
    @POST("/v2/add_home_and_work_address")
    void addHomeAndWorkAddress(@FieldMap Map<String, String> map, Callback<Object> callback);

    /**
     * Blocking call; the raw Response body must be parsed by the caller, and failures arrive as a
     * thrown RetrofitError.
     */
    @FormUrlEncoded
    @POST("/get_current_user_status")
    Response getCurrentUserStatusSync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/rate_the_customer")
    void rateTheCustomer(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/log_google_api_hits")
    Response logGoogleApiHitsSync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/driver/remove_vehicle")
    void removeDriverVehicle(@FieldMap Map<String, String> map, Callback<Object> callback);

    @FormUrlEncoded
    @POST("/get_information")
    void getInformationDetails(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/driver/credit_history")
    void fetchDriverWalletHistory(@FieldMap Map<String, String> map, Callback<WalletTransactionResponse> callback);

    @FormUrlEncoded
    @POST("/update_in_ride_data")
    Response updateInRideDataSync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/generate_driver_support_ticket")
    void generateDriverSupportTicket(@FieldMap Map<String, String> map, Callback<DocRequirementResponse> callback);

    /**
     * Same path as sendOtpViaCall, but the reply is read as FeedCommonResponseKotlin instead of
     * BookingHistoryResponse.
     */
    @FormUrlEncoded
    @POST("/send_otp_via_call")
    void sendOtpViaCallFeed(@FieldMap Map<String, String> map, Callback<FeedCommonResponseKotlin> callback);

    @FormUrlEncoded
    @POST("/fetch_audit_type_status")
    void fetchAuditTypeStatus(@FieldMap Map<String, String> map, Callback<AuditStateResponse> callback);

    @FormUrlEncoded
    @POST("/mark_arrived")
    void markArrived(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * Older earnings endpoint with its own reply model. The v2 path below is declared twice and
     * parses into DriverEarningsResponse.
     */
    @FormUrlEncoded
    @POST("/get_driver_earnings")
    void getDriverEarnings(@FieldMap Map<String, String> map, Callback<EarningsDetailResponse> callback);

    @FormUrlEncoded
    @POST("/get_information")
    void getInformationSummary(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/emergency/alert")
    void sendEmergencyAlert(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * Blocking form POST that returns the unparsed Response.
     */
    @FormUrlEncoded
    @POST("/toggle_sharing_mode")
    Response toggleSharingModeSync(@FieldMap Map<String, String> requestParams);

    @FormUrlEncoded
    @POST("/heat_map_data")
    void fetchHeatMapData(@FieldMap Map<String, String> map, Callback<HeatMapResponse> callback);

    @FormUrlEncoded
    @POST("/update_driver_fares")
    void updateDriverFares(@FieldMap Map<String, String> map, Callback<FeedCommonResponseKotlin> callback);

    @FormUrlEncoded
    @POST("/get_wallet_balance_end_ride")
    void getWalletBalanceEndRide(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/delete_document")
    void deleteDocument(@FieldMap Map<String, String> map, Callback<DocRequirementResponse> callback);

    @FormUrlEncoded
    @POST("/emergency/disable")
    void disableEmergency(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    @FormUrlEncoded
    @POST("/driver/login")
    void loginDriver(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/driver/upload_notification_logs")
    void uploadNotificationLogs(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/end_delivery")
    void endDelivery(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/end_ride")
    void endRide(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/get_vehicle_make_custom_details")
    void getVehicleMakeCustomDetails(@FieldMap Map<String, String> map, Callback<VehicleModelCustomisationsResponse> callback);

    /**
     * Multipart form of upload_document: the file goes in the image part, and map entries become
     * string parts.
     */
    @Multipart
    @POST("/upload_document")
    void uploadDocumentFile(@Part("image") TypedFile imageFile, @PartMap Map<String, String> params, Callback<DocRequirementResponse> callback);

    @FormUrlEncoded
    @POST("/submit_audit_images")
    void submitAuditImages(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/fetch_audit_details_for_app")
    void fetchAuditDetails(@FieldMap Map<String, String> map, Callback<AuditTypeResponse> callback);

    /**
     * getCaptiveEarningsDetails sends the same request and parses into the same model.
     */
    @FormUrlEncoded
    @POST("/get_captive_driver_earnings")
    void getCaptiveDriverEarnings(@FieldMap Map<String, String> map, Callback<DriverEarningsResponse> callback);

    @FormUrlEncoded
    @POST("/update_luggage_count")
    void updateLuggageCount(@FieldMap Map<String, String> map, Callback<FeedCommonResponseKotlin> callback);

    /**
     * GET with query parameters, so the map values travel in the URL rather than in a body.
     */
    @GET("/driver/fetch_driver_vehicle_document")
    void fetchDriverVehicleDocument(@QueryMap Map<String, String> map, Callback<DocRequirementResponse> callback);

    /**
     * There is no Multipart annotation: the caller builds the MultipartTypedOutput, whose own mime
     * type, boundary included, becomes the request's content type. Part names and their order are
     * entirely up to the caller.
     */
    @POST("/delivery/upload_images")
    void uploadDeliveryImages(@retrofit.http.Body MultipartTypedOutput typedOutput, Callback<FeedCommonResponseKotlin> callback);

    @GET("/get_toll_data")
    void getTollData(@QueryMap Map<String, String> map, Callback<TollDataResponse> callback);

    @FormUrlEncoded
    @POST("/update_njb_driver_details")
    void updateNjbDriverDetails(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/update_driver_info")
    void updateDriverInfo(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/login_using_access_token")
    void loginUsingAccessToken(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * CityResponse is written out in full because the imported CityResponse is a different class
     * from the retrofit.model package. This reply uses the ui.models one.
     */
    @FormUrlEncoded
    @POST("/get_driver_signup_details")
    void getDriverSignupDetails(@FieldMap Map<String, String> map, Callback<product.clicklabs.jugnoo.driver.ui.models.CityResponse> callback);

    @FormUrlEncoded
    @POST("/upload_ring_count_data")
    void uploadRingCountData(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/get_vehicle_make_details")
    void getVehicleMakeDetails(@FieldMap Map<String, String> map, Callback<VehicleDetailsResponse> callback);

    @FormUrlEncoded
    @POST("/acknowledge_heartbeat")
    void acknowledgeHeartbeat(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * Blocking form of accept_a_request that returns the raw Response and throws RetrofitError on
     * failure.
     */
    @FormUrlEncoded
    @POST("/accept_a_request")
    Response acceptRequestSync(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("/fetch_active_locales")
    void fetchActiveLocalesList(@FieldMap Map<String, String> map, Callback<DriverLanguageResponse> callback);

    /**
     * Blocking form POST; the caller parses the returned Response.
     */
    @FormUrlEncoded
    @POST("/acknowledge_request")
    Response acknowledgeRequestSync(@FieldMap Map<String, String> map);

    /**
     * Versioned booking history, parsed into DailyEarningResponse, while fetchBookingHistory on
     * the older path parses into NewBookingHistoryRespose.
     */
    @FormUrlEncoded
    @POST("/v2/booking_history")
    void fetchBookingHistoryV2(@FieldMap Map<String, String> map, Callback<DailyEarningResponse> callback);

    /**
     * getEarningsDetails declares this same path and signature.
     */
    @FormUrlEncoded
    @POST("/v2/get_driver_earnings")
    void getDriverEarningsV2(@FieldMap Map<String, String> map, Callback<DriverEarningsResponse> callback);

    @FormUrlEncoded
    @POST("/cancel_the_ride")
    void cancelRideByDriver(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/accept_a_request")
    void driverAcceptRide(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    /**
     * Duplicate of fetchDriverRegions: same path, map and reply model.
     */
    @FormUrlEncoded
    @POST("/fetch_driver_regions")
    void fetchDestinationData(@FieldMap Map<String, String> map, Callback<DestinationDataResponse> callback);

    @FormUrlEncoded
    @POST("/fetch_all_driver_apps")
    void fetchDriverApps(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);

    @FormUrlEncoded
    @POST("/generate_login_otp")
    void generateOtp(@FieldMap Map<String, String> map, Callback<FeedCommonResponse> callback);

    @FormUrlEncoded
    @POST("/get_all_cities")
    void getCities(@FieldMap Map<String, String> map, @Field("password") String password, Callback<CityResponse> callback);

    @FormUrlEncoded
    @POST("/get_captive_driver_earnings")
    void getCaptiveEarningsDetails(@FieldMap Map<String, String> map, Callback<DriverEarningsResponse> callback);

    /**
     * Duplicate of fetchDeliveryDetails on the same path and reply type.
     */
    @FormUrlEncoded
    @POST("/delivery_details")
    void getDeliveryDetails(@FieldMap Map<String, String> map, Callback<DeliveryDetailResponse> callback);

    @FormUrlEncoded
    @POST("/fetch_active_locales")
    void getDriverLanguages(@FieldMap Map<String, String> map, Callback<DriverLanguageResponse> callback);

    @FormUrlEncoded
    @POST("/v2/get_driver_earnings")
    void getEarningsDetails(@FieldMap Map<String, String> map, Callback<DriverEarningsResponse> callback);

    @FormUrlEncoded
    @POST("/get_information")
    void getHelpSection(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/get_information")
    void getParticularHelpSection(@FieldMap Map<String, String> map, Callback<BookingHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/initiate_plan_subscription")
    void initiatePlanPayment(@FieldMap Map<String, String> map, Callback<InitiatePaymentResponse> callback);

    /**
     * The driver's answer to the terms (i_agree).
     */
    @FormUrlEncoded
    @POST("/set_agreement_status")
    void settleUserDebt(@FieldMap Map<String, String> map, Callback<SettleUserDebt> callback);

    /**
     * Same path and signature as setLocalePreference, so the two send identical requests.
     */
    @FormUrlEncoded
    @POST("/set_locale_preference")
    void updateDriverLocale(@FieldMap Map<String, String> map, Callback<RegisterScreenResponse> callback);




}
