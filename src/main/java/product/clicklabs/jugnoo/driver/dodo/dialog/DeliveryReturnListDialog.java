/*
 * Shows a dialog listing delivery return reasons from the shared Data.deliveryReturnOptions and
 * sends the chosen reason to the server as a delivery cancellation. show builds the view, resets
 * every option's selection, then resolves the DeliveryInfo for the given customer and delivery id;
 * the submit button reads the first selected option and calls submitCancellation. That call posts
 * the engagement, location and ride metrics, and on a completed flag marks the stored DeliveryInfo
 * cancelled and hands the response to HomeActivity. The deliveryInfo field that show sets is what
 * submitCancellation reads and updates, so show must run first.
 */
package product.clicklabs.jugnoo.driver.dodo.dialog;

import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeActivity;
import product.clicklabs.jugnoo.driver.JSONParser;
import product.clicklabs.jugnoo.driver.SplashNewActivity;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.dodo.adapters.ReturnOptionsListAdapter;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfo;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryStatus;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Fonts;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class DeliveryReturnListDialog {
    /**
     * Used by submitCancellation for location, ride metrics and popups; show takes its own
     * activity argument for building the views.
     */
    private HomeActivity activity;
    private ReturnOptionsListAdapter adapter;
    /**
     * Replaced on each show, after dismiss2 closes the previous one.
     */
    private Dialog dialog = null;
    private int deliveryId;
    /**
     * Resolved in show from the customer's delivery list; submitCancellation and its callback
     * change this same object rather than a copy.
     */
    private DeliveryInfo deliveryInfo;
    /**
     * Key for Data.getCustomerInfo, passed in its string form.
     */
    private int customerIndex;

    public DeliveryReturnListDialog(HomeActivity activity, int customerIndex, int deliveryId) {
        this.activity = activity;
        this.customerIndex = customerIndex;
        this.deliveryId = deliveryId;
    }

    /**
     * Resets every option to unselected so a reopened dialog starts with nothing chosen; with no
     * options list, or on any error, it backs out through onBackPressed. The adapter must already
     * exist, which show ensures by creating it first.
     */
    private void clearSelection() {
        try {
            if(Data.deliveryReturnOptions != null) {
                for (int i=0;i< Data.deliveryReturnOptions.size();i++) {
                    Data.deliveryReturnOptions.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
            } else {
                activity.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.onBackPressed();
        }
    }

    public void show(final HomeActivity activity, String message, String positiveBtnText, String negativeBtnText, final boolean canceledOnTouchOutside) {
        try {
            // Closes any dialog this object is already showing so only one is on screen.
            dismiss2();

            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_delivery_return_reason);

            final RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.rv);
            new ASSL(activity, relative, 1134, 720, true);

            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // One flag controls both back-button cancel and outside-touch cancel.
            dialog.setCancelable(canceledOnTouchOutside);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            final TextView textViewMessage = (TextView) dialog.findViewById(R.id.textMessage);
            textViewMessage.setTypeface(Fonts.regular(activity));
            textViewMessage.setMovementMethod(new ScrollingMovementMethod());
            // Caps the message at 800 scaled units; longer text scrolls inside the view.
            textViewMessage.setMaxHeight((int) (ASSL.scale() * 800f));
            textViewMessage.setText(message);


            final RecyclerView recyclerViewContacts = (RecyclerView) dialog.findViewById(R.id.recyclerViewReturnOptions);
            recyclerViewContacts.setLayoutManager(new LinearLayoutManager(activity));
            recyclerViewContacts.setItemAnimator(new DefaultItemAnimator());
            recyclerViewContacts.setHasFixedSize(false);

            adapter = new ReturnOptionsListAdapter(activity);

            recyclerViewContacts.setAdapter(adapter);

            // with fewer than 10 options the list is sized to fit its rows
            if(Data.deliveryReturnOptions != null && Data.deliveryReturnOptions.size() < 10) {
                // Each row gets 65 scaled units, so 4 options give a 260-unit list; with 10 or
                // more, or no list, the layout's own height applies.
                float height = 65f * Data.deliveryReturnOptions.size();
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) recyclerViewContacts.getLayoutParams();
                layoutParams1.height = (int) (height * ASSL.scale());
                recyclerViewContacts.setLayoutParams(layoutParams1);
            }


            final Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
            btnSubmit.setTypeface(Fonts.regular(activity));
            // An empty string keeps the button text from the layout.
            if (!"".equalsIgnoreCase(positiveBtnText)) {
                btnSubmit.setText(positiveBtnText);
            }

            final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setTypeface(Fonts.regular(activity));
            if (!"".equalsIgnoreCase(negativeBtnText)) {
                btnCancel.setText(negativeBtnText);
            }
            clearSelection();

            try {
                // Finds the stored DeliveryInfo equal by id to a throwaway id-only instance; if
                // the customer or delivery is missing, indexOf gives -1 and get throws, so the
                // screen backs out and the dialog is never shown.
                CustomerInfo customerInfo = Data.getCustomerInfo(String.valueOf(customerIndex));
                deliveryInfo = customerInfo.getDeliveryInfos().get(customerInfo.getDeliveryInfos().indexOf(new DeliveryInfo(deliveryId)));
            } catch (Exception e) {
                e.printStackTrace();
                activity.onBackPressed();
                return;
            }

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before validating, so a missing selection shows its alert with the
                    // dialog already closed.
                    dialog.dismiss();
                    String selectedReason = "";
                    if(Data.deliveryReturnOptions != null) {
                        // Only the first selected option is used, even if several are marked.
                        for (int i=0;i< Data.deliveryReturnOptions.size();i++) {
                            if(Data.deliveryReturnOptions.get(i).isSelected()) {
                                selectedReason = Data.deliveryReturnOptions.get(i).getReason();
                                break;
                            }
                        }
                    } else {
                        return;
                    }
                    // No selection leaves the empty string, so only an alert appears and nothing
                    // is sent.
                    if("".equalsIgnoreCase(selectedReason)) {
                        DialogPopup.alertPopup(activity, "", activity.getResources().getString(R.string.select_reason));
                    } else {
                        DeliveryReturnListDialog.this.submitCancellation(selectedReason);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            // Gives rl1 a click handler that does nothing, so taps on it trigger no action.
            dialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Taps on the outer rv area dismiss only when outside-touch cancel was requested.
            dialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canceledOnTouchOutside) {
                        dismiss2();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cancellation with the reason passed as profile and relies on deliveryInfo having
     * been set by show. Without network it shows the internet alert and sends nothing.
     */
    public void submitCancellation(final String profile){
        try {

            if(AppStatus.getInstance(activity).isNetworkAvailable(activity)){

                // The loading popup is closed in the success callback, the failure callback and
                // the outer catch.
                DialogPopup.showLoading(activity, activity.getResources().getString(R.string.loading));

                CustomerInfo customerInfo = Data.getCustomerInfo(String.valueOf(customerIndex));

                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", Data.userData.accessToken);
                params.put("engagement_id", String.valueOf(customerInfo.getEngagementId()));
                params.put("reference_id", String.valueOf(customerInfo.getReferenceId()));
                params.put("delivery_id", String.valueOf(deliveryInfo.getDeliveryId()));
                params.put("cancel_reason", profile);
                params.put("latitude", String.valueOf(activity.getMyLocation().getLatitude()));
                params.put("longitude", String.valueOf(activity.getMyLocation().getLongitude()));
                params.put("app_version", "" + Data.appVersion);

                // Computed once and reused both in the request and when updating deliveryInfo on
                // success.
                double distance = activity.getTotalDistance(customerInfo);
                long rideTime = activity.getRideTime(customerInfo);
                long waitTime = activity.getWaitTime(customerInfo);
                params.put("distance", String.valueOf(distance));
                // The request carries seconds, e.g. a 125000 ms ride time is sent as 125.
                params.put("ride_time", String.valueOf(rideTime / 1000));
                params.put("wait_time", String.valueOf(waitTime / 1000));


                RestClient.getApiService().cancelDelivery(params, new Callback<RegisterScreenResponse>(){
                    @Override
                    public void success(RegisterScreenResponse registerScreenResponse, Response response) {
                        DialogPopup.dismissLoading();
                        try {

                            // Parses the raw body instead of the RegisterScreenResponse model, so
                            // fields outside that model, such as status, can be read.
                            String responseString = new String(((TypedByteArray) response.getBody()).getBytes());
                            JSONObject jObj;
                            jObj = new JSONObject(responseString);
                            // A missing flag counts as ACTION_COMPLETE.
                            int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
                            String message = JSONParser.getServerMessage(jObj);
                            // The flag decides the outcome only when checkApiErrors returns false.
                            if(!SplashNewActivity.checkApiErrors(activity, jObj, flag, null)) {
                                if(ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag){
                                    // Updates status, metrics and reason on the stored object
                                    // before handing the response to HomeActivity.
                                    deliveryInfo.setStatus(DeliveryStatus.CANCELLED.getOrdinal());
                                    // Ride time and wait time land in the start and end time
                                    // slots, in milliseconds.
                                    deliveryInfo.updateMetrics(distance, rideTime, waitTime);
                                    deliveryInfo.setCancelReason(profile);
                                    activity.processDeliveryResponse(jObj, customerInfo);
                                    try {
                                        // Moves to the previous position; a failure here is logged
                                        // without stopping the status popup below.
                                        activity.setDeliveryPosition(deliveryInfo.getPosition() - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A missing status counts as 0, which shows the server message
                                    // with a listener that does nothing.
                                    int status = jObj.optInt("status", 0);
                                    if (status == 0) {
                                        DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                                    }
                                } else{
                                    DialogPopup.alertPopup(activity, "", message);
                                }

                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DialogPopup.dismissLoading();
                    }
                });
            }
            else {
                DialogPopup.alertPopup(activity,"", activity.getResources().getString(R.string.check_internet_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogPopup.dismissLoading();
        }
    }



    /**
     * Closes the dialog only when one exists and is showing; any error is ignored.
     */
    public void dismiss2() {
        try {
            if(dialog != null){
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }
}
