/*
 * Turns a login response into stored fleet settings and then opens the next screen. onLoginData
 * checks the first fleet entry, saves its id, token and fleet info, sets several AppManager flags
 * from it, and hands it to routeAfterLogin. routeAfterLogin picks a screen from the state flag,
 * wallet setting, fleet id, trial and key state, custom fields and task state. The terms branch
 * waits for a consent request and then routes again, and one task branch first fetches today's
 * tasks. Failures are reported to the activity with codes 801, 802 or 803, but only when it
 * implements OnLoginFailedListener.
 */
package obvalin.appdata;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import obvalin.activities.BackgroundCheckActivity;
import obvalin.activities.HomeActivity;
import obvalin.activities.OTPActivity;
import obvalin.activities.StripeActivity;
import obvalin.activities.TaxiActivity;
import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TermsConditionDialog;
import obvalin.listener.OnLoginFailedListener;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.LoginData;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Parser for Login data and routing for Login data
 */
public class LoginDataParser {

    /**
     * Used only as the tag of the closing debug log.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Serves as the context for preferences and requests, as the origin of every transition, and
     * as the receiver of failure callbacks.
     */
    private Activity activity;

    public LoginDataParser(Activity activity) {
        this.activity = activity;
    }

    /**
     * The date parameter is the text before the first space of DateUtils' current date-time
     * string, so a value "D T" sends "D".
     */
    private void loadTodayTasks(final FleetInfo fleetInfo) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("date", DateUtils.getInstance().getCurrentDateTime().split(" ")[0])
                .add("version", "v2");
        // Success, a parse failure and a request error each end in a transition, so the user
        // always leaves the login screen.
        RestClient.getApiInterface(activity).viewTaskForDate(builder.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                // Dismisses the shared progress dialog before routing on success.
                ProgressDialog.dismiss();
                try {
                    FullDayTaskData data = commonResponse.parseData(FullDayTaskData.class);
                    // Regular and extra task groups are flattened into one list, and null or empty
                    // groups are skipped. For example, groups [[a],[b,c]] plus extras [] give
                    // [a,b,c].
                    List<List<Task>> arrayOfTasksArrays = new ArrayList<>();
                    List<Task> tasks = new ArrayList<>();
                    if (data.getTaskGroups() != null && !data.getTaskGroups().isEmpty()) {
                        arrayOfTasksArrays.addAll(data.getTaskGroups());
                    }
                    if (data.getExtraTaskGroups() != null && !data.getExtraTaskGroups().isEmpty()) {
                        arrayOfTasksArrays.addAll(data.getExtraTaskGroups());
                    }

                    for (List<Task> arrayTasks : arrayOfTasksArrays) {
                        tasks.addAll(arrayTasks);
                    }
                    // Only a list of exactly one task that is a taxi task and active opens
                    // TaxiActivity; two tasks, even both active taxi tasks, go to the home route.
                    if (tasks.size() == 1 && tasks.get(0).isTaxi() && tasks.get(0).isActiveStatus()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_from_notification", true);
                        bundle.putBoolean("is_login_sdk_success", true);
                        bundle.putParcelable(Task.class.getName(), tasks.get(0));
                        Transition.openWithExtras(activity, TaxiActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                        bundle.putInt("button_type", 0);
                        bundle.putBoolean("is_login_sdk_success", true);
                        bundle.putBoolean("is_first_time_home_open", true);

                        // StripeActivity opens only when fare and survey are both enabled and the
                        // Stripe skip preference is false; otherwise HomeActivity opens. The same
                        // rule is repeated in the catch block, in onError and in routeAfterLogin.
                        if (fleetInfo.isFareEnabled() && fleetInfo.isSurveyEnabled() && !Dependencies.isStripeSkipped(activity)) {
                            Transition.openWithExtras(activity, StripeActivity.class, bundle);
                        } else {
                            Transition.openWithExtras(activity, HomeActivity.class, bundle);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or routing falls back to the same home route
                    // with the same bundle.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    bundle.putInt("button_type", 0);
                    bundle.putBoolean("is_login_sdk_success", true);
                    bundle.putBoolean("is_first_time_home_open", true);

                    if (fleetInfo.isFareEnabled() && fleetInfo.isSurveyEnabled() && !Dependencies.isStripeSkipped(activity)) {
                        Transition.openWithExtras(activity, StripeActivity.class, bundle);
                    } else {
                        Transition.openWithExtras(activity, HomeActivity.class, bundle);
                    }
                }
            }

            @Override
            public void onError(APIError error) {
                // A failed task request still lets the user in through the home route.
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                bundle.putInt("button_type", 0);
                bundle.putBoolean("is_login_sdk_success", true);
                bundle.putBoolean("is_first_time_home_open", true);

                if (fleetInfo.isFareEnabled() && fleetInfo.isSurveyEnabled() && !Dependencies.isStripeSkipped(activity)) {
                    Transition.openWithExtras(activity, StripeActivity.class, bundle);
                } else {
                    Transition.openWithExtras(activity, HomeActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Returns the first task in list order whose status is STARTED or ARRIVED, or null if none is.
     * It iterates getTasks directly, so the list must not be null.
     */
    private Task findActiveTask(FleetInfo fleetInfo) {

        for (Task task : fleetInfo.getTasks()) {
            Constants.TaskStatus taskStatus = task.getTaskStatus();
            if (taskStatus == Constants.TaskStatus.STARTED || taskStatus == Constants.TaskStatus.ARRIVED) {
                return task;
            }
        }
        return null;
    }

    /**
     * The dialog loads the URL taken from getHomeLabel, and only its post-alert action leads on to
     * the consent request.
     */
    private void showTermsDialog(final FleetInfo fleetInfo) {
        new TermsConditionDialog.Builder(activity)
                .setButtonTextRes(R.string.agree_text)
                .setTermsUrl(fleetInfo.getHomeLabel())
                .setListener(new TermsConditionDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle bundle) {
                        submitTermsConsent(fleetInfo);
                    }
                })
                .build().show();
    }

    /**
     * Does nothing when the activity does not implement the listener.
     */
    private void notifyLoginFailed(int errorCode, String errorMessage) {
        if (activity instanceof OnLoginFailedListener) {
            ((OnLoginFailedListener) activity).onLoginFailed(errorCode, errorMessage);
        }
    }

    /**
     * On success it sets the state flag to 1, saves the fleet and routes again. The flag is
     * updated before routing, so that routeAfterLogin call sees the new value rather than the old
     * one.
     */
    private void submitTermsConsent(final FleetInfo fleetInfo) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("terms_and_conditions", 1)
                .build();
        RestClient.getApiInterface(activity).updateFleetConsent(commonParams.getParams())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
                    @Override
                    public void onSuccess(CommonResponse commonResponse) {
                        fleetInfo.setStateFlag(1);
                        Dependencies.saveFleetInfo(activity, fleetInfo);
                        routeAfterLogin(fleetInfo);
                    }

                    @Override
                    public void onError(APIError error) {

                    }
                });
    }

    @SuppressWarnings("WeakerAccess")
    public void routeAfterLogin(final FleetInfo fleetInfo) {
        Bundle bundle;
        // The terms check comes first, so a fleet in this state waits for consent whatever its
        // fleet id.
        if (fleetInfo.isStateZero() && fleetInfo.isWalletEnabled()) {
            showTermsDialog(fleetInfo);
        } else if (fleetInfo.getFleetId() == 1) {
            // For fleet id 1, an active trial with no key and a non-empty custom field list goes
            // to the background check.
            if (fleetInfo.isTrialActive() && fleetInfo.isKeyNotSet() && fleetInfo.getCustomFields() != null
                    && !fleetInfo.getCustomFields().isEmpty()) {
                Transition.open(activity, BackgroundCheckActivity.class);
            } else {
                // The reference is parsed as an int: "1" means online, and any other value,
                // including an unparsable one (-1), means offline. The following check reads that
                // status back from AppManager.
                final boolean isOnline = Utils.parseIntOrMinusOne(fleetInfo.getReference()) == 1;
                AppManager.getInstance().setOnlineStatus(activity, isOnline);
                // TaxiActivity needs tasks, an active task and online status. findActiveTask runs
                // a second time to fill the bundle.
                if (fleetInfo.hasTasks() && findActiveTask(fleetInfo) != null && AppManager.getInstance().isFleetOnline(activity)) {
                    bundle = new Bundle();
                    bundle.putBoolean("is_from_notification", true);
                    bundle.putParcelable(Task.class.getName(), findActiveTask(fleetInfo));
                    Transition.openWithExtras(activity, TaxiActivity.class, bundle);
                } else if (!(fleetInfo.getTasks() != null && !fleetInfo.getTasks().isEmpty())) {
                    bundle = new Bundle();
                    bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    bundle.putInt("button_type", 0);
                    bundle.putBoolean("is_login_sdk_success", true);
                    bundle.putBoolean("is_first_time_home_open", true);

                    if (fleetInfo.isFareEnabled() && fleetInfo.isSurveyEnabled() && !Dependencies.isStripeSkipped(activity)) {
                        Transition.openWithExtras(activity, StripeActivity.class, bundle);
                    } else {
                        Transition.openWithExtras(activity, HomeActivity.class, bundle);
                    }

                } else {
                    loadTodayTasks(fleetInfo);
                }
            }
        } else if (fleetInfo.getFleetId() == 2) {
            // Fleet id 2 always goes to OTP verification with the fleet info.
            bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            Transition.openWithExtras(activity, OTPActivity.class, bundle);
        } else if ((fleetInfo.getFleetId() == 7 || fleetInfo.getFleetId() == 4) && fleetInfo.isTrialActive() && fleetInfo.isKeyNotSet() && fleetInfo.getCustomFields() != null && !fleetInfo.getCustomFields().isEmpty()) {
            Transition.open(activity, BackgroundCheckActivity.class);
        } else {
            // Every other combination opens VerificationActivity.
            bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            Transition.openWithExtras(activity, VerificationActivity.class, bundle);
        }
    }

    @SuppressWarnings("unused")
    public void onLoginData(final LoginData loginData) {
        // Login status is set to true before validation, so it stays set even when 801, 802 or 803
        // is reported.
        AppManager.getInstance().setLoginStatus(activity, true);
        try {
            // Only the first fleet is used; an empty list throws and is reported as 802 by the
            // catch block.
            FleetInfo fleetInfo = loginData.getFleetInfos().get(0);

            if (loginData.getPopup() != null && loginData.getPopup().getText() == null)
                ;
            if (fleetInfo == null) {
                notifyLoginFailed(801, "FleetInfo = null.");
                return;
            }
            // The code value is what gets saved as the access token, so without it login cannot go
            // on.
            if (fleetInfo.getCode() == null) {
                notifyLoginFailed(803, "Access token not found in FleetInfo");
                return;
            }
            // The stored fleet id is taken from getName.
            Dependencies.saveFleetId(activity, fleetInfo.getName());
            Dependencies.saveAccessToken(activity, fleetInfo.getCode());
            AppManager.getInstance().setFleetInfo(fleetInfo);
            // Stored in the login data so that getCurrentFleet, which reads entry 0, finds this
            // fleet later.
            Dependencies.saveFleetInfo(activity, fleetInfo);
            // The location mode comes from the fleet's rate value.
            AppManager.getInstance().setLocationMode(activity, fleetInfo.getRate());
            // Routing, invoice and caching are enabled only when mode, level and count are
            // exactly 1.
            AppManager.getInstance().setRoutingEnabled(activity, fleetInfo.getMode() == 1);
            AppManager.getInstance().setInVoiceEnabled(activity, fleetInfo.getLevel() == 1);
            AppManager.getInstance().setCachingEnabled(activity, fleetInfo.getCount() == 1);
            // The UDP flag follows the fleet's tax-enabled setting.
            AppManager.getInstance().setUdpEnabled(activity, fleetInfo.isTaxEnabled());

            // Routing runs inside the try block, so an exception thrown while it runs is also
            // reported as 802.
            routeAfterLogin(fleetInfo);
        } catch (Exception e) {
            e.printStackTrace();
            notifyLoginFailed(802, Restring.getTranslatedString(activity, R.string.failed_to_extract_login_data));
        }
        // Also reached after an 802 report; the 801 and 803 returns skip it.
        Log.logDebug(tag, "LOGIN PHASE COMPLETED SUCCESSFULLY");
    }
}
