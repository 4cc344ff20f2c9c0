/*
 * Shows the details of one support ticket, which it reads as JSON from the "extras" string of the
 * launching intent and parses with Gson into a TicketResponse.TicketDatum. onCreate first parses
 * the ticket, then binds and styles every view, wires the back and call actions, and finally fills
 * the views from the ticket, showing or hiding optional rows. Parse failures and fill failures are
 * caught separately. If the ticket is missing or cannot be parsed, it stays null and every view
 * keeps its layout default. Closing the screen, by either route, goes through closeScreen so the
 * left-slide exit animation is applied.
 */
package product.clicklabs.jugnoo.driver;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import product.clicklabs.jugnoo.driver.retrofit.model.TicketResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.BaseActivity;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.PermissionCommon;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

public class DriverTicketDetails extends BaseActivity {


    LinearLayout rootLayout;

    /**
     * Only read in onRequestPermissionsResult, where it is null-checked before use.
     */
    private PermissionCommon permissionHelper;

    View backButton;
    TextView titleText, complainIdLabel, complainIdText, statusText, createdOnLabel, createdOnText, rideTypeLabel, rideTypeText,
            updatedOnLabel, updatedOnText, manualAdjLabel, manualAdjText, complainLabel, complainText, callText, scrollText;

    ImageView statusImage;
    LinearLayout createdOnLayout, rideTypeLayout, updatedOnLayout, manualAdjLayout, complainLayout;
    RelativeLayout callLayout;

    ScrollView scrollView;
    LinearLayout mainLayout;

    /**
     * Parsed in onCreate. It stays null when the extra is absent or not valid JSON for
     * TicketDatum.
     */
    TicketResponse.TicketDatum ticket;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_ticket_details);

        try{
            // Parsing sits in its own try so a bad extra only leaves ticket null. Layout binding
            // and listener setup below still run.
            String extra = getIntent().getStringExtra("extras");
            ticket = new Gson().fromJson(extra, TicketResponse.TicketDatum.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootLayout = (LinearLayout) findViewById(R.id.relative);
        // ASSL.releaseViews in onDestroy receives this same rootLayout.
        new ASSL(DriverTicketDetails.this, rootLayout, 1134, 720, false);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mainLayout = (LinearLayout) findViewById(R.id.mainLinear);
        scrollText = (TextView) findViewById(R.id.textViewScroll);


        backButton = findViewById(R.id.backBtn);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setTypeface(Fonts.regular(DriverTicketDetails.this), Typeface.BOLD);
        statusImage = (ImageView) findViewById(R.id.imageViewStatus);

        createdOnLayout = (LinearLayout) findViewById(R.id.linearLayoutCreatedOn);
        rideTypeLayout = (LinearLayout) findViewById(R.id.linearLayoutRideType);
        updatedOnLayout = (LinearLayout) findViewById(R.id.linearLayoutUpdatedOn);
        manualAdjLayout = (LinearLayout) findViewById(R.id.linearLayoutManualAdj);
        complainLayout = (LinearLayout) findViewById(R.id.linearLayoutComplain);
        callLayout = (RelativeLayout) findViewById(R.id.relativeLayoutCall1);

        complainIdLabel = (TextView) findViewById(R.id.textViewComplainIdText);
        complainIdLabel.setTypeface(Fonts.regular(DriverTicketDetails.this));

        complainIdText = (TextView) findViewById(R.id.textViewComplainId);
        complainIdText.setTypeface(Fonts.regular(DriverTicketDetails.this));

        statusText = (TextView) findViewById(R.id.textViewStatus);
        statusText.setTypeface(Fonts.regular(DriverTicketDetails.this), Typeface.BOLD);

        createdOnLabel = (TextView) findViewById(R.id.textViewCreatedOnText);
        createdOnLabel.setTypeface(Fonts.regular(DriverTicketDetails.this));

        createdOnText = (TextView) findViewById(R.id.textViewCreatedOn);
        createdOnText.setTypeface(Fonts.regular(DriverTicketDetails.this));

        rideTypeLabel = (TextView) findViewById(R.id.textViewRideTypeText);
        rideTypeLabel.setTypeface(Fonts.regular(DriverTicketDetails.this));

        rideTypeText = (TextView) findViewById(R.id.textViewRideType);
        rideTypeText.setTypeface(Fonts.regular(DriverTicketDetails.this));

        updatedOnLabel = (TextView) findViewById(R.id.textViewUpdatedOnText);
        updatedOnLabel.setTypeface(Fonts.regular(DriverTicketDetails.this));

        updatedOnText = (TextView) findViewById(R.id.textViewUpdatedOn);
        updatedOnText.setTypeface(Fonts.regular(DriverTicketDetails.this));

        manualAdjLabel = (TextView) findViewById(R.id.textViewManualAdjText);
        manualAdjLabel.setTypeface(Fonts.regular(DriverTicketDetails.this));

        manualAdjText = (TextView) findViewById(R.id.textViewManualAdj);
        manualAdjText.setTypeface(Fonts.regular(DriverTicketDetails.this));

        complainLabel = (TextView) findViewById(R.id.textViewComplainText);
        complainLabel.setTypeface(Fonts.regular(DriverTicketDetails.this));

        complainText = (TextView) findViewById(R.id.textViewComplain);
        complainText.setTypeface(Fonts.regular(DriverTicketDetails.this));

        callText = (TextView) findViewById(R.id.textViewCall);
        callText.setTypeface(Fonts.regular(DriverTicketDetails.this), Typeface.BOLD);



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the support number held in Data.userData and applies a right-slide
                // transition for the screen change.
                Utils.openCallIntent(DriverTicketDetails.this, Data.userData.supportNumber);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);


            }
        });

        // If any getter used here returns null, calling equalsIgnoreCase on it throws. The catch
        // then stops the fill part-way, so later rows keep their layout defaults.
        try{

            if(ticket !=null){
                // The ticket id appears twice: prefixed with the complain-id string in the title,
                // and on its own after " #" in the id row.
                titleText.setText(getResources().getString(R.string.complainId) + " #"+ticket.getTicketId());
                complainIdText.setText(" #" + ticket.getTicketId());
                createdOnText.setText(ticket.getOpeningDate());

                // An empty ride type hides the whole row rather than showing a blank value.
                if(!ticket.getRideType().equalsIgnoreCase("")){
                    rideTypeLayout.setVisibility(View.VISIBLE);
                    rideTypeText.setText(ticket.getRideType());
                }else{
                    rideTypeLayout.setVisibility(View.GONE);
                }

                // Status is matched ignoring case against three values, each with its own text,
                // colour and icon. For example "Settled" gets green text and the green tick. Any
                // other status leaves the status text and icon as laid out.
                if(ticket.getStatus().equalsIgnoreCase("settled")) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(getResources().getString(R.string.settled));
                    statusText.setTextColor(getResources().getColor(R.color.green_status));
                    statusImage.setImageResource(R.drawable.ic_tick_green_20);
                }else if(ticket.getStatus().equalsIgnoreCase("registered")){
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(getResources().getString(R.string.registered));
                    statusText.setTextColor(getResources().getColor(R.color.themeColor));
                    statusImage.setImageResource(R.drawable.ic_tick_orange_20);
                }else if(ticket.getStatus().equalsIgnoreCase("pending")) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(getResources().getString(R.string.pending));
                    statusText.setTextColor(getResources().getColor(R.color.red_ticket_status));
                    statusImage.setImageResource(R.drawable.in_progress_red_20);
                }

                // Any non-zero amount, negative included, shows the manual adjustment row,
                // formatted with the ticket's currency unit. For example, an amount of 0 hides the
                // row.
                if(ticket.getAmount() != 0){
                    manualAdjLayout.setVisibility(View.VISIBLE);
                    manualAdjText.setText(Utils.formatCurrencyValue(ticket.getCurrencyUnit(),ticket.getAmount()));
                }else{
                    manualAdjLayout.setVisibility(View.GONE);
                }

                // Prefers the last-updated date with the "updated on" label. If it is empty, the
                // closing date is shown with the "closed on" label instead. If both are empty, the
                // row is hidden. The label text is reset each time because the same row serves
                // both meanings.
                if(!ticket.getLastUpdatedOn().equalsIgnoreCase("")){
                    updatedOnLayout.setVisibility(View.VISIBLE);
                    updatedOnText.setText(ticket.getLastUpdatedOn());
                    updatedOnLabel.setText(getResources().getString(R.string.updated_on));
                }else if(!ticket.getClosingDate().equalsIgnoreCase("")){
                    updatedOnLayout.setVisibility(View.VISIBLE);
                    updatedOnText.setText(ticket.getClosingDate());
                    updatedOnLabel.setText(getResources().getString(R.string.closed_on));
                }else{
                    updatedOnLayout.setVisibility(View.GONE);
                }

                // The complaint row is made visible only when the issue type is non-empty.
                // Otherwise its visibility is left as the layout sets it.
                if(!ticket.getIssueType().equalsIgnoreCase("")){
                    complainLayout.setVisibility(View.VISIBLE);
                    complainText.setText(ticket.getIssueType());
                }


            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ASSL.releaseViews(rootLayout);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // closeScreen finishes the activity and sets the exit animation before the default back
        // handling runs.
        closeScreen();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on only when a helper has been set.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void closeScreen() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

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
