/*
 * Shows an invoice, passed in the launching intent as an HTML string, inside a WebView with
 * JavaScript enabled, a translated title and a back control. The on-screen back view and the
 * system back key both call the same method, which returns RESULT_OK with an empty extras bundle
 * and then runs the exit transition.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.Extras;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class InvoiceWebView extends BaseActivity implements View.OnClickListener {
    private final int backButtonId = R.id.llBack;

    /**
     * The result is set before Transition.exit so that the caller receives RESULT_OK when this
     * activity closes; the attached bundle carries no values.
     */
    private void finishWithResult() {
        Bundle extras = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(Activity.RESULT_OK, intent);
        Transition.exit(this);
    }

    public void onClick(View v) {
        if (v.getId() == this.backButtonId) {
            finishWithResult();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_ride_completed_web_view);
        WebView webView1 = (WebView) findViewById(R.id.webViewInvoice);
        webView1.getSettings().setJavaScriptEnabled(true);
        Bundle extras = getIntent().getExtras();
        Extras invoiceExtras = null;
        if (extras != null) {
            // The Extras parcelable is read under its own class name as the key, so the launching
            // code must store it under that same key.
            invoiceExtras = (Extras) extras.getParcelable(Extras.class.getName());
        }
        // The HTML is loaded as inline data with no base URL and no history URL, using the UTF-8
        // encoding.
        webView1.loadDataWithBaseURL(null, invoiceExtras.getHtml(), "text/html", "utf-8", null);
        Utils.setOnClickListeners(this, findViewById(backButtonId));
        ((TextView) findViewById(R.id.tvTitle)).setText(Restring.getTranslatedString(this, R.string.view_invoice));
    }

    /**
     * Replaces the default back handling so that the back key sets the result exactly as the
     * on-screen back view does.
     */
    public void onBackPressed() {
        finishWithResult();
    }
}
