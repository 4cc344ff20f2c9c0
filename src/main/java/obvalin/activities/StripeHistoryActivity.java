/*
 * Loads the agent's Stripe account from the server and shows it as one block of text, with the
 * bank account number masked. The FleetInfo it holds does not affect the request. It is passed on
 * unchanged when Edit hands over to StripeActivity.
 */
package obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.FleetInfo;
import obvalin.model.kycdetails.KycDetails;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * The agent's registered Stripe account, shown once it is set up (from the side menu's payment
 * details, or after StripeActivity). Edit opens StripeActivity on the same account.
 */
public class StripeHistoryActivity extends BaseActivity implements View.OnClickListener {
    private FleetInfo fleetInfo;
    private TextView accountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obvalin_stripe_history);
        Bundle extras = getIntent().getExtras();
        // When the intent carries any extras, the value under FleetInfo's class name is used even
        // if that key is missing. Only an intent with no extras at all falls back to the app
        // manager's copy.
        fleetInfo = extras != null ? extras.getParcelable(FleetInfo.class.getName()) : getAppManager().getFleetInfo();
        // The one text view that shows either the account block or the "no data found" text.
        accountText = findViewById(R.id.tvJobStatus);
        ((TextView) findViewById(R.id.tvStripeTitle)).setText(Restring.getTranslatedString(this, R.string.account_details));
        Utils.setOnClickListeners(this, findViewById(R.id.llBack), findViewById(R.id.btnSubmit));
        fetchStripeDetails();
    }

    private void fetchStripeDetails() {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        // The answer only fills accountText, so the screen stays usable whatever comes back.
        RestClient.getApiInterface(this).getStripeDetailsFleet(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                showAccount(commonResponse.parseData(KycDetails.class));
            }

            @Override
            public void onError(APIError error) {
                // A failed request shows the same text as an answer without parsable details.
                accountText.setText(Restring.getTranslatedString(StripeHistoryActivity.this, R.string.no_data_found));
            }
        });
    }

    /**
     * Name, account id and the last four digits of the bank account, one per line.
     */
    private void showAccount(KycDetails details) {
        if (details == null) {
            accountText.setText(Restring.getTranslatedString(this, R.string.no_data_found));
            return;
        }
        // Each part goes on its own line. Missing names or ids become empty strings rather than
        // the text "null".
        StringBuilder text = new StringBuilder();
        if (details.getLegalEntity() != null) {
            text.append(Utils.nullToEmpty(details.getLegalEntity().getFirstName())).append(' ')
                    .append(Utils.nullToEmpty(details.getLegalEntity().getLastName())).append('\n');
        }
        text.append(Utils.nullToEmpty(details.getAccountId()));
        // A number longer than four characters keeps only its last four: "000123456789" shows as
        // "****6789". One of four or fewer, such as "6789", shows whole.
        if (details.getBankDetails() != null) {
            String number = Utils.nullToEmpty(details.getBankDetails().getAccountNumber());
            text.append('\n').append(Restring.getTranslatedString(this, R.string.account_number)).append(": ")
                    .append(number.length() > 4 ? "****" + number.substring(number.length() - 4) : number);
        }
        // The trim drops a leading " \n" when the legal entity has no names, and any space left at
        // either end.
        accountText.setText(text.toString().trim());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llBack) {
            Transition.exit(this);
        } else if (id == R.id.btnSubmit) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            // The account goes on under the same key this screen reads its own from, along with
            // the side-menu flag and button type 1.
            bundle.putBoolean("is_from_side_menu", true);
            bundle.putInt("button_type", 1);
            Transition.openActivity(this, StripeActivity.class, bundle);
            // This screen closes, so back from StripeActivity does not return to it.
            finish();
        }
    }
}
