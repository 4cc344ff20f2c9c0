/*
 * Replaces the shared screen's list with a scrolling column of document rows built from the
 * server's "docs" JSON array. docs holds the latest array and is read both to draw every row and
 * to get the doc_type_num sent with uploads and deletes. Fetch, upload and delete all answer
 * through docsCallback, which clears pickedFile and redraws the rows. Capture goes through
 * ImageCaptureBaseActivity: onImageClick stores the target in pickedDocIndex before
 * requestCameraPermission, and onImageCaptured reads it back.
 */
package product.clicklabs.jugnoo.driver

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.adapters.DocImage
import product.clicklabs.jugnoo.driver.adapters.DocImagesAdapter
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.driver.heremaps.activity.ImageCaptureBaseActivity
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import product.clicklabs.jugnoo.driver.retrofit.model.DocRequirementResponse
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Utils
import production.moto.driver.R
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import retrofit.mime.TypedFile
import java.io.File

/**
 * The documents the fleet requires, from /fetch_required_docs ("docs": doc_type_num,
 * doc_type_text, status, images), each with its images and a last, empty slot. A tap on an image
 * reviews the document's images; on the empty slot it takes a photo and sends it to
 * /upload_document; a confirmed delete sends /delete_document. Each answers the documents anew.
 */
class DriverDocumentsActivity : ImageCaptureBaseActivity(), DocImagesAdapter.Callback {

    private lateinit var docsLayout: LinearLayout
    /**
     * Replaced whole on each ACTION_COMPLETE answer. It is empty until then, so showDocs draws no
     * rows before the first answer.
     */
    private var docs = JSONArray()
    /**
     * Index into docs of the document awaiting a photo; 0 until an empty slot is tapped.
     */
    private var pickedDocIndex = 0
    // the photo being sent, shown in its document until the server answers
    private var pickedFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_screen)
        findViewById<TextView>(R.id.title).setText(R.string.driver_home_documents)
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        // The shared list is hidden; the scroll view added below takes its space.
        findViewById<View>(R.id.listViewItems).visibility = View.GONE
        val scrollView = ScrollView(this)
        docsLayout = LinearLayout(this)
        docsLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(docsLayout)
        // The documents take the place of the screen's plain list.
        findViewById<LinearLayout>(R.id.layoutList).addView(scrollView, 1,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        // The first fetch runs without a loading dialog, though docsCallback dismisses one on
        // every answer.
        RestClient.getApiService().fetchRequiredDocs(commonParams(), docsCallback)
    }

    private fun commonParams(): HashMap<String, String> {
        // A fresh map on each call, so keys added for an upload or delete never reach another
        // request.
        val params = HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken
        HomeUtil.addCommonParams(params)
        return params
    }

    /** One row a document: its name and status, and its images through a DocImagesAdapter. */
    private fun showDocs() {
        // Rows are rebuilt from scratch each time, so every row and adapter reflects the current
        // docs and pickedFile.
        docsLayout.removeAllViews()
        for (i in 0 until docs.length()) {
            val doc = docs.getJSONObject(i)
            val row = layoutInflater.inflate(R.layout.list_item_driver_document, docsLayout, false)
            row.findViewById<TextView>(R.id.textViewDocName).text =
                doc.optString("doc_type_text") + ": " + doc.optString("status")
            val recyclerView = row.findViewById<RecyclerView>(R.id.recyclerViewDocImages)
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            val adapter = DocImagesAdapter(this, recyclerView, this)
            recyclerView.adapter = adapter
            val images = ArrayList<DocImage>()
            // A document without "images" still gets a row, holding only the empty slot.
            val urls = doc.optJSONArray("images") ?: JSONArray()
            for (j in 0 until urls.length()) {
                images.add(DocImage(urls.getString(j)))
            }
            // The pending photo goes only into its own document, after the server's images and
            // before the empty slot. For example, document 2 with two URLs and a pending file
            // shows URL, URL, file, empty slot.
            if (pickedFile != null && pickedDocIndex == i) {
                images.add(DocImage(file = pickedFile))
            }
            images.add(DocImage())
            // The row index goes to the adapter, so its callbacks report which document was
            // touched.
            adapter.updateImages(images, recyclerView, true, i)
            docsLayout.addView(row)
        }
    }

    private val docsCallback = object : Callback<DocRequirementResponse> {
        override fun success(docResponse: DocRequirementResponse, response: Response) {
            DialogPopup.dismissLoadingDialog()
            // Cleared on every answer, so the local preview is removed; whether the upload appears
            // then depends on the images the server returns.
            pickedFile = null
            if (docResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                // Only the flag and message come from the typed response; the docs array is read
                // from the raw body. On any other flag, docs keeps its previous content and the
                // rows are redrawn from it.
                docs = JSONObject(String((response.body as TypedByteArray).bytes)).getJSONArray("docs")
            } else {
                DialogPopup.showMessage(this@DriverDocumentsActivity, "", docResponse.getMessage())
            }
            showDocs()
        }

        override fun failure(error: RetrofitError) {
            DialogPopup.dismissLoadingDialog()
            pickedFile = null
            // A failed request also drops the pending preview before redrawing.
            showDocs()
            DialogPopup.showMessage(this@DriverDocumentsActivity, "", getString(R.string.connection_lost_message))
        }
    }

    override fun onImageClick(pos: Int, item: DocImage?, docIndex: Int) {
        // A slot with a URL opens the review dialog at pos over all of that document's URLs. pos
        // lines up because the server's images come first in each row.
        if (!TextUtils.isEmpty(item?.imageUrl)) {
            val images = docs.getJSONObject(docIndex).getJSONArray("images")
            val urls = ArrayList<String>()
            for (i in 0 until images.length()) {
                urls.add(images.getString(i))
            }
            DialogReviewImagesFragment.newInstance(pos, urls)
                .show(fragmentManager, DialogReviewImagesFragment::class.java.name)
        } else if (item?.file == null) {
            pickedDocIndex = docIndex
            requestCameraPermission()
        }
    }

    override fun onImageCaptured(bitmap: Bitmap, file: File) {
        // Stored and drawn first, so the photo shows in its document while the upload runs.
        pickedFile = file
        showDocs()
        val params = commonParams()
        // pickedDocIndex was set by the onImageClick that started this capture.
        params["doc_type_num"] = docs.getJSONObject(pickedDocIndex).optString("doc_type_num")
        DialogPopup.showLoadingDialog(this, getString(R.string.uploading))
        // The photo goes up as an image/jpeg file with the common params and doc_type_num.
        RestClient.getApiService().uploadDocumentFile(TypedFile("image/jpeg", file), params, docsCallback)
    }

    override fun onImageError(message: String?) {
        Utils.showToast(this, message)
    }

    override fun onDeleteImage(pos: Int, item: DocImage?, docIndex: Int) {
        val params = commonParams()
        params["doc_type_num"] = docs.getJSONObject(docIndex).optString("doc_type_num")
        // pos is the slot's place in the row, which for the server's images equals their index in
        // "images".
        params["image_position"] = pos.toString()
        DialogPopup.showLoadingDialog(this, getString(R.string.loading))
        RestClient.getApiService().deleteDocument(params, docsCallback)
    }

    override fun getPlaceholder(docIndex: Int): Int {
        // Every document gets the same placeholder; docIndex is not read.
        return R.drawable.ic_barcode_camera
    }
}
