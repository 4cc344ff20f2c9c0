/*
 * Shows a channel's shared attachments in a three-column grid that loads page by page, and opens
 * an item when it is tapped. loadMediaList posts the channel id and paging values. Its success
 * callback adds the results to attachments, then refreshes the adapter, or on the first reply
 * builds the grid through setupRecyclerView, which also adds the scroll listener that asks for
 * more pages. isLoading and hasMore gate that listener. A tap opens the image viewer, or for other
 * documents a local copy, which saveFileIfNamed downloads first when none exists.
 */
package com.sydedex.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sydedex.HippoConfig
import com.sydedex.R
import com.sydedex.adapter.MediaFileItemAdapter
import com.sydedex.constant.FuguAppConstant
import com.sydedex.database.CommonData
import com.sydedex.model.Image
import com.sydedex.model.attachmentData.AttachmentDataList
import com.sydedex.model.attachmentData.AttachmentResponse
import com.sydedex.retrofit.APIError
import com.sydedex.retrofit.CommonParams
import com.sydedex.retrofit.ResponseResolver
import com.sydedex.retrofit.RestClient
import com.sydedex.utils.Utils
import com.sydedex.utils.fileUpload.FileManager
import com.sydedex.utils.fileUpload.FileuploadModel
import com.sydedex.utils.filepicker.Util

import okhttp3.ResponseBody

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaListActivity : FuguBaseActivity(), MediaFileItemAdapter.ItemListener {
    private lateinit var activity: Activity
    private var adapter: MediaFileItemAdapter? = null
    /**
     * Sent as page_start; 0 marks the first request, whose reply replaces attachments instead of
     * adding to it.
     */
    private var page = 0
    /**
     * True while a list request is in flight; the scroll listener starts no load while it is set.
     */
    private var isLoading = false
    private var channelID: String? = ""
    /**
     * Rows asked for per request, sent as row_count.
     */
    private var pageSize = 30
    /**
     * The adapter is built over this same list, so items added here appear after
     * notifyDataSetChanged.
     */
    private var attachments = ArrayList<AttachmentDataList>()
    /**
     * Set to false once a reply returns fewer than pageSize - 1 items; only setHasMore sets it
     * back.
     */
    private var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        setToolbar(findViewById<Toolbar>(R.id.my_toolbar), resources.getString(R.string.shared_media))
        activity = this
        channelID = intent.getStringExtra("channelID")
        // The grid is not built here but when the first reply arrives, so the empty-state view is
        // decided then.
        loadMediaList(page, pageSize)
    }

    private fun setupRecyclerView() {
        val gridLayoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.sharedMediaRV).setLayoutManager(gridLayoutManager)
        adapter = MediaFileItemAdapter(this, attachments, this)
        findViewById<RecyclerView>(R.id.sharedMediaRV).setAdapter(adapter)
        // Visibility is decided once, from the first page; later loads only notify the adapter.
        val listSize = attachments.size
        if (listSize > 0) {
            findViewById<TextView>(R.id.noDataFound).visibility = View.GONE
            findViewById<RecyclerView>(R.id.sharedMediaRV).visibility = View.VISIBLE
                }
        else {
            findViewById<TextView>(R.id.noDataFound).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.sharedMediaRV).visibility = View.GONE
             }
        findViewById<RecyclerView>(R.id.sharedMediaRV).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls (dy > 0) load more. page becomes the item count plus one,
                // so with 30 items loaded the next request sends page_start 31.
                if (dy > 0 && hasMoreItems() && !isLoading()) {
                    page = attachments.size + 1
                    loadMediaList(page, pageSize)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(item: AttachmentDataList?, shareImageView: View) {
        if (item != null) {
            // A non-empty type without "image" opens as a file; a null or empty type, or one
            // containing "image", goes to the image viewer.
            if ( item.document_type != null && item.document_type.isNotEmpty() && !item.document_type.contains("image")) {
                openFile(item)
            }
            else {
                openImage(item, shareImageView)
            }
        }
    }

    private fun openFile(message: AttachmentDataList?) {
        try {
            // Looks for a local copy under the name Util.getFileName derives from the file name
            // and muid, in the folder mapped from document_type.
            var fileName: String? = Util.getFileName(message?.fileName, message?.muid);
            val fileManager: FileManager = FileManager.getInstance()
            val localPath: String? = fileManager.getLocalPath(activity, fileName, FuguAppConstant.FOLDER_TYPE[message?.document_type]);
            if (!TextUtils.isEmpty(localPath)) {
                openLocalFile(message!!, localPath)
            }
            else {
                // With no local copy, an empty type is treated as "image", and a non-empty type
                // with no FOLDER_TYPE entry is saved in the "file" folder.
                val type = (
                                    if (message!!.document_type.isEmpty()) "image" else message.document_type);
                var fileTypeFolder: String =
                    if (message.document_type.isNotEmpty() && FuguAppConstant.FOLDER_TYPE[type] == null)"file" else type;
                // A null or empty file name gets the fallback name below.
                fileName = message.fileName;
                if (TextUtils.isEmpty(fileName)){
                    fileName = "Hippochat_" + SimpleDateFormat("ddMMyyyy_hhmmss", Locale.ENGLISH).format(
                            Date()
                    ) + ".jpg"
                }
                // The folder for the chosen type is looked up or created, then the download and
                // the opening carry on asynchronously.
                val directory: String =Util.getOrCreateDirectoryPath(this, FuguAppConstant.FOLDER_TYPE[fileTypeFolder]);
                saveFileIfNamed(directory, fileName?: "", message);
            }
        } catch (e: Exception) {
            if (HippoConfig.DEBUG) {
                e.printStackTrace()
            }
        }
    }

    private fun openImage(imageMessage: AttachmentDataList?, shareImageView: View) {
        try {
            // Quick repeated taps return here without opening a second viewer.
            if (!Utils.preventMultipleClicks()) {
                return
            }
            val openImageIntent = Intent(activity, ImageDisplayActivityNew::class.java)
            val imageList: ArrayList<Image?> = ArrayList()
            // The viewer gets a single Image, built from imageUrl when it is present and
            // non-empty, and from url otherwise.
            imageList.add(
                    Image(
                            if (imageMessage?.imageUrl == null || imageMessage.imageUrl.isEmpty()) imageMessage?.url else imageMessage.imageUrl,
                            imageMessage?.thumbnailUrl,
                            imageMessage?.muid,
                            "",
                            ""
                    )
            )
            openImageIntent.putExtra("image", imageList[0])
            startActivity(openImageIntent)
        } catch (e: Exception) {
            if (HippoConfig.DEBUG) {
                e.printStackTrace()
            }
        }
    }

    private fun loadMediaList(page: Int, pageSize: Int) {
        // Nothing is requested unless channelID is non-empty and parses to a positive number;
        // otherwise no reply comes and no grid is built.
        if (!channelID?.isEmpty()!! && (Integer.parseInt(channelID) > 0)) {
            var params = CommonParams.Builder()
                .add("app_secret_key", HippoConfig.getInstance().appKey)
                .add("channel_id", channelID)
                .add("page_start", page)
                .add("en_user_id", CommonData.getUserDetails().data.en_user_id)
                .add("row_count", pageSize)
                .add("device_details", CommonData.deviceDetails(this)).build().getMap()
            // Set before enqueueing so a scroll during the request does not start another one.
            isLoading = true
            val call = params.let { RestClient.getApiInterface().getAttachmentList(it) }
            call.enqueue(object : ResponseResolver<AttachmentResponse?>(this, true, true) { public override fun success(attachmentResponse: AttachmentResponse?) {
                isLoading = false
                // A reply for page 0 replaces the list; every later reply adds to it.
                if (page == 0) {
                    attachments.clear()
                }
                attachmentResponse?.let { attachments.addAll(it.data) }
                // With pageSize 30, a reply of 28 or fewer items ends paging, while 29 or 30 keep
                // it going.
                if (attachmentResponse != null && attachmentResponse.data.size < pageSize - 1) {
                    hasMore = false
                }
                // The first successful reply builds the grid; later replies only refresh it.
                if (adapter != null) {
                    val adapter = findViewById<RecyclerView>(R.id.sharedMediaRV).adapter
                    if (adapter != null) {
                        adapter.notifyDataSetChanged()
                    }
                }
                else {
                    setupRecyclerView()
                      }
            }

                public override fun failure(error: APIError) {
                    // Only the flag is cleared, so the list and hasMore keep their previous
                    // values.
                    isLoading = false
                }
            })
        }
    }

    private fun openLocalFile(message: AttachmentDataList, localPath: String?) {
        // Video types play in VideoPlayerActivity from the local path; every other type goes to
        // FileManager.openFile.
        if ((
                   if (message.document_type.isEmpty()) "" else message.document_type).contains("video")) {
            val intent = Intent(activity, VideoPlayerActivity::class.java)
            intent.putExtra("url", localPath)
            intent.putExtra("title", message.fileName)
            activity.startActivity(intent)
            return
        }
        FileManager.getInstance().openFile(activity, localPath, object : FileManager.FileCopyListener {
            // Shows the no_handler message when the file cannot be opened; the start and complete
            // callbacks do nothing.
            override fun onError() {
                Toast.makeText(
                        activity,
                        getString(R.string.no_handler),
                        Toast.LENGTH_LONG
                ).show()
            }

            override fun onStart() {}
            override fun onComplete(flag: Boolean, fileModel: FileuploadModel) {}
        })
    }

    /**
     * Fetches the attachment into pathName, under its name with the message id before the
     * extension (the name the local lookup gives), then opens the saved copy.
     */
    private fun saveFileIfNamed(pathName: String, fileName: String, message: AttachmentDataList) {
        var localName = fileName
        // The muid is added only when the name does not already contain it, so report.pdf with
        // muid m1 becomes report_m1.pdf, and a name without an extension gets no trailing dot.
        if (!fileName.contains(message.muid)) {
            val extension = Util.getExtension(fileName)
            localName = Util.extractFileNameWithoutSuffix(fileName) + "_" + message.muid +
                    (if (extension.isEmpty()) "" else ".$extension")
        }
        RestClient.getApiInterface().downloadFile(message.url).enqueue(object : ResponseResolver<ResponseBody?>(this, true, true) {
            public override fun success(body: ResponseBody?) {
                val file = File(pathName, localName)
                // The whole body is read into memory and written over any file with the same name,
                // then the saved copy is opened.
                file.writeBytes(body!!.bytes())
                openLocalFile(message, file.absolutePath)
            }

            // A failed download does nothing further here.
            public override fun failure(error: APIError) {}
        })
    }

    /**
     * Read by the scroll listener, together with hasMoreItems, to decide whether to fetch.
     */
    fun isLoading(): Boolean {
        return isLoading
    }

    fun getAttachments(): ArrayList<AttachmentDataList> {
        return attachments
    }

    fun hasMoreItems(): Boolean {
        return hasMore
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }
}
