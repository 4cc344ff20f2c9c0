/*
 * Shows a local image file named by the "image" extra, lets the user type a caption, and on send
 * returns that path and the trimmed caption to the caller with RESULT_OK. When the "required"
 * extra is true, the send button starts hidden and a text watcher shows it only while the caption
 * has non-whitespace text. Back finishes without setting a result.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

/**
 * Shows the picked image and lets the user add a caption before sending it back
 * to the calling activity.
 */
public final class EditImageActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Kept as fields so that onCreate's view lookups and the id comparisons in onClick use the
     * same constants.
     */
    private final int backButtonId = R.id.llBack, sendButtonId = R.id.fabSend;
    private FloatingActionButton sendButton;
    private EditText captionInput;
    private boolean captionRequired;
    private String imagePath;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means a caption of only spaces, such as "   ", still counts as empty and keeps
        // the send button hidden.
        if (s.toString().trim().isEmpty()) {
            sendButton.hide();
        } else {
            sendButton.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read from getExtras(), so the launching intent must carry a bundle; a
        // missing "required" key reads as false.
        imagePath = getIntent().getExtras().getString("image");
        captionRequired = getIntent().getExtras().getBoolean("required");
        setContentView(R.layout.activity_tkn_edit_image);
        ImageView imageView = (ImageView) findViewById(R.id.ivImage);
        captionInput = (EditText) findViewById(R.id.etCaptions);
        captionInput.setHint(Restring.getString(this, R.string.add_a_caption));
        LinearLayout backButton = (LinearLayout) findViewById(backButtonId);
        sendButton = (FloatingActionButton) findViewById(sendButtonId);
        Picasso.get().load(new File(imagePath)).transform(new RoundedCornerTransform()).placeholder(R.mipmap.tkn_image_placeholder).into(imageView);

        // When no caption is required, the watcher is never added and the button stays visible, so
        // an empty caption can be sent.
        if (captionRequired) {
            sendButton.hide();
            captionInput.addTextChangedListener(this);
        }
        Utils.setOnClickListeners(this, backButton, sendButton);//setClicklistener.
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backButtonId) {
            // No setResult call here, so the caller receives Android's default canceled result.
            finish();

        } else if (id == sendButtonId) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("image", imagePath);
            // The caption is trimmed, and it may be an empty string when no caption was required.
            bundle.putString("captions", captionInput.getText().toString().trim());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();

        }
    }

}
