/*
 * Edits one day's slots, received as a serialized Day extra, and the whole-day availability
 * switch, then saves them through setDayAvailability. setContentLayout binds the views and then
 * calls setupDayViews, which snapshots the day into Prefs under "current_day_slots"; reset and the
 * unblock error path restore from that snapshot. Switch changes go through onCheckedChanged:
 * turning on a blocked day calls submitDayAvailability at once, and turning off a day with a busy
 * slot asks for confirmation before saveAvailability. The repeat dialog fills copyToDateJson and
 * everyWeekStatus, and both requests send them. finishWithResult returns the day with RESULT_OK
 * only when slotsChanged is set.
 */
package obvalin.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.adapter.EditAvailabilityAdapter;
import obvalin.adapter.HourViewAdapterForEdit;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.ScrollViewForCalander;
import obvalin.customview.ScrollViewForHoursView;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.RepeatAvailabilityDialog;
import obvalin.model.UniversalPojo;
import obvalin.model.availability.Day;
import obvalin.model.availability.Slot;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * <p>
 * This activity is responsible for displaying the whole day availability in
 * busy, active and unavailable state and to change their states.
 *
 */
public final class EditScheduleActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final int backButtonId = R.id.llBack;
    private final int resetId = R.id.btnReset;
    private final int saveId = R.id.btnSave;
    private final int repeatId = R.id.rlRepeat;

    private ScrollViewForHoursView hoursScrollView;
    private ScrollViewForCalander calendarScrollView;
    /**
     * Null until the repeat dialog returns. Reset clears it, and so does any save made with the
     * switch off.
     */
    private JSONArray copyToDateJson;
    private TextView repeatText, titleText, fullDayLabel, markAvailableText, confirmUnavailableText;
    private Button saveButton, resetButton;
    private SwitchCompat availabilitySwitch;
    private RelativeLayout repeatRow, overlayLayout;
    private LinearLayout saveResetLayout;
    private RecyclerView availabilityRecycler;
    private EditAvailabilityAdapter availabilityAdapter;
    private Day day;
    private RepeatAvailabilityDialog repeatDialog;
    /**
     * slotsChanged decides whether finishWithResult sets a result at all; reloadAvailability is
     * set only after a save that also copied the day to other dates.
     */
    private boolean slotsChanged, reloadAvailability;
    /**
     * Boxed so that null can mean not computed yet; onCheckedChanged fills it on the first switch
     * change, and saveAvailability reads it when a day is saved as unavailable.
     */
    private Boolean allBusy = null;
    /**
     * Sent as every_week_status in both requests; it stays 0 until the repeat dialog returns a
     * value.
     */
    private int everyWeekStatus;
    private ImageView pointingArrow;

    /**
     * Keeps the hours view scrolled along with the calendar.
     */
    private ScrollViewForCalander.OnScrollChangedListener calendarScrollListener = new ScrollViewForCalander.OnScrollChangedListener() {
        @Override
        public void onScrollPositionChanged(ScrollViewForCalander scrollView, int x, int y, int oldX, int oldY) {
            // This listener and hoursScrollListener mirror each other, so the hour labels and the
            // slot column stay at the same offset whichever one the user scrolls.
            hoursScrollView.scrollTo(x, y);
        }
    };

    /**
     * Keeps the calendar scrolled along with the hours view.
     */
    private ScrollViewForHoursView.OnScrollChangedListener hoursScrollListener = new ScrollViewForHoursView.OnScrollChangedListener() {
        @Override
        public void onScrollPositionChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
            calendarScrollView.scrollTo(x, y);
        }
    };

    /**
     * Wraps each date string in its own object. For example, ["d1","d2"] becomes
     * [{"local_date_time":"d1"},{"local_date_time":"d2"}], and an empty list gives an empty array.
     */
    private JSONArray buildDateTimeArray(ArrayList<String> date) {
        JSONArray array = new JSONArray();
        for (String dateTime : date) {
            JSONObject object = new JSONObject();
            try {
                object.put("local_date_time", dateTime);
                array.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * This method will initiate the server request that unblocks the day,
     * resetting the status of every slot.
     */
    private void submitDayAvailability() {
        // Every slot is sent with status 0, and the local slots are set to 0 as well, so the
        // adapter shows the unblocked day before the server answers. onError puts the snapshot
        // back.
        JSONArray jsonArray = new JSONArray();
        for (Slot slot : day.getSlots()) {
            JSONObject object = new JSONObject();
            try {
                object.put("slot_timming", slot.getSlotTiming());
                slot.setAvailableStatus(0);
                object.put("available_status", 0);
            } catch (Exception e) {
                e.printStackTrace();

            }
            jsonArray.put(object);
        }
        availabilityAdapter.replaceSlots(day.getSlots());
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("local_date_time", day.getDateTime())
                .add("calendar_information_json", jsonArray)
                .add("copy_to_date_json", copyToDateJson)
                .add("every_week_status", everyWeekStatus)
                .build();

        RestClient.getApiInterface(this).setDayAvailability(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // On this status the response data is parsed as UniversalPojo, and its rating and
                // review count are read as flags: a rating of 1 marks the day available, and a
                // review count of 1 marks it modified. The activity finishes only after the alert
                // is acted on. If parsing throws, no alert is shown and the activity stays open.
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    slotsChanged = true;
                    try {

                        UniversalPojo upojo = (UniversalPojo) commonResponse.parseData(UniversalPojo.class);
                        day.setSelected(true);
                        day.setAvailable(upojo.getRating() == 1);
                        day.setModified(upojo.getReviewCount() == 1);
                        new AlertDialog.Builder(EditScheduleActivity.this).setMessage(commonResponse.getMessage()).setListener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int requestCode, Bundle bundle) {
                                finishWithResult();
                            }
                        }).build().show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // For any other successful status, the day is marked unblocked. The Prefs
                    // snapshot is overwritten, so a later reset restores the unblocked day rather
                    // than the blocked one.
                    slotsChanged = true;
                    day.setDayBlocked(0);
                    Prefs.with(EditScheduleActivity.this).save("current_day_slots", day);
                    availabilityAdapter.reloadDay();
                }
            }

            @Override
            public void onError(APIError error) {
                // This local day shadows the field; only the adapter gets the snapshot's slots.
                Day day = Prefs.with(EditScheduleActivity.this).getObject("current_day_slots", Day.class);
                availabilityAdapter.replaceSlots(day.getSlots());
                // setChecked(false) runs onCheckedChanged again. The visibility lines after it
                // then override what that listener set and restore the blocked-day look, so their
                // order matters.
                availabilitySwitch.setChecked(false);
                markAvailableText.setVisibility(View.VISIBLE);
                pointingArrow.setVisibility(View.VISIBLE);
                confirmUnavailableText.setVisibility(View.GONE);
                setActionsVisible(false);
            }
        });
    }

    /**
     * This method will finish the activity and pass the result down to previous
     * activity.
     */
    private void finishWithResult() {
        // When nothing changed, no result is set and the caller sees the default canceled result.
        if (slotsChanged) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Day.class.getName(), day);
            bundle.putBoolean("reload_availability", reloadAvailability);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        Transition.exit(this);
    }

    /**
     * This method generate the required json parameter to save the
     * availability for given day.
     */
    private void saveAvailability() {
        JSONArray calendarInfoJson = new JSONArray();
        // Switch off means the whole day becomes unavailable: every slot that is not busy is then
        // sent with status 1, whatever its own status is.
        boolean isUnavailable = !availabilitySwitch.isChecked();
        for (Slot slot : day.getSlots()) {
            int slotStatus = slot.getAvailableStatus();
            // Busy slots are left out of the payload entirely.
            if (slotStatus != Constants.AvailableStatus.BUSY.status) {
                JSONObject object = new JSONObject();
                try {
                    // The two selected states are pending toggles, which are applied to the local
                    // slot before it is sent: AVAILABLE_SELECTED becomes UNAVAILABLE and
                    // UNAVAILABLE_SELECTED becomes AVAILABLE. Every other status is sent
                    // unchanged.
                    switch (Constants.AvailableStatus.getStatusByCode(slotStatus)) {
                        case AVAILABLE_SELECTED:
                            slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status);
                            break;

                        case UNAVAILABLE_SELECTED:
                            slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status);
                            break;
                        default:
                            break;
                    }
                    object.put("slot_timming", slot.getSlotTiming());
                    object.put("available_status", isUnavailable ? 1 : slot.getAvailableStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                calendarInfoJson.put(object);
            }
        }

        // An unavailable day is never copied to other dates, even when the user picked repeat
        // dates.
        if (isUnavailable) {
            copyToDateJson = null;
        }

        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("local_date_time", day.getDateTime()).add("calendar_information_json", calendarInfoJson)
                .add("copy_to_date_json", copyToDateJson)
                .add("every_week_status", everyWeekStatus)
                .build();

        RestClient.getApiInterface(this).setDayAvailability(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    slotsChanged = true;
                    try {
                        UniversalPojo upojo = (UniversalPojo) commonResponse.parseData(UniversalPojo.class);
                        day.setSelected(true);
                        day.setAvailable(upojo.getRating() == 1);
                        day.setModified(upojo.getReviewCount() == 1);
                        new AlertDialog.Builder(EditScheduleActivity.this).setMessage(commonResponse.getMessage()).setListener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int requestCode, Bundle bundle) {
                                finishWithResult();
                            }
                        }).build().show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    slotsChanged = true;
                    // Copying to other dates makes the caller reload its availability. Otherwise,
                    // an unavailable save sets every non-busy slot to 1 and blocks the day only
                    // when allBusy is false, so a day with a busy slot stays unblocked. An
                    // available save simply unblocks the day.
                    if (copyToDateJson != null && copyToDateJson.length() > 0) {
                        reloadAvailability = true;

                    } else if (isUnavailable) {
                        for (Slot slot : day.getSlots()) {
                            if (slot.getAvailableStatus() != Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY)) {
                                slot.setAvailableStatus(1);
                            }
                        }
                        day.setDayBlocked(allBusy ? 0 : 1);
                        AppManager.getInstance().logAnalyticsEvent("sched_unavailable");

                    } else {
                        day.setDayBlocked(0);
                    }
                    finishWithResult();
                }
            }


            @Override
            public void onError(APIError error) {
                // On failure the switch is forced back on, which runs onCheckedChanged(true).
                availabilitySwitch.setChecked(true);
            }
        });
    }

    /**
     * This methods displays the fields of the current selected day.
     */
    private void setupDayViews() {
        // The Day extra is required. It is snapshotted before any edit, so reset and the unblock
        // error path can restore the original slots.
        day = (Day) getIntent().getSerializableExtra(Day.class.getName());
        Prefs.with(this).save("current_day_slots", day);
        // The server date uses the ISO UTC pattern and is reformatted with the user's configured
        // date and time formats; nullToEmpty guards the title against a null conversion.
        titleText.setText(Utils.nullToEmpty(DateUtils.getInstance().convertDate(day.getDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Dependencies.getDateFormat(this), Dependencies.getTimeFormat(this))));
        availabilityAdapter = new EditAvailabilityAdapter(this, day.getSlots());
        availabilityRecycler.setAdapter(availabilityAdapter);
        // A blocked day opens with the switch off, the overlay covering the slots and the repeat
        // row hidden. setChecked runs here before the listener is attached, so this initial state
        // does not trigger onCheckedChanged.
        if (day.isDayBlocked()) {
            markAvailableText.setVisibility(View.VISIBLE);
            pointingArrow.setVisibility(View.VISIBLE);
            confirmUnavailableText.setVisibility(View.GONE);
            fullDayLabel.setText(Restring.getString(this, R.string.unavailable));
            overlayLayout.setVisibility(View.VISIBLE);
            availabilitySwitch.setChecked(false);
            availabilitySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.separator), PorterDuff.Mode.SRC_IN);
            repeatRow.setVisibility(View.GONE);
        } else {
            fullDayLabel.setText(Restring.getString(this, R.string.available));
        }

        // Attached last, for the reason given above.
        availabilitySwitch.setOnCheckedChangeListener(this);
    }

    private void applyLabels() {
        ((TextView) findViewById(R.id.tvMessage)).setText(Restring.getString(this, R.string.tap_to_edit_availability));
        ((TextView) findViewById(R.id.tvAvailableLabel)).setText(Restring.getString(this, R.string.available));
        ((TextView) findViewById(R.id.tvUnavailableLabel)).setText(Restring.getString(this, R.string.unavailable));
        ((TextView) findViewById(R.id.tvBusyLabel)).setText(Restring.getString(this, R.string.busy));
        ((TextView) findViewById(R.id.tvRepeat)).setText(Restring.getString(this, R.string.repeat_this_day_on));
        ((TextView) findViewById(R.id.tvMarkAvailable)).setText(Restring.getString(this, R.string.mark_available_to_change));
        ((TextView) findViewById(R.id.tvConfirmUnAvailable)).setText(Restring.getString(this, R.string.confirm_unavailable));
        resetButton.setText(Restring.getString(this, R.string.reset_text));
        saveButton.setText(Restring.getString(this, R.string.save));
    }

    /**
     * This method setup the both scroll views for calendar and hours view.
     */
    private void setupScrollViews() {
        calendarScrollView = (ScrollViewForCalander) findViewById(R.id.scrollViewForCalander);
        calendarScrollView.setOnScrollChangedListener(calendarScrollListener);

        hoursScrollView = (ScrollViewForHoursView) findViewById(R.id.hoursScrollView);
        hoursScrollView.setOnScrollChangedListener(hoursScrollListener);
    }


    /**
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton,
     * boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The track turns green when the switch is on and takes the separator color when it is
            // off.
            availabilitySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        } else {
            availabilitySwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.separator), PorterDuff.Mode.SRC_IN);
        }
        // Set once: true as soon as any slot of the day is busy
        if (allBusy == null) {
            for (Slot slot : day.getSlots()) {
                allBusy = false;
                if (slot.getAvailableStatus() == Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY)) {
                    allBusy = true;
                    break;
                }
            }
        }
        fullDayLabel.setText(isChecked ? Restring.getString(this, R.string.available) : Restring.getString(this, R.string.unavailable));
        // Edit controls are shown when the switch turns on, or when it turns off on a day with no
        // busy slot. Turning a day with a busy slot off instead raises the warning, and nothing
        // changes until the user answers it.
        if (isChecked || !allBusy) {
            overlayLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            confirmUnavailableText.setVisibility(View.VISIBLE);
            markAvailableText.setVisibility(View.GONE);
            pointingArrow.setVisibility(View.GONE);
            // The save/reset row appears only when switching off; switching on shows the repeat
            // row instead.
            setActionsVisible(!isChecked);
            repeatRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            // Turning a blocked day on unblocks it on the server straight away, without waiting
            // for Save.
            if (day.isDayBlocked() && isChecked) {
                submitDayAvailability();
            }
        } else {
            showBusyWarning();
        }
    }

    private void showBusyWarning() {
        // With a custom task term, the message is built from pieces: unavailable_text, a space,
        // but_you_do_have_few_accepted, a space, the term, s_word, a space, pending_tasks
        // lowercased in the app language's locale, then "!".
        String message = getAppManager().isCustomTaskTermEnabled(this) ? Restring.getString(this, R.string.unavailable_text) + " " + Restring.getString(this, R.string.but_you_do_have_few_accepted) + " " +
                getAppManager().getTaskTerm(this) + Restring.getString(this, R.string.s_word) + " " + Restring.getString(this, R.string.pending_tasks).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this))) + "!" :
                Restring.getString(this, R.string.busy_error_message);

        new OptionsDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok_text)
                .setNegativeButton(R.string.cancel_text).setListener(new OptionsDialog.Listener() {
            @Override
            public void performNegativeAction(int requestCode, Bundle bundle) {
                // Cancel puts the switch back on, which runs onCheckedChanged(true) again.
                availabilitySwitch.setChecked(true);

            }

            @Override
            public void performPositiveAction(int requestCode, Bundle bundle) {
                // OK saves while the switch is still off, so the whole day is saved as
                // unavailable.
                saveAvailability();
            }
        }).build().show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButtonId) {
            finishWithResult();
        } else if (id == resetId) {
            // Reset discards local edits by reloading the snapshot. It also drops the repeat
            // choice and the dialog, so the next repeat tap builds a fresh dialog.
            day = Prefs.with(this).getObject("current_day_slots", Day.class);
            availabilityAdapter.replaceSlots(day.getSlots());
            setActionsVisible(false);
            if (!availabilitySwitch.isChecked()) {
                // setChecked(true) runs onCheckedChanged; if the reloaded day is blocked, that
                // also sends submitDayAvailability.
                availabilitySwitch.setChecked(true);
            }
            copyToDateJson = null;
            repeatDialog = null;
            repeatText.setText(Restring.getString(this, R.string.repeat_this_day_on));
            AppManager.getInstance().logAnalyticsEvent("sched_available_reset");

        } else if (id == saveId) {
            AppManager.getInstance().logAnalyticsEvent("sched_available_save");
            saveAvailability();

        } else if (id == repeatId) {
            // The dialog is built once and reused, so its choices carry over between openings
            // until reset clears it.
            if (repeatDialog == null) {
                repeatDialog = new RepeatAvailabilityDialog.Builder(this)
                        .setStartDate(day.getDateTime())
                        .setListener(new RepeatAvailabilityDialog.Listener() {
                            @Override
                            public void onRepeatResult(int requestCode, Bundle data) {
                                ArrayList<String> repeatList = data.getStringArrayList("repeat_json");
                                everyWeekStatus = data.getInt("every_week_status");
                                copyToDateJson = buildDateTimeArray(repeatList);
                                // An empty selection gives an empty array, which restores the
                                // default repeat label and leaves the save/reset row as it was.
                                int repeatLength = copyToDateJson.length();
                                repeatText.setText(repeatLength > 0 ? data.getString("repeat_availability_text") : Restring.getString(EditScheduleActivity.this, R.string.repeat_this_day_on));
                                if (repeatLength > 0) {
                                    setActionsVisible(true);
                                }
                            }
                        }).build();
            }
            repeatDialog.show();
            AppManager.getInstance().logAnalyticsEvent("sched_repeat_on");
        }
    }

    @Override
    protected void setContentLayout(int resID) {
        // resID is ignored; this layout is always used. The views are bound before setupDayViews
        // because that method fills them.
        super.setContentLayout(R.layout.activity_tkn_edit_schedule);
        titleText = (TextView) findViewById(R.id.tvTitle);
        availabilitySwitch = (SwitchCompat) findViewById(R.id.switchAvailablity);
        overlayLayout = (RelativeLayout) findViewById(R.id.rlOverlay);
        // The overlay is made clickable, but onClick has no branch for its id, so a tap on it does
        // nothing.
        overlayLayout.setOnClickListener(this);
        fullDayLabel = (TextView) findViewById(R.id.tvFullDayAvailability);
        confirmUnavailableText = (TextView) findViewById(R.id.tvConfirmUnAvailable);
        markAvailableText = (TextView) findViewById(R.id.tvMarkAvailable);
        pointingArrow = (ImageView) findViewById(R.id.imgPointingArrow);
        final float scale = getResources().getDisplayMetrics().density;
        availabilityRecycler = (RecyclerView) findViewById(R.id.availability_recycler_view);
        ViewGroup.LayoutParams params = availabilityRecycler.getLayoutParams();
        // Height in pixels: 24 hours of 180dp each
        params.height = (int) ((24.0f * 180.0f * scale) + 0.5f);
        availabilityRecycler.setHasFixedSize(true);
        availabilityRecycler.setNestedScrollingEnabled(false);
        availabilityRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        RecyclerView hoursRecycler = (RecyclerView) findViewById(R.id.hour_recycler_view);
        ViewGroup.LayoutParams params2 = hoursRecycler.getLayoutParams();
        // The hours column gets the same height, so the two mirrored scroll views cover the same
        // distance.
        params2.height = params.height;
        hoursRecycler.setHasFixedSize(true);
        hoursRecycler.setNestedScrollingEnabled(false);
        hoursRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        hoursRecycler.setAdapter(new HourViewAdapterForEdit(this));
        saveResetLayout = (LinearLayout) findViewById(R.id.llSaveReset);
        repeatRow = (RelativeLayout) findViewById(repeatId);
        repeatText = (TextView) findViewById(R.id.tvRepeat);
        saveButton = (Button) findViewById(saveId);
        resetButton = (Button) findViewById(resetId);
        Utils.setOnClickListeners(this, saveButton, resetButton, findViewById(backButtonId), repeatRow);
        // setupDayViews needs the views bound above, and the scroll views are wired after the day
        // is in place.
        setupDayViews();
        setupScrollViews();
        applyLabels();
    }

    public void setActionsVisible(Boolean isActionVisible) {
        // Shows or hides the save/reset row.
        saveResetLayout.setVisibility(isActionVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * @see obvalin.structure.BaseActivity#initContent(android.os.Bundle)
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
    }


    @Override
    public void onBackPressed() {
        // System back takes the same path as the back button, so changed slots still reach the
        // caller.
        finishWithResult();
    }
}
