/*
 * Sits under the SDK's activities. It reports each pause and resume to AppManager and runs a setup
 * hook at the end of onCreate. While overlay protection is on, it blocks touches that look as if
 * they come through an overlay. Subclasses can override setContentLayout to set their layout and
 * initContent to prepare views.
 */
package obvalin.structure;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

/**
 * Base activity with shared lifecycle hooks, overlay touch filtering and a connectivity check.
 */

public abstract class BaseActivity extends AppCompatActivity {

    private final String className = BaseActivity.class.getName();

    private Snackbar snackbar;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A set busy flag lets one dispatch through normally and is cleared on the way, so the
        // next event goes through the overlay check again.
        if (AppManager.getInstance().isBusy()) {
            AppManager.getInstance().setBusy(Boolean.FALSE);
            return super.dispatchTouchEvent(ev);
        } else if (getAppManager().getFleetInfo() != null && getAppManager().getFleetInfo().isOverlayProtectionEnabled() && ev.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            Log.logDebug(className, "Overlay Touch");
            if (snackbar == null) {
                // Built once and then reused. replaceAll treats the English agent string as a
                // regular expression and swaps it for the fleet's agent label, and
                // setDuration(2000) overrides LENGTH_LONG.
                snackbar = Snackbar.make(getWindow().getDecorView(), Restring.getString(this, R.string.please_disable_external_overlay_apps).replaceAll(
                        getString(R.string.agent_en), getAppManager().getFleetInfo().getAgentLabel(this)), Snackbar.LENGTH_LONG).setDuration(2000);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setMaxLines(3);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setTextAppearance(this, R.style.CustomTextAppearance_Light);
                textView.setTextColor(ContextCompat.getColor(this, R.color.white));
                sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg_color_error));
            }
            // Skips showing the warning again while it is already on screen, since one gesture
            // sends many events.
            if (!snackbar.isShown()) {
                snackbar.show();
            }
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base passes 0, which setContentLayout ignores because it sets only positive ids.
        // This call runs before initContent, so the views exist by the time initContent runs.
        setContentLayout(0);
        initContent(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAppManager().onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppManager().onActivityResumed(this);

    }

    protected void setContentLayout(int resId) {
        if (resId > 0) {
            setContentView(resId);
        }
    }

    protected void initContent(@Nullable Bundle bundle) {

    }

    protected AppManager getAppManager() {
        return AppManager.getInstance();
    }

    public boolean checkInternet() {
        if (NetworkUtils.isConnected(this)) {
            return true;
        } else {
            Utils.showMessageRes(this, R.string.not_connected_to_internet_text);
            return false;
        }
    }

}
