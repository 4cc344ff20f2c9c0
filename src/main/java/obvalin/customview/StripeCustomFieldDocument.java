/*
 * Builds one document-upload row of a Stripe form and reports the user's choices to the hosting
 * activity through OnStripListener. The constructor inflates the layout, and bindView then fills a
 * spinner with the label of every StripeDocumentType. Picking a type saves its id and resets any
 * preview. Tapping the add area checks permissions, then offers capture sources that depend on the
 * selected type; these go to ImageUtils (camera or gallery) or to a system file picker. The host
 * activity later passes the chosen path and MIME type to setDocumentPreview, which swaps the add
 * area for a preview. bindView must run before any click, because imageUtils and documentTypes are
 * first set there.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import obvalin.activities.StripeActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.OnStripListener;
import obvalin.model.kycdetails.StripeCustomField;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.ImageUtils;

public class StripeCustomFieldDocument implements StripeCustomField.StripeCustomFieldListener {

    private View view;
    private RelativeLayout progressLayout;
    private ImageView snapshotView;
    private TextView documentName;
    private ImageUtils imageUtils;
    private OnStripListener listener;
    private Spinner typeSpinner;
    private TextView labelView;
    private TextView requiredView;
    private RelativeLayout addDocumentLayout;
    private RelativeLayout parentLayout;
    private ArrayList<Constants.StripeDocumentType> documentTypes;
    private TextView valueView;
    private RelativeLayout selectorLayout;
    private LinearLayout deleteImageLayout;
    private Activity activity;

    public StripeCustomFieldDocument(Activity activity) {
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements OnStripListener, so
        // only such activities can host this row.
        listener = (OnStripListener) activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_stripe_doument, null);
        documentName = view.findViewById(R.id.tvDocoumentName);
        snapshotView = view.findViewById(R.id.imgSnapshot);
        progressLayout = view.findViewById(R.id.rlProgress);
        parentLayout = view.findViewById(R.id.rlDocumentParent);
        addDocumentLayout = view.findViewById(R.id.rlAddDocument);
        requiredView = view.findViewById(R.id.tvRequired);
        labelView = view.findViewById(R.id.tvCustomFieldLabel);
        selectorLayout = view.findViewById(R.id.rlDocumentSelector);
        typeSpinner = view.findViewById(R.id.spnDocument);
        valueView = view.findViewById(R.id.tvDocumentValue);
        deleteImageLayout = view.findViewById(R.id.llDeleteImage);
    }

    @Override
    public Object getView() {
        // Returns this object rather than the inflated layout; callers get the layout itself from
        // bindView.
        return this;
    }

    /**
     * Wires every click and selection handler and returns the inflated layout for the caller to
     * add to its screen. The required flag is captured by the lambdas so that each reset restores
     * the required marker to the same state.
     */
    public View bindView(ImageUtils imageUtils, StripeCustomField stripeCustomField, boolean required) {

        this.imageUtils = imageUtils;
        requiredView.setVisibility(required ? View.VISIBLE : View.GONE);
        labelView.setText(Restring.getTranslatedString(activity, R.string.document_type));

        addDocumentLayout.setOnClickListener((view) -> onAddDocumentClick(view));
        deleteImageLayout.setOnClickListener((view -> onDeleteImageClick(required, view)));
        stripeCustomField.setListener(this);

        // Labels and documentTypes are both built from the same values() array in the same order,
        // so a spinner position indexes the matching type in both lists.
        Constants.StripeDocumentType[] documents = Constants.StripeDocumentType.values();
        final ArrayList<String> labels = new ArrayList<>();

        for (Constants.StripeDocumentType document : documents) {
            labels.add(activity.getString(document.label));
        }

        documentTypes = new ArrayList<>(Arrays.asList(documents));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.layout_kyc_spinner_item, labels);
        typeSpinner.setAdapter(adapter);
        // Preselects the item at index 3 of the enum order; the selection is made before the
        // listener below is attached.
        typeSpinner.setSelection(3);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                valueView.setText(labels.get(position));
                // Saves the chosen type's id under the DOCUMENT field id, then hides the preview
                // and reports an empty path, so a file picked for an earlier type is discarded
                // whenever the type changes.
                listener.onStripeValueSaved(Constants.StripeField.DOCUMENT.id, documentTypes.get(typeSpinner.getSelectedItemPosition()).id);
                addDocumentLayout.setVisibility(View.VISIBLE);
                parentLayout.setVisibility(View.GONE);
                requiredView.setVisibility(required ? View.VISIBLE : View.GONE);
                listener.onStripPathSelected("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        selectorLayout.setOnClickListener(view -> onSelectorClick(view));

        return view;
    }

    private void onSelectorClick(View view) {
        typeSpinner.performClick();
    }

    private void onAddDocumentClick(View v) {
        // The source dialog only opens when requestPermission returns true; otherwise this tap
        // does nothing further.
        if (checkPermissions()) showSourceDialog();
    }

    private void onDeleteImageClick(boolean required, View v) {
        // Reports the cleared path only when the host is a StripeActivity, matching the same check
        // in setDocumentPreview.
        if (activity instanceof StripeActivity) {
            addDocumentLayout.setVisibility(View.VISIBLE);
            parentLayout.setVisibility(View.GONE);
            requiredView.setVisibility(required ? View.VISIBLE : View.GONE);
            listener.onStripPathSelected("");
        }
    }

    /**
     * This method will show dialog where user select a file, an image
     * from gallery or take a picture using camera
     */
    public void showSourceDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.choose_a_type));

        final Constants.StripeDocumentType type = documentTypes.get(typeSpinner.getSelectedItemPosition());

        // The order of items in each array fixes the index that handleDialogChoice receives as
        // which.
        String[] items = null;

        switch (type) {

            case BUSINESS_LOGO:
            case CUSTOMER_SIGNATURE:
            case IDENTITY_DOCUMENT:
                items = new String[]{Restring.getTranslatedString(activity, R.string.pick_from_camera), Restring.getTranslatedString(activity, R.string.pick_from_gallary)};
                break;

            case DISPUTE_EVIDENCE:
            case TAX_DOCUMENT_USER_UPLOAD:
                items = new String[]{Restring.getTranslatedString(activity, R.string.select_a_file), Restring.getTranslatedString(activity, R.string.pick_from_camera), Restring.getTranslatedString(activity, R.string.pick_from_gallary)};
                break;

            // PCI documents skip the dialog and go straight to the file picker, which is why
            // checkPermissions asks for no camera access for them.
            case PCI_DOCUMENT:
                openFilePicker();
                return;

        }

        builder.setItems(items, (dialog, which) -> handleDialogChoice(type, dialog, which));
        builder.show();
    }

    private boolean checkPermissions() {
        String[] permissions;
        // Reads the current spinner position, so permissions follow whichever type is selected at
        // the moment of the tap.
        boolean isPciDocument = documentTypes.get(typeSpinner.getSelectedItemPosition()) == Constants.StripeDocumentType.PCI_DOCUMENT;

        if (isPciDocument) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }

        // Requests the storage permissions for every type and also the camera permission for
        // non-PCI types, using request code 11.
        return AppManager.getInstance().requestPermission(activity, permissions, null, 11, true);
    }

    /**
     * Call on dialog item clicked
     * Handle the camera and gallery calling according to the condition
     */
    private void handleDialogChoice(Constants.StripeDocumentType type, DialogInterface dialog, int which) {
        // Decodes which according to the item order built in showSourceDialog. For example, a
        // DISPUTE_EVIDENCE tap on index 1 starts the camera, while index 1 for IDENTITY_DOCUMENT
        // opens the gallery.
        switch (type) {
            case BUSINESS_LOGO:
            case CUSTOMER_SIGNATURE:
            case IDENTITY_DOCUMENT:
                if (which == 0) {
                    imageUtils.startCamera();
                } else {
                    imageUtils.openGallery();
                }
                break;
            case DISPUTE_EVIDENCE:
            case TAX_DOCUMENT_USER_UPLOAD:
                switch (which) {
                    case 0:
                        openFilePicker();
                        break;
                    case 1:
                        imageUtils.startCamera();
                        break;
                    case 2:
                        imageUtils.openGallery();
                        break;

                }
                break;

        }
    }

    private void openFilePicker() {
        // Asks for one piece of content of any MIME type; the result returns to the activity's
        // onActivityResult under request code 546.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        activity.startActivityForResult(intent, 546);
    }

    /**
     * Called once a file has been chosen: it shows the preview, hides the add area and the
     * required marker, and picks a thumbnail from the MIME type.
     */
    public void setDocumentPreview(String path, String mimeType) {
        parentLayout.setVisibility(View.VISIBLE);
        requiredView.setVisibility(View.GONE);
        addDocumentLayout.setVisibility(View.GONE);

        if (activity instanceof StripeActivity) {
            listener.onStripPathSelected(path);
        }
        progressLayout.setVisibility(View.GONE);
        // Clears any earlier image, so a previous Picasso thumbnail does not remain under an icon
        // background.
        snapshotView.setImageDrawable(null);

        // A null MIME type leaves the drawable cleared and keeps whatever background an earlier
        // call set.
        if (mimeType != null) {
            switch (mimeType) {
                case "text/comma-separated-values":
                case "text/csv":
                    snapshotView.setBackgroundResource(R.drawable.ic_doc_csv);
                    break;
                case "image/gif":
                    snapshotView.setBackgroundResource(R.drawable.ic_gif);
                    break;
                case "image/jpeg":
                case "image/png":
                case "image/pjpeg":
                    // Removes any icon background so that it does not show behind the loaded
                    // picture.
                    snapshotView.setBackgroundResource(0);
                    if (path.startsWith("https://") || path.startsWith("http://")) {
                        Picasso
                                .get()
                                .load(path)
                                .transform(new RoundedCornerTransform())
                                .placeholder(R.mipmap.tkn_image_placeholder)
                                .into(snapshotView);
                    } else {
                        Picasso
                                .get()
                                .load(new File(path))
                                .transform(new RoundedCornerTransform())
                                .placeholder(R.mipmap.tkn_image_placeholder)
                                .into(snapshotView);
                    }
                    break;
                case "application/pdf":
                    snapshotView.setBackgroundResource(R.drawable.ic_doc_pdf);
                    break;
                case "application/vnd.ms-excel":
                    snapshotView.setBackgroundResource(R.drawable.ic_doc_xls);
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    snapshotView.setBackgroundResource(R.drawable.ic_doc_xlsx);
                    break;
                case "application/msword":
                    snapshotView.setBackgroundResource(R.drawable.ic_doc_doc);
                    break;
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    snapshotView.setBackgroundResource(R.drawable.ic_doc_docx);
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    snapshotView.setBackgroundResource(R.drawable.ic_doc_pptx);
                    break;
                case "text/plain":
                    snapshotView.setBackgroundResource(R.drawable.ic_doc_txt);
                    break;
                default:
                    // Any MIME type not listed above, such as "video/mp4", falls back to the
                    // placeholder image.
                    snapshotView.setBackgroundResource(R.mipmap.tkn_image_placeholder);
                    break;
            }
        }
    }
}
