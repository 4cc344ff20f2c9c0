/*
 * Collects a customer's drawn signature and typed name, saves the signature as a JPEG in
 * app-internal storage, and uploads it with the engagement and delivery ids as a multipart
 * request. The ids arrive as arguments from newInstance and are read back in onCreateView.
 * onViewCreated wires the pad, buttons and name field, hides the content until the scroll view has
 * been measured, then sizes the pad. The hasSignature flag, driven by the pad's listener, gates
 * submission; submission then checks the name, captures the bitmap, writes the file and uploads
 * it. The host activity hears about success or a back press through Callback, and the soft input
 * mode is switched to adjust-resize while the view exists and back to always-hidden when it is
 * destroyed.
 */
package product.clicklabs.jugnoo.driver.fragments

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.github.gcacace.signaturepad.views.SignaturePad

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.HomeUtil
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin
import product.clicklabs.jugnoo.driver.utils.AppStatus
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils

import production.moto.driver.R

import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.MultipartTypedOutput
import retrofit.mime.TypedFile
import retrofit.mime.TypedString

class CustomerSignatureFragment : BaseFragment() {

    private val logTag: String = AddSignatureFragment::class.java.simpleName

    /**
     * Becomes true only when the pad reports onSigned and false again on onClear; submitSignature
     * refuses to continue while it is false.
     */
    private var hasSignature = false
    /**
     * Holds the file from the latest capture; every capture writes to the same fixed file name, so
     * it is overwritten each time.
     */
    private var signatureFile: File? = null
    private var engagementId = 0
    /**
     * Stays 0 if no arguments were supplied, and 0 makes uploadSignature leave out the delivery_id
     * part.
     */
    private var deliveryId = 0
    /**
     * Set only when the hosting context implements Callback; otherwise it stays null and back and
     * upload notifications are dropped.
     */
    private var callback: Callback? = null


    interface Callback {
        fun onSignatureUploaded(engagementId: Int, deliveryId: Int, recipientName: String)
        fun onBackRequested()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
    }

    override fun getTitle(): String {
        return getString(R.string.customer_signature)
    }

    /**
     * Compresses the whole bitmap into memory first, then writes the bytes to filesDir/fileName.
     * An existing file is not deleted by createNewFile, but FileOutputStream truncates it, so a
     * resubmission replaces the old image. Any failure is rethrown wrapped in an IOException.
     */
    private fun saveBitmapToFile(context: Context,
                                 src: Bitmap,
                                 format: Bitmap.CompressFormat,
                                 quality: Int,
                                 fileName: String): File {
        val os = ByteArrayOutputStream()
        src.compress(format, quality, os)
        val file = File(context.filesDir, fileName)
        try {
            file.createNewFile()
            // use closes the stream whether the write succeeds or throws.
            FileOutputStream(file).use { fos ->
                fos.write(os.toByteArray())
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw IOException(e)
        }
        return file
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_customer_signature, container, false)
        (rootView.findViewById<TextView>(R.id.title)).setText(R.string.customer_signature)
        val bundle = arguments
        // Without arguments, as when the fragment is not built through newInstance, both ids keep
        // their default of 0.
        if (bundle != null) {
            engagementId = bundle.getInt("engagement_id")
            deliveryId = bundle.getInt("delivery_id")
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the adjust-resize mode set in onViewCreated so later screens start with the
        // keyboard hidden.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<TextView>(R.id.tvSignaturePlaceholder)).setTypeface(Fonts.getTypeface(requireContext()))

        (requireView().findViewById<ImageView>(R.id.backBtn)).setOnClickListener { v -> onBackClick(v) }
        (requireView().findViewById<Button>(R.id.bSubmit)).setOnClickListener { v -> onSubmitClick(v) }
        (requireView().findViewById<TextView>(R.id.tvReset)).setOnClickListener { v -> onResetClick(v) }

        (requireView().findViewById<SignaturePad>(R.id.spSignaturePad)).setOnSignedListener(object : SignaturePad.OnSignedListener {
            // Also fires when the reset link calls clear(), so the placeholder comes back and
            // submission is blocked again.
            override fun onClear() {
                requireView().findViewById<TextView>(R.id.tvReset).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSignaturePlaceholder).visibility = View.VISIBLE
                hasSignature = false
            }


            // Only toggles the views; hasSignature waits for onSigned.
            override fun onStartSigning() {
                (requireView().findViewById<TextView>(R.id.tvReset)).visibility = View.VISIBLE
                (requireView().findViewById<TextView>(R.id.tvSignaturePlaceholder)).setVisibility(View.GONE)
            }

            override fun onSigned() {
                hasSignature = true
            }
        })
        (requireView().findViewById<EditText>(R.id.etCustomerName)).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event -> onNameEditorAction(v, actionId, event) })
        (requireView().findViewById<LinearLayout>(R.id.llContent)).visibility = View.GONE
        (requireView().findViewById<ScrollView>(R.id.scrollView)).post(Runnable { resizeSignaturePad() })
        // Adjust-resize shrinks the window when the keyboard opens, keeping the name field
        // reachable below the pad.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    private fun notifyBack() {
        callback?.onBackRequested()
    }

    private fun onBackClick(view: View) {
        notifyBack()
    }

    /**
     * Gives the pad whatever scroll view height is left after 175 dp. For example, with a measured
     * height of 1600 px at a density of 2, the pad gets 1600 - 350 = 1250 px.
     */
    private fun resizeSignaturePad() {
        requireView().findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE

        val rlSignaturePad = requireView().findViewById<RelativeLayout>(R.id.rlSignaturePad)
        val layoutParams = rlSignaturePad.layoutParams as LinearLayout.LayoutParams
        val scrollViewHeight = requireView().findViewById<ScrollView>(R.id.scrollView).measuredHeight

        layoutParams.height = scrollViewHeight - Utils.dpToPx(requireContext(), 175.0f)

        rlSignaturePad.layoutParams = layoutParams
    }

    private fun onResetClick(view: View) {
        requireView().findViewById<SignaturePad>(R.id.spSignaturePad).clear()
    }

    private fun onSubmitClick(view: View) {
        Utils.hideKeyboard(requireActivity(), requireView().findViewById<EditText>(R.id.etCustomerName))
        submitSignature()
    }

    /**
     * Returning false lets the EditText still apply its default handling of the editor action
     * after the keyboard is hidden.
     */
    private fun onNameEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        Utils.hideKeyboard(requireActivity(), requireView().findViewById<EditText>(R.id.etCustomerName))
        return false
    }

    /**
     * Checks run in order: signature present, then non-blank name, then capture and upload. Each
     * failed check shows a toast and stops.
     */
    private fun submitSignature() {
        if (!hasSignature) {
            Toast.makeText(getActivity(), R.string.provide_sign_msg, Toast.LENGTH_LONG).show()
            return
        }
        val customerName: String = requireView().findViewById<EditText>(R.id.etCustomerName).text.toString()
        var trim: Boolean
        var startPosition: Int = 0
        var endPosition: Int = customerName.length - 1
        var increment: Boolean = false

        // Skip leading and trailing whitespace to check whether a name was typed
        while (startPosition <= endPosition) {
            // Characters with code 32 or below (space and control characters) count as blank. The
            // loop first advances startPosition past leading blanks, then moves endPosition back
            // past trailing ones. For "  Ann ", start ends at 2 and end at 4, giving "Ann". For "
            // ", start runs past end and the slice is empty.
            trim = customerName[if (!increment) startPosition else endPosition].code <= 32
            if (!increment) {
                if (trim) {
                    startPosition++
                } else {
                    increment = true
                }
            } else if (!trim) {
                break
            } else {
                endPosition--
            }
        }
        // Comparing to "" with ignoreCase is just an emptiness test of the trimmed slice.
        if (customerName.subSequence(startPosition, endPosition + 1).toString().equals("", ignoreCase = true)) {
            Toast.makeText(getActivity(), R.string.pls_type_name, Toast.LENGTH_LONG).show()
            return
        }

        try {
            // The name that is sent is read from the field again and trimmed, rather than reusing
            // the slice checked above.
            captureAndUpload(requireView().findViewById<EditText>(R.id.etCustomerName).getText().toString().trim())
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Throws(OutOfMemoryError::class, IOException::class)
    private fun captureAndUpload(name: String) {
        val signatureBitmap = (requireView().findViewById<SignaturePad>(R.id.spSignaturePad)).getSignatureBitmap()
        if (signatureBitmap == null) {
            Toast.makeText(requireContext(), R.string.unable_to_capture_signature, Toast.LENGTH_SHORT).show()
            return
        }
        // Stored at full JPEG quality (100) under one fixed name, which saveBitmapToFile
        // overwrites on each capture.
        signatureFile = saveBitmapToFile(requireContext(), signatureBitmap, Bitmap.CompressFormat.JPEG, 100, "customer_signature.jpg")
        uploadSignature(signatureFile!!, name)
    }

    private fun uploadSignature(signatureFile: File, name: String) {
        // With no network, only a message is shown: no loading dialog and no request.
        if (AppStatus.getInstance(requireContext()).isNetworkAvailable(requireContext())) {
            DialogPopup.showLoadingDialog(requireContext(), getString(R.string.uploading))
            val multipartTypedOutput = MultipartTypedOutput()
            multipartTypedOutput.addPart("order_images", TypedFile("image/*", signatureFile))
            multipartTypedOutput.addPart("engagement_id", TypedString(engagementId.toString()))
            multipartTypedOutput.addPart("recipient_name", TypedString(name))
            // A deliveryId of 0 is treated as absent, so the part is sent only for non-zero ids.
            if (deliveryId != 0) {
                multipartTypedOutput.addPart("delivery_id", TypedString(deliveryId.toString()))
            }
            multipartTypedOutput.addPart("access_token", TypedString(Data.userData.accessToken))
            HomeUtil.addCommonParts(multipartTypedOutput)
            RestClient.getApi().uploadDeliveryImages(multipartTypedOutput, object : retrofit.Callback<FeedCommonResponseKotlin> {
                override fun success(feedCommonResponseKotlin: FeedCommonResponseKotlin?, response: Response) {
                    // The dialog is dismissed before the isAdded check so it cannot stay on screen
                    // after the fragment detaches.
                    DialogPopup.dismissLoadingDialog()
                    if (!isAdded) return
                    // A null body returns silently, with no message to the user.
                    if (feedCommonResponseKotlin == null) return
                    // Only ACTION_COMPLETE counts as success and notifies the host with the
                    // trimmed name. Any other flag shows the server's message and leaves the
                    // screen open for another try.
                    if (feedCommonResponseKotlin.flag == ApiResponseFlags.ACTION_COMPLETE.kOrdinal) {
                        Utils.showToast(requireContext(), feedCommonResponseKotlin.message)
                        callback?.onSignatureUploaded(engagementId, deliveryId, name)
                    } else {
                        DialogPopup.showMessage(requireActivity(), "", feedCommonResponseKotlin.message)
                    }
                }

                // When the fragment is still attached, the connection-lost message is shown before
                // the loading dialog is dismissed. When it is detached, only the dialog is
                // dismissed.
                override fun failure(error: RetrofitError) {
                    if (!isAdded) {
                        DialogPopup.dismissLoadingDialog()
                        return
                    }
                    DialogPopup.showMessage(requireActivity(), "", resources.getString(R.string.connection_lost_message))
                    DialogPopup.dismissLoadingDialog()
                }
            })
        } else {
            DialogPopup.showMessage(requireActivity(), "", resources.getString(R.string.check_internet_message))
        }
    }

    companion object {

        /**
         * Stores the ids under the same keys that onCreateView reads, so both fragment ids depend
         * on these key strings matching.
         */
        fun newInstance(engagementId: Int, deliveryId: Int): CustomerSignatureFragment {
            val fragment = CustomerSignatureFragment()
            val bundle = Bundle()
            bundle.putInt("engagement_id", engagementId)
            bundle.putInt("delivery_id", deliveryId)
            fragment.arguments = bundle
            return fragment
        }

    }
}
