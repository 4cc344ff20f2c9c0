package obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import obvalin.agent.sdk.R;

/**
 * Opens and closes screens with the app's slide animations. The callers use several names for
 * the same moves; each extra name hands over to one of the three moves below.
 */
public class Transition {

    /**
     * Opens the screen with the extras; a request code below 0 opens it without a result.
     */
    public static void openForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
    }

    /**
     * Opens the screen on a cleared task, so that it is the only screen left.
     */
    public static void openClearingStack(Activity activity, Class<?> target, boolean finishCurrent, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
        if (finishCurrent) {
            activity.finish();
        }
    }

    /**
     * Closes the screen, sliding back to the one below it when animated.
     */
    public static void finishActivity(Activity activity, boolean animate) {
        activity.finish();
        if (animate) {
            activity.overridePendingTransition(R.anim.tkn_left_in, R.anim.tkn_right_out);
        }
    }

    public static void exit(Activity activity) { finishActivity(activity, true); }

    public static void goBack(Activity activity) { finishActivity(activity, true); }

    public static void transitBack(Activity activity) { finishActivity(activity, true); }

    public static void finishWithTransition(Activity activity) { finishActivity(activity, true); }

    public static void finishActivity(Activity activity) { finishActivity(activity, true); }

    /** The sign-in routing's move: the next screen takes the place of this one. */
    public static void open(Activity activity, Class<?> target) { openWithExtras(activity, target, null); }

    public static void openActivity(Activity activity, Class<?> target) { openForResult(activity, target, -1, null); }

    public static void openActivity(Activity activity, Class<?> target, Bundle extras) { openForResult(activity, target, -1, extras); }

    public static void transit(Activity activity, Class<?> target) { openForResult(activity, target, -1, null); }

    /** Opens the screen and, when asked, closes this one. */
    public static void transit(Activity activity, Class<?> target, boolean finishCurrent) {
        openForResult(activity, target, -1, null);
        if (finishCurrent) activity.finish();
    }

    public static void openWithExtras(Activity activity, Class<?> target, Bundle extras) {
        openForResult(activity, target, -1, extras);
        activity.finish();
    }

    public static void startActivity(Activity activity, Class<?> target, Bundle extras) { openForResult(activity, target, -1, extras); }

    public static void openActivityForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) { openForResult(activity, target, requestCode, extras); }

    public static void startActivityForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) { openForResult(activity, target, requestCode, extras); }

    public static void startForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) { openForResult(activity, target, requestCode, extras); }

    public static void transitForResult(Activity activity, Class<?> target, int requestCode, Bundle extras) { openForResult(activity, target, requestCode, extras); }
}
