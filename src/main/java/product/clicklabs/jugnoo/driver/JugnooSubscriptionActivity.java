/*
 * Shows a driver their subscription plans and takes them through buying one. onCreate wires the
 * views and calls fetchPlans. When the server answers without error, showPlans draws one of two
 * modes: active plans with savings, or available plans with a price breakup. Submit sends the
 * selected plan id to initiatePayment, which on success stacks the payment fragment. That fragment
 * reports back through onPaymentResult, which pops it and, after a successful payment, schedules a
 * plan refetch on the shared handler. onDestroy clears every pending callback on that handler.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.FetchDriverPlansResponse;
import product.clicklabs.jugnoo.driver.datastructure.InitiatePaymentResponse;
import product.clicklabs.jugnoo.driver.datastructure.PlanDetails;
import product.clicklabs.jugnoo.driver.fragments.JugnooPlanPaymentFragment;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implements the fragment's listener so JugnooPlanPaymentFragment can hand the payment outcome
 * back through onPaymentResult.
 */
public class JugnooSubscriptionActivity extends BaseFragmentActivity implements JugnooPlanPaymentFragment.OnFragmentInteractionListener {

    private CardView breakUpCard;
    private Button submitButton;
    private TextView savingsLabel, offersLabel, outstandingLabel, infoText;
    private RecyclerView plansRecyclerView;
    /**
     * Assigned only in showPlans, and only when the plan list is non-empty; that is also the only
     * case where the submit button can become visible.
     */
    private SubscriptionPlansAdapter plansAdapter;
    /**
     * outstandingAmount and currencyUnit are stored by showPlans so that updateBreakUp can rebuild
     * the breakup from any plan price it is given later.
     */
    private Double outstandingAmount;
    private String currencyUnit;
    /**
     * Shared by the 250 ms delayed render in fetchPlans and the post-payment refresh; onDestroy
     * removes all of its callbacks at once.
     */
    private Handler handler = new Handler();
    /**
     * Reloads the plans after a successful payment, so the newly active plan and updated savings
     * are shown.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fetchPlans(JugnooSubscriptionActivity.this);
        }
    };

    @Override
    public void onBackPressed() {
        // A non-empty back stack here means the payment fragment is on top, since
        // openPaymentFragment is the only code shown that adds to it. Leaving it mid-payment needs
        // confirmation.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getBackStackEntryCount() > 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.cancel_transaction_warning);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Toast.makeText(JugnooSubscriptionActivity.this,R.string.transaction_failed,Toast.LENGTH_SHORT).show();
                    // Calls super directly rather than onBackPressed(), which would reopen this
                    // dialog. With the fragment still stacked, this pops the payment fragment
                    // instead of closing the activity.
                    JugnooSubscriptionActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        else {
            // With no payment in progress, back behaves normally and finishes the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jugnoo_subscription);

        breakUpCard = findViewById(R.id.cardViewBreakUp);
        savingsLabel = findViewById(R.id.label_savings);
        infoText = findViewById(R.id.info_text);
        offersLabel = findViewById(R.id.label_offers);
        outstandingLabel = findViewById(R.id.label_outstanding);
        plansRecyclerView = findViewById(R.id.recyclerViewPlans);
        plansRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator)plansRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The breakup rows share one layout, so each row's tvLabel is given its own caption below;
        // updateBreakUp later fills the matching tvValue.
        plansRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((TextView)findViewById(R.id.layoutPlanBreakup).findViewById(R.id.tvLabel)).setText(R.string.plan_amount);
        ((TextView)findViewById(R.id.layoutOutstandingBreakUp).findViewById(R.id.tvLabel)).setText(R.string.label_outstanding_amount);
        ((TextView)findViewById(R.id.layoutTotalBreakUp).findViewById(R.id.tvLabel)).setText(R.string.label_total_amount);

        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton = findViewById(R.id.buttonSubmitRequest);
        // The button is disabled before the request to block duplicate payment attempts; every
        // outcome of initiatePayment turns it back on.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanDetails planDetails = plansAdapter.getSelectedPlan();
                // With no plan selected the click does nothing.
                if (planDetails != null){
                    submitButton.setEnabled(false);
                    initiatePayment(planDetails.getPlanId(),JugnooSubscriptionActivity.this);
                }
            }
        });
        // Initial load; showPlans runs only after a successful, error-free response.
        fetchPlans(this);
    }

    /**
     * Shows a loading dialog and requests plans for the logged-in driver. Only the success path
     * without an "error" field keeps the dialog open until the delayed render; every other path
     * dismisses it and shows a retry message.
     */
    private void fetchPlans(final Activity context) {
        try {
            DialogPopup.showLoadingDialog(context, context.getString(R.string.loading));
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            params.put("phone_no", Data.userData.phone);
            HomeUtil.addCommonParams(params);
            RestClient.getApiService().fetchDriverPlans(params, new Callback<FetchDriverPlansResponse>() {
                @Override
                public void success(final FetchDriverPlansResponse plansResponse, Response response) {
                    try {
                        // Re-reads the raw body as JSON to check for an "error" field that the
                        // typed response does not expose. If the body isn't a TypedByteArray or
                        // isn't JSON, the catch below shows the retry message.
                        String jsonString = new String(((TypedByteArray) response.getBody()).getBytes());
                        JSONObject jObj = new JSONObject(jsonString);
                        if (!jObj.isNull("error")) {
                            DialogPopup.dismissProgressDialog();
                            String error = jObj.getString("error");
                            // An invalid access token logs the driver out; any other server error
                            // only offers a retry.
                            if ("invalid access token".equalsIgnoreCase(error.toLowerCase())) {
                                HomeActivity.logoutUser(context, null);
                            } else {
                                DialogPopup.showMessage(context, "", context.getString(R.string.error_occured_tap_to_retry));
                            }
                        }
                        else {
                            // Rendering waits 250 ms on the shared handler, and the loading dialog
                            // stays visible until then. If the activity is destroyed first,
                            // onDestroy removes this callback.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DialogPopup.dismissProgressDialog();
                                    showPlans(plansResponse);
                                }
                            },250);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        try {
                            DialogPopup.showMessage(context, "", context.getString(R.string.error_occured_tap_to_retry));
                            DialogPopup.dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogPopup.dismissProgressDialog();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        DialogPopup.dismissProgressDialog();
                        DialogPopup.showMessage(context, "", context.getString(R.string.error_occured_tap_to_retry));
                    } catch (Exception e) {
                        DialogPopup.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            DialogPopup.dismissProgressDialog();
            DialogPopup.showMessage(context, "", context.getString(R.string.error_occured_tap_to_retry));
            e.printStackTrace();
        }
    }

    /**
     * Requests a payment page for the chosen plan and, if the response carries data, opens it in
     * the payment fragment. The submit button is re-enabled on every path, including an exception
     * thrown while building the request.
     */
    private void initiatePayment(int planId, final Activity context) {
        try {
            DialogPopup.showLoadingDialog(this, getString(R.string.loading));
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            params.put("plan_id", String.valueOf(planId));
            HomeUtil.addCommonParams(params);
            RestClient.getApiService().initiatePlanPayment(params, new Callback<InitiatePaymentResponse>() {
                @Override
                public void success(InitiatePaymentResponse initiatePaymentResponse, Response response) {
                    try {
                        // The dialog is dismissed before the error check, so every success path
                        // closes it, not only the error-free one.
                        String jsonString = new String(((TypedByteArray) response.getBody()).getBytes());
                        DialogPopup.dismissProgressDialog();
                        JSONObject jObj = new JSONObject(jsonString);
                        if (!jObj.isNull("error")) {
                            String error = jObj.getString("error");
                            if ("invalid access token".equalsIgnoreCase(error.toLowerCase())) {
                                HomeActivity.logoutUser(context, null);
                            } else {
                                DialogPopup.showMessage(context, "", context.getString(R.string.error_occured_tap_to_retry));
                            }
                        }
                        else {
                            // A response with no data closes the dialog and re-enables the button,
                            // but nothing else happens.
                            if (initiatePaymentResponse.getData() != null){
                                InitiatePaymentResponse.InitiatePaymentResponseData data = initiatePaymentResponse.getData();
                                openPaymentFragment(data.getHtmlString(),initiatePaymentResponse.getPrice(),initiatePaymentResponse.getPlanDescription());
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        try {
                            DialogPopup.showMessage(context, "", context.getString(R.string.error_occured_tap_to_retry));
                            DialogPopup.dismissProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogPopup.dismissProgressDialog();
                        }
                    }
                    // Placed after the try/catch so the button comes back whether parsing
                    // succeeded or threw.
                    submitButton.setEnabled(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        DialogPopup.dismissProgressDialog();
                        DialogPopup.showMessage(context, "", context.getString(R.string.error_occured_tap_to_retry));
                    } catch (Exception e) {
                        DialogPopup.dismissProgressDialog();
                        e.printStackTrace();
                    }
                    submitButton.setEnabled(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DialogPopup.dismissProgressDialog();
            submitButton.setEnabled(true);
        }
    }



    /**
     * The fragment is added over rlFragment rather than replacing it, and pushed on the back
     * stack. That lets onBackPressed detect it, and lets super.onBackPressed or onPaymentResult
     * pop it back to the plan list.
     */
    private void openPaymentFragment(String htmlString,String price,String planDescription){

        getSupportFragmentManager().beginTransaction()
                .add(R.id.rlFragment, JugnooPlanPaymentFragment.newInstance(htmlString,price,planDescription), JugnooPlanPaymentFragment.class.getName())
                .addToBackStack(JugnooPlanPaymentFragment.class.getName())
                .commit();
    }

    /**
     * Chooses a mode. If any active plans exist, they are listed read-only with savings and no
     * submit button. Otherwise the available plans are listed with a breakup of the preselected
     * plan. The list, the offers label and the submit button visibility are then set the same way
     * for both modes.
     */
    private void showPlans(FetchDriverPlansResponse plansResponse) {
        // Stored before branching so that updateBreakUp sees the latest outstanding amount and
        // currency in either mode.
        outstandingAmount = plansResponse.getOutstandingAmount();
        currencyUnit = plansResponse.getCurrencyUnit();
        ArrayList<PlanDetails> plansToShow = null;
        boolean showPlansAsActive = false;
        // A null list and an empty list both fall through to available-plans mode.
        if (plansResponse.getActivePlans() != null && plansResponse.getActivePlans().size() != 0){
            showPlansAsActive = true;
            plansToShow = plansResponse.getActivePlans();
            offersLabel.setText(R.string.label_active_plan);
            String planDetails = null;
            if (plansToShow != null && plansToShow.size() > 0){
                // Only the first active plan's message is shown, rendered from HTML and
                // highlighted in red as a status notice.
                planDetails = plansToShow.get(0).getPlanMessage();
            }
            if (!TextUtils.isEmpty(planDetails)){
                infoText.setText(Utils.trimSpanned(Html.fromHtml(planDetails)));
                infoText.setVisibility(View.VISIBLE);
                infoText.setTextColor(ContextCompat.getColor(this,R.color.red_status));
            }
            else{
                infoText.setVisibility(View.GONE);
            }

            if (plansResponse.getCurrentSavings() != null) {
                String formattedAmount = Utils.formatCurrencyValue(plansResponse.getCurrencyUnit(), plansResponse.getCurrentSavings());
                String label = getString(R.string.label_current_savings)+" ";
                Spannable span = new SpannableString(label + formattedAmount);
                // Only the label and its trailing space are coloured black, so the amount keeps
                // the view's own colour. With a label of length L, the span covers characters 0 to
                // L, exclusive.
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                savingsLabel.setText(span);
                savingsLabel.setVisibility(View.VISIBLE);
            } else {
                savingsLabel.setVisibility(View.GONE);
            }
            if (plansResponse.getTotalSavings() != null){
                String formattedAmount = Utils.formatCurrencyValue(plansResponse.getCurrencyUnit(), plansResponse.getTotalSavings());
                String label = getString(R.string.label_total_savings)+" ";
                Spannable span = new SpannableString(label + formattedAmount);
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Total savings are shown in outstandingLabel; in available mode that view stays
                // hidden.
                outstandingLabel.setText(span);
                outstandingLabel.setVisibility(View.VISIBLE);
            }else {
                outstandingLabel.setVisibility(View.GONE);
            }
            // An active plan cannot be bought again here, so the submit button and the price
            // breakup are hidden.
            submitButton.setVisibility(View.GONE);
            breakUpCard.setVisibility(View.GONE);
        }
        else{
            // The server message is shown in black here, while active-plan messages use red.
            if (!TextUtils.isEmpty(plansResponse.getMessage())){
                infoText.setText(Utils.trimSpanned(Html.fromHtml(plansResponse.getMessage())));
                infoText.setTextColor(ContextCompat.getColor(this,R.color.black));
                infoText.setVisibility(View.VISIBLE);
            }
            else{
                infoText.setVisibility(View.GONE);
            }
            offersLabel.setText(R.string.label_available_plans);
            plansToShow = plansResponse.getAvailablePlans();
            Double currentSelectedPlanPrice = null;
            // Outstanding is not shown as a label in this mode; it appears instead as a row in the
            // breakup card drawn by updateBreakUp.
            if (plansResponse.getOutstandingAmount() != null){
                outstandingAmount = plansResponse.getOutstandingAmount();
                currencyUnit = plansResponse.getCurrencyUnit();
                outstandingLabel.setVisibility(View.GONE);
            }
            else{
                outstandingLabel.setVisibility(View.GONE);
            }
            // A null list is treated as empty. If several plans are marked selected, the last
            // one's amount wins.
            for (PlanDetails planDetails : plansToShow != null ? plansToShow : new ArrayList<PlanDetails>()) {
                if (planDetails.isSelected()){
                    currentSelectedPlanPrice = planDetails.getAmount();
                }
            }
            // A null price, meaning nothing is preselected, hides the breakup card.
            updateBreakUp(currentSelectedPlanPrice);
            savingsLabel.setVisibility(View.GONE);
        }
        if (plansToShow != null && plansToShow.size() > 0) {
            plansRecyclerView.setVisibility(View.VISIBLE);
            plansAdapter = new SubscriptionPlansAdapter(this, plansToShow, plansRecyclerView,showPlansAsActive);
            plansRecyclerView.setAdapter(plansAdapter);
            // Submit appears only when there are available plans to buy, never in active mode.
            submitButton.setVisibility(showPlansAsActive ? View.GONE : View.VISIBLE);
            offersLabel.setVisibility(View.VISIBLE);
        } else {
            plansRecyclerView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            offersLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the plan, outstanding and total rows from the given price and the stored
     * outstandingAmount. For example, a price of 500 with 120 outstanding shows 500, 120 and 620.
     * With outstanding null, the outstanding row and its divider are hidden and the total is 500.
     * A null price hides the whole card.
     */
    public void updateBreakUp(Double currentSelectedPlanPrice){
        if (currentSelectedPlanPrice != null) {
            if (outstandingAmount == null){
                findViewById(R.id.layoutOutstandingBreakUp).setVisibility(View.GONE);
                findViewById(R.id.dividerBelowOutstandingBreakup).setVisibility(View.GONE);
            }
            else{
                findViewById(R.id.layoutOutstandingBreakUp).setVisibility(View.VISIBLE);
                findViewById(R.id.dividerBelowOutstandingBreakup).setVisibility(View.VISIBLE);
                String formattedAmount = Utils.formatCurrencyValue(currencyUnit, outstandingAmount);
                TextView tvValue = findViewById(R.id.layoutOutstandingBreakUp).findViewById(R.id.tvValue);
                tvValue.setText(formattedAmount);
            }

            String formattedAmount = Utils.formatCurrencyValue(currencyUnit,currentSelectedPlanPrice);
            TextView tvValue = findViewById(R.id.layoutPlanBreakup).findViewById(R.id.tvValue);
            tvValue.setText(formattedAmount);
            Double total = currentSelectedPlanPrice;
            if (outstandingAmount != null){
                // Both values are unboxed Doubles here; the null check above keeps the outstanding
                // amount from being unboxed when it is absent.
                total += outstandingAmount;
            }
            formattedAmount = Utils.formatCurrencyValue(currencyUnit,total);
            tvValue = findViewById(R.id.layoutTotalBreakUp).findViewById(R.id.tvValue);
            tvValue.setText(formattedAmount);

            breakUpCard.setVisibility(View.VISIBLE);
        } else {
            breakUpCard.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        try{
            // Drops the pending delayed render and the refresh so neither runs against a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPaymentResult(boolean success) {
        if (success){
            super.onBackPressed();
            Toast.makeText(this,R.string.transaction_successful,Toast.LENGTH_SHORT).show();
            // The loading dialog covers the 6 second wait before refreshRunnable refetches the
            // plans. fetchPlans then shows its own loading dialog and dismisses it when the
            // request finishes.
            DialogPopup.showLoadingDialog(this,getString(R.string.loading));
            handler.postDelayed(refreshRunnable,6000);

        }
        else{
            Toast.makeText(this,R.string.transaction_failed,Toast.LENGTH_SHORT).show();
            // On failure the fragment is popped and the plan list stays as it was, with no
            // refetch.
            super.onBackPressed();
        }
    }
}
