/*
 * Shows the breakdown of one driver invoice, whose id arrives as the "invoice_id" intent extra.
 * onCreate inflates the layout, finds and styles every value view, wires the back and e-mail
 * buttons, and only then calls fetchInvoiceDetails. That order matters because the request's
 * callback writes straight into those view fields through bindInvoiceDetails. bindInvoiceDetails
 * turns each amount into currency text, marks deductions with a leading minus, and uses the NA
 * string for values not yet set. The e-mail button asks the server to mail the same invoice, and
 * both the back button and system back leave through closeScreen's slide animation.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.InvoiceDetailResponse;
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback;
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.BaseActivity;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class InvoiceDetailsActivity extends BaseActivity {

    TextView titleText;
    ImageView backButton;
    /**
     * Read from the extras in onCreate. It stays 0 when the Intent has no extras, and that 0 is
     * then what both the fetch and the e-mail request send.
     */
    int invoiceId;
    LinearLayout rootLayout;
    /**
     * Heading above the total; its text depends on whether the invoice has been generated yet (see
     * bindInvoiceDetails).
     */
    TextView totalAmntLabel;
    /**
     * negativeImage is made visible only while the manual adjustment is below zero.
     */
    ImageView requestTypeImage, negativeImage;
    TextView invoiceGeneratedOnText, invoiceIdText, invoiceStatusText, dateFromValue, dateToValue, paidByCustomerValue;
    TextView paidUsingCustomerValue, paidByCompanyValue, cancelSubsidyValue, phoneDeductionValue, referralValue, manualAdjValue;
    TextView companyCommissionValue, outstandingAmntValue, totalAmntValue, paytmCashValue, rideMoneyValue, totalCompanyAmntValue;


    /**
     * Requests the invoice and binds it. On a network failure the error is logged and shown to the
     * user, and the views keep their layout defaults. A server error other than an invalid token also leaves the
     * screen unchanged.
     */
    private void fetchInvoiceDetails(final Activity activity){
        try {
            // Only the access token, the invoice id and the common fields are sent. Retrofit fills
            // the typed response model from the same answer.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", Data.userData.accessToken);
            params.put("invoice_id", String.valueOf(invoiceId));
            HomeUtil.addCommonParams(params);

            RestClient.getApiService().getInvoiceDetails(params, new Callback<InvoiceDetailResponse>() {
                @Override
                public void success(InvoiceDetailResponse invoiceDetailResponse, Response response) {
                    try {
                        // The raw body is parsed again only to look for an "error" field; the
                        // typed model is what gets bound to the views.
                        String result = new String(((TypedByteArray) response.getBody()).getBytes());
                        JSONObject jObj;
                        jObj = new JSONObject(result);

                        if (!jObj.isNull("error")) {
                            String errorMessage = jObj.getString("error");
                            // The token check ignores case, so any capitalisation of "invalid
                            // access token" logs the driver out through HomeActivity.
                            if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                                HomeActivity.logoutUser(activity, null);
                            }
                        } else {
                            // bindInvoiceDetails runs inside this try, so an exception part-way
                            // through binding is only printed. Rows set before it show the new
                            // values, and the rest keep their earlier text.
                            bindInvoiceDetails(invoiceDetailResponse);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("error", String.valueOf(error));
                    // The alert is skipped once the Activity is finishing, e.g. when the driver
                    // pressed back before the answer arrived.
                    if (!activity.isFinishing()) {
                        DialogPopup.showMessage(activity, "", activity.getString(R.string.connection_lost_message));
                    }
                }
            });
        } catch (Exception e) {
            // An exception while the request is being built, such as missing user data, is
            // printed, and no request goes out.
            e.printStackTrace();
        }

    }
    /**
     * Asks the server to e-mail this invoice to the driver, and shows its answer.
     */
    private void emailInvoice() {
        // No common fields are added to this map, unlike the one in fetchInvoiceDetails.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", Data.userData.accessToken);
        params.put("invoice_id", String.valueOf(invoiceId));
        new ApiCommon<FeedCommonResponse>(this).request(params, ApiName.SEND_EMAIL_INVOICE, new APICommonCallback<FeedCommonResponse>() {
            @Override
            public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
                // On success the server's own message is shown, whatever it says.
                DialogPopup.showMessage(InvoiceDetailsActivity.this, "", message);
            }

            @Override
            public boolean onOtherFlag(FeedCommonResponse feedCommonResponse, String message, int flag) {
                return false;
            }
        });
    }

    /**
     * Finishes the screen and swaps the default exit for the left_in/left_out slide. The
     * transition call follows finish() so that it applies to this exit.
     */
    public void closeScreen() {
        InvoiceDetailsActivity.this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Writes every row of the invoice into the view fields assigned in onCreate, so it can only
     * run after onCreate has found them. A null response closes the screen instead of leaving rows
     * unfilled.
     */
    public void bindInvoiceDetails(InvoiceDetailResponse invoiceDetailResponse){
        if(invoiceDetailResponse!=null) {
            // An invoice date of "0" marks an invoice not generated yet. The heading then reads as
            // a running total, and the date row shows the invoice_date label, ": " and the NA
            // string. Any other date string is formatted by DateOperations.convertDate.
            if(invoiceDetailResponse.getInvoiceDetails().getInvoiceDate().equalsIgnoreCase("0")){
                totalAmntLabel.setText(getResources().getString(R.string.total_amnt_till_now));
            } else {
                totalAmntLabel.setText(getResources().getString(R.string.amnt_credited));
            }
            if(invoiceDetailResponse.getInvoiceDetails().getInvoiceDate().equalsIgnoreCase("0")){
                invoiceGeneratedOnText.setText(getResources().getString(R.string.invoice_date) + ": " + getResources().getString(R.string.NA));
            } else {
                invoiceGeneratedOnText.setText(getResources().getString(R.string.invoice_date) + ": " + DateOperations.convertDate(invoiceDetailResponse.getInvoiceDetails().getInvoiceDate()));
            }
            // An invoice id of 0 shows as NA; any other id shows as its number, e.g. 1042 gives
            // the invoice_id label, ": " and "1042".
            if (invoiceDetailResponse.getInvoiceDetails().getInvoiceId().intValue()==0) {
                invoiceIdText.setText(getResources().getString(R.string.invoice_id) + ": " + getResources().getString(R.string.NA));
            } else {
                invoiceIdText.setText(getResources().getString(R.string.invoice_id) + ": " + invoiceDetailResponse.getInvoiceDetails().getInvoiceId());
            }
            // The status text is shown as the server sends it.
            invoiceStatusText.setText(invoiceDetailResponse.getInvoiceDetails().getInvoiceStatus());

            dateToValue.setText(DateOperations.convertDate(invoiceDetailResponse.getInvoiceDetails().getToDate()));

            dateFromValue.setText(DateOperations.convertDate(invoiceDetailResponse.getInvoiceDetails().getFromDate()));


            // Commission and outstanding amount can be null and then show NA. When present they
            // are shown as deductions with a leading minus, e.g. a commission of 150 shows "-"
            // before the formatted 150.
            if (invoiceDetailResponse.getInvoiceDetails().getCommission()==null) {
                companyCommissionValue.setText(getResources().getString(R.string.NA));
            } else {
                companyCommissionValue.setText("-" + Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getCommission()));
            }

            if (invoiceDetailResponse.getInvoiceDetails().getOutstandingAmount() == null) {
                outstandingAmntValue.setText(getResources().getString(R.string.NA));
            } else {
                outstandingAmntValue.setText("-" + Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getOutstandingAmount()));
            }

            // The remaining amounts are formatted with the invoice's currency unit and have no
            // null check.
            referralValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getReferralAmount()));

            totalAmntValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getTotalAmount()));

            // A negative manual adjustment is shown as its absolute value in red next to the minus
            // icon, e.g. -40 shows the formatted 40 with negativeImage visible. Zero or more hides
            // the icon and uses black text.
            if(invoiceDetailResponse.getInvoiceDetails().getManualAdjustment()<0){
                negativeImage.setVisibility(View.VISIBLE);
                manualAdjValue.setTextColor(getResources().getColor(R.color.red_status));
                manualAdjValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), Math.abs(invoiceDetailResponse.getInvoiceDetails().getManualAdjustment())));
            } else {
                negativeImage.setVisibility(View.GONE);
                manualAdjValue.setTextColor(getResources().getColor(R.color.black));
                manualAdjValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getManualAdjustment()));
            }

            // Phone deduction and paid-by-customer always get a leading minus, like commission and
            // outstanding amount.
            phoneDeductionValue.setText("-" + Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getPhoneDeduction()));

            cancelSubsidyValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getCancelSubsidy()));

            paidByCompanyValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getPaidByCompany()));

            paidUsingCustomerValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getPaidUsingCustomer()));

            paidByCustomerValue.setText("-" + Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getPaidByCustomer()));

            paytmCashValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getPaytmCash()));

            rideMoneyValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getRideMoney()));

            totalCompanyAmntValue.setText(Utils.formatCurrencyValue(invoiceDetailResponse.getInvoiceDetails().getCurrencyUnit(), invoiceDetailResponse.getInvoiceDetails().getTotalCompanyAmount()));
        } else {
            closeScreen();
        }
    }
    @Override
    public void onBackPressed() {
        // closeScreen finishes the Activity with the custom slide first, and super.onBackPressed
        // then runs the default back handling on the already finishing Activity.
        closeScreen();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_invoice);

        rootLayout = (LinearLayout) findViewById(R.id.linearLayoutRoot);
        // ASSL gets the root layout before any child view is looked up, and onDestroy releases the
        // same root.
        new ASSL(this, rootLayout, 1134, 720, false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is missing from the extras.
            invoiceId = (int) bundle.getInt("invoice_id");
        }

        backButton=(ImageView) findViewById(R.id.backBtn);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.invoice_detail);
        titleText.setTypeface(Fonts.regularFont(this));

        ((TextView) findViewById(R.id.dateTimeTextFrom)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.dateTimeTextTo)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewPaidByCstmr)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewPaidUsingCstmr)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewPaidByJugnoo)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewPaidByJugnoo)).setText(getString(R.string.paid_by_jugnoo, getString(R.string.appname)));
        ((TextView) findViewById(R.id.textViewCancelSubsidy)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewPhoneDeduction)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewReferral)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewManualAdj)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewJugnooCmsn)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewJugnooCmsn)).setText(getString(R.string.jugnoo_cmsn, getString(R.string.appname)));
        ((TextView) findViewById(R.id.textViewOutstandingAmnt)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewPaytmCash)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewRideMoney)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        ((TextView) findViewById(R.id.textViewTotalJugnooAmnt)).setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        // The labels above only get a font; two of them also get the app name inserted into their
        // text. The views from here on are the value fields that bindInvoiceDetails fills.
        totalAmntLabel=(TextView) findViewById(R.id.textViewTotalAmnt);
        totalAmntLabel.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        invoiceGeneratedOnText =(TextView) findViewById(R.id.textViewCurrentInvoiceGeneratedOn);
        invoiceGeneratedOnText.setTypeface(Fonts.regularFont(this), Typeface.NORMAL);
        paidByCustomerValue =(TextView) findViewById(R.id.textViewPaidByCstmrValue);
        paidByCustomerValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        paidUsingCustomerValue =(TextView) findViewById(R.id.textViewPaidUsingCstmrValue);
        paidUsingCustomerValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        paidByCompanyValue =(TextView) findViewById(R.id.textViewPaidByJugnooValue);
        paidByCompanyValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        cancelSubsidyValue =(TextView) findViewById(R.id.textViewCancelSubsidyValue);
        cancelSubsidyValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        phoneDeductionValue =(TextView) findViewById(R.id.textViewPhoneDeductionValue);
        phoneDeductionValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        referralValue =(TextView) findViewById(R.id.textViewReferralValue);
        referralValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        manualAdjValue =(TextView) findViewById(R.id.textViewManualAdjValue);
        manualAdjValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        companyCommissionValue =(TextView) findViewById(R.id.textViewJugnooCmsnValue);
        companyCommissionValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        outstandingAmntValue =(TextView) findViewById(R.id.textViewOutstandingAmntValue);
        outstandingAmntValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);
        totalAmntValue =(TextView) findViewById(R.id.textViewTotalAmntValue);
        totalAmntValue.setTypeface(Fonts.regularFont(this), Typeface.BOLD);


        invoiceIdText =(TextView) findViewById(R.id.textViewCurrentInvoiceId);
        invoiceIdText.setTypeface(Fonts.regularFont(this));
        invoiceStatusText =(TextView) findViewById(R.id.textViewCurrentInvoiceStatus);
        invoiceStatusText.setTypeface(Fonts.regularFont(this));

        dateFromValue = (TextView) findViewById(R.id.dateTimeValueFrom);
        dateFromValue.setTypeface(Fonts.regularFont(this));
        dateToValue = (TextView) findViewById(R.id.dateTimeValueTo);
        dateToValue.setTypeface(Fonts.regularFont(this));

        paytmCashValue =(TextView) findViewById(R.id.textViewPaytmCashValue);
        paytmCashValue.setTypeface(Fonts.regularFont(this));
        rideMoneyValue =(TextView) findViewById(R.id.textViewRideMoneyValue);
        rideMoneyValue.setTypeface(Fonts.regularFont(this));
        totalCompanyAmntValue =(TextView) findViewById(R.id.textViewTotalJugnooAmntValue);
        totalCompanyAmntValue.setTypeface(Fonts.regularFont(this));


        requestTypeImage = (ImageView) findViewById(R.id.imageViewRequestType);
        negativeImage = (ImageView) findViewById(R.id.imageViewNegetive5);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
        // The e-mail request needs only invoiceId, so it works even before the details have
        // arrived.
        findViewById(R.id.buttonEmailInvoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailInvoice();
            }
        });
        // Runs last so that every view field above is assigned before the response can be bound.
        fetchInvoiceDetails(InvoiceDetailsActivity.this);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what ASSL set up on the root layout, then asks the runtime for a garbage
        // collection, which System.gc treats only as a hint.
        ASSL.releaseLayout(rootLayout);
        System.gc();
    }

    /**
     * onResume, onStart and onStop only call the superclass and add no behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
