/*
 * Lists the images for one document. Each image is loaded from its URL, or else from its local
 * file, through Picasso. When neither is set, a placeholder chosen by the callback for this
 * document is shown. `updateImages` supplies the list, the RecyclerView used to look up positions,
 * the editable flag and the document index. Taps on the image or the delete icon reach
 * `onItemClick` through `ItemListener`. That method calls `Callback.onImageClick`, or
 * `Callback.onDeleteImage` after a confirmation dialog, and both calls carry docIndex so one
 * callback can serve several documents.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RoundBorderTransform
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import production.moto.driver.R

class DocImagesAdapter(
    private val activity: Activity,
    private var recyclerView: RecyclerView,
    private val callback:DocImagesAdapter.Callback
)
    : RecyclerView.Adapter<DocImagesAdapter.DocImageViewHolder>(), ItemListener {

    interface Callback{
        fun onImageClick(pos:Int, item: DocImage?, docIndex:Int)
        fun onDeleteImage(pos:Int, item: DocImage?, docIndex:Int)
        /**
         * Returns the drawable resource id shown in slots that have neither a URL nor a file.
         */
        fun getPlaceholder(docIndex:Int):Int
    }

    class DocImageViewHolder (view: View, listener: ItemListener) :
        RecyclerView.ViewHolder(view) {
        private val imageView: ImageView = view.findViewById(R.id.ivDocImage1)
        private val deleteView: ImageView = view.findViewById(R.id.deleteImage1)

        init {
            imageView.setOnClickListener { view1 -> listener.onItemClick(view, view1) }
            deleteView.setOnClickListener { view1 -> listener.onItemClick(view, view1) }
        }

        fun getImageView():ImageView{
            return imageView
        }

        fun getDeleteView():ImageView{
            return deleteView
        }
    }

    private var docImages: List<DocImage> = ArrayList()
    private var editable = false
    /**
     * Passed back unchanged in every callback so the receiver knows which document the image
     * belongs to.
     */
    private var docIndex = 0

    override fun onItemClick(parentView: View?, childView: View?) {
        // The position is looked up in the RecyclerView last given to `updateImages`. NO_POSITION
        // means the view is detached, and the tap is ignored.
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            when (childView!!.id) {
                R.id.ivDocImage1 -> {
                    callback.onImageClick(position, docImages[position],docIndex)
                }
                R.id.deleteImage1 -> {
                    // `onDeleteImage` fires only from the dialog's confirm action, using the
                    // position captured when the icon was tapped.
                    DialogPopup.showInfoDialog(activity, activity.getString(R.string.are_you_sure_you_want_to_delete_this_image)) {
                        callback.onDeleteImage(position, docImages[position], docIndex)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocImageViewHolder {
        return DocImageViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_document_image, parent, false), this)
    }

    override fun onBindViewHolder(holder: DocImageViewHolder, position: Int) {
        // A non-empty URL takes priority over a file. A null or empty URL falls through to the
        // file check.
        if (!TextUtils.isEmpty(docImages[position].imageUrl)) {
            // The delete icon is shown, and the image made tappable, only when editable.
            holder.getDeleteView().visibility = if (editable) View.VISIBLE else View.GONE
            holder.getImageView().isEnabled = editable
            // Images are resized to 200x200 pixels and centre-cropped, with shared placeholder and
            // error drawables while loading or on failure.
            Picasso.get().load(docImages[position].imageUrl)
                .transform(RoundBorderTransform())
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ic_picture_placeholder)
                .error(R.drawable.ic_picture_error)
                .into(holder.getImageView())

        } else if (docImages[position].file != null) {
            holder.getDeleteView().visibility = if (editable) View.VISIBLE else View.GONE
            holder.getImageView().isEnabled = editable

            docImages[position].file?.let {
                Picasso.get().load(it)
                    .transform(RoundBorderTransform())
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.ic_picture_placeholder)
                    .error(R.drawable.ic_picture_error)
                    .into(holder.getImageView())
            }
        } else {
            // An empty slot never shows a delete icon, but its image still follows the editable
            // flag for taps.
            holder.getDeleteView().visibility = View.GONE
            holder.getImageView().isEnabled = editable
            // Cancelling is needed because a recycled holder may still have a Picasso load
            // pending, which would otherwise overwrite the placeholder when it finishes.
            Picasso.get().cancelRequest(holder.getImageView())
            holder.getImageView().setImageResource(callback.getPlaceholder(docIndex))
        }
    }

    override fun getItemCount(): Int {
        return docImages.size
    }

    fun updateImages(docImages: List<DocImage>?,rv: RecyclerView,editable: Boolean, docIndex: Int) {
        this.recyclerView = rv
        this.editable = editable
        this.docIndex = docIndex
        // A null list is treated as empty.
        this.docImages = docImages?:ArrayList()
        notifyDataSetChanged()
    }
}
