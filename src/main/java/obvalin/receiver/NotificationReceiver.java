/*
 * Handles action buttons and taps on app notifications, where each broadcast carries an
 * AppNotification parcel keyed by this class's name whose job id names both the task and the
 * notification. The accept, decline, ok and acknowledge actions dismiss the notification and send
 * the matching task status to the server; any other action dismisses it, closes system dialogs and
 * opens HomeActivity in a new task. The context and notification are stored in fields during
 * onReceive so changeTaskStatus and its network callback can use them.
 */
package obvalin.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import obvalin.activities.HomeActivity;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;

/**
 * This BroadcastReceiver will handle the click actions by the user.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private Context context;
    private AppNotification appNotification;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Broadcasts without the parcel are ignored.
        if (intent.getExtras() != null && intent.getExtras().getParcelable(NotificationReceiver.class.getName()) != null) {
            appNotification = intent.getExtras().getParcelable(NotificationReceiver.class.getName());
            switch (intent.getAction()) {

                case "accept":
                    // Every action here sends a null reason.
                    changeTaskStatus(appNotification.getJobId(), Constants.TaskStatus.ACCEPTED.value, null);
                    break;

                case "decline":
                    changeTaskStatus(appNotification.getJobId(), Constants.TaskStatus.DECLINED.value, null);
                    break;

                case "ok":
                    changeTaskStatus(appNotification.getJobId(), Constants.TaskStatus.OK.value, null);
                    break;

                case "acknowledge":
                    changeTaskStatus(appNotification.getJobId(), Constants.TaskStatus.ACKNOWLEDGED.value, null);
                    break;

                default:

                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(appNotification.getJobId());
                    // Closing system dialogs collapses the notification shade so the opened screen
                    // is visible.
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    Intent intent1 = new Intent(context, HomeActivity.class);
                    // A receiver's context is not an Activity, so starting one needs a new task.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    break;
            }
        }
    }

    /**
     * Dismisses the notification, then posts the status change asynchronously with access token,
     * job id, status, reason, version v2 and current coordinates; success is ignored, and a
     * failure is logged and shown as a short toast.
     */
    private void changeTaskStatus(int jobID, int status, String reason) {
        Log.e("changeTaskStatus: ", status + "");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(appNotification.getJobId());

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this.context))
                .add("job_status", status)
                .add("job_id", jobID)
                .add("reason", reason)
                .add("lat", LocationUtils.getLatitude(context))
                .add("version", "v2")
                .add("lng", LocationUtils.getLongitude(context))
                .build();

        RestClient.getApiInterface(this.context).changeJobStatus(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(null, false, false) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
            }

            @Override
            public void onError(APIError error) {
                Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
                Toast.makeText(NotificationReceiver.this.context, error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

}
