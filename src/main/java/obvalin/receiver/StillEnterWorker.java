/*
 * Background job that, when WorkManager runs it, asks AppManager to stop the fleet tracker and
 * always reports success; UserActivityRecognitionReceiver schedules it five minutes ahead.
 */
package obvalin.receiver;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import obvalin.appdata.AppManager;

public class StillEnterWorker extends Worker {
    private Context context;

    public StillEnterWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        AppManager.getInstance().stopFleetTracker(context);
        return Result.success();
    }
}
