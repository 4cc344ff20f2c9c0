/*
 * Hosts a ZXing barcode scanning view through CaptureManager, alongside a field for typing a code
 * by hand. CaptureManager is set up from the launch intent and saved state and starts decoding in
 * onCreate. It is then forwarded each pause, resume, save and destroy callback so the scanner
 * follows the activity lifecycle. The done button appears only while the text field has content
 * and returns the typed value under SCAN_RESULT; close and back return RESULT_OK with no value.
 */
package obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Utils;

/**
 * Class to display the barcode scanner view.
 * Also provides a way to enter barcode information manually.
 */
public final class CustomScannerActivity extends Activity implements View.OnClickListener, TextWatcher {

    private final int closeButtonId = R.id.llClose;
    private final int doneButtonId = R.id.btnDone;
    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    private EditText manualInput;
    private Button doneButton;

    /**
     * Method to set the result of this activity.
     */
    private void returnResult() {
        // Returns RESULT_OK with an empty intent, so a closed scanner differs from a submitted one
        // only by the missing SCAN_RESULT extra.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == closeButtonId) {
            returnResult();
        } else if (i == doneButtonId) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            // SCAN_RESULT is the key ZXing scan intents use for their result, so a caller can read
            // a typed code and a scanned code the same way.
            bundle.putString("SCAN_RESULT", manualInput.getText().toString());
            result.putExtras(bundle);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_custom_scanner);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        manualInput = (EditText) findViewById(R.id.etBarcode);
        manualInput.addTextChangedListener(this);
        doneButton = (Button) findViewById(doneButtonId);
        manualInput.setHint(Restring.getTranslatedString(this, R.string.enter_manually_here));
        doneButton.setText(Restring.getTranslatedString(this, R.string.ok_text));
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // Starts decoding; the result handling for scanned codes is left to CaptureManager and is
        // not done in this class.
        captureManager.decode();
        Utils.setOnClickListeners(this, findViewById(closeButtonId), doneButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the barcode view the first chance at each key event; only keys it does not consume
        // reach the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Hides the done button whenever the field is empty, so an empty manual code cannot be
        // submitted through it.
        doneButton.setVisibility(editable.toString().isEmpty() ? View.GONE : View.VISIBLE);
    }
}
