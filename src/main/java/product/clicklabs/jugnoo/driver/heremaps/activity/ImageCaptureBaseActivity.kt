/*
 * Base activity that asks for camera permission, opens the camera through a lazily built
 * CameraImagePicker, and turns the picked photo into a downsampled, rotated and resized JPEG that
 * subclasses receive through onImageCaptured. Control runs from requestCameraPermission to
 * permissionGranted, which starts the picker. onActivityResult then hands the result back to the
 * picker, whose onImagesChosen callback passes the images to handleChosenImage on the UI thread.
 * Picker and processing failures reach subclasses through onImageError, and a denied permission
 * closes the activity.
 */
package product.clicklabs.jugnoo.driver.heremaps.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import java.io.File
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.Log
import product.clicklabs.jugnoo.driver.utils.PermissionCommon
import product.clicklabs.jugnoo.driver.utils.PhotoProvider
import product.clicklabs.jugnoo.driver.utils.Utils

abstract class ImageCaptureBaseActivity : BaseFragmentActivity(), PermissionCommon.PermissionListener, ImagePickerCallback {

    private var cameraImagePicker : CameraImagePicker? = null
    /**
     * Built on first use and reused afterwards; it reports back to this activity as its
     * ImagePickerCallback, with thumbnail and metadata generation switched off.
     */
    private val cameraImagePickerObj: CameraImagePicker
    get() {
        if(cameraImagePicker==null){
            cameraImagePicker = CameraImagePicker(this)
            (cameraImagePicker as CameraImagePicker).setCacheLocation(400)
            (cameraImagePicker as CameraImagePicker).setImagePickerCallback(this)
            (cameraImagePicker as CameraImagePicker).shouldGenerateThumbnails(false)
            (cameraImagePicker as CameraImagePicker).shouldGenerateMetadata(false)
        }
        return cameraImagePicker as CameraImagePicker
    }

    /**
     * Created by requestCameraPermission; until then permission results are not forwarded
     * anywhere.
     */
    private var permissionCommon: PermissionCommon? = null
    private var photoFile : File? = null
    /**
     * Base length for resizing; the other dimension is derived from the rotated bitmap's aspect
     * ratio.
     */
    private var maxImageSize = 512

    abstract fun onImageCaptured(bitmap: Bitmap, file: File)

    abstract fun onImageError(message: String?)

    /**
     * The outcome arrives later in permissionGranted or onPermissionDenied, not as a return value.
     */
    fun requestCameraPermission() {
        if(permissionCommon==null){
            permissionCommon = PermissionCommon(this).setCallback(this)
        }
        permissionCommon!!.requestPermission(REQUEST_CODE_CAMERA, Manifest.permission.CAMERA)
    }

    /**
     * Other request codes are ignored, so only the camera grant opens the camera.
     */
    override fun permissionGranted(requestCode: Int) {
        if(requestCode== REQUEST_CODE_CAMERA){
            cameraImagePickerObj.pickImage()
        }
    }

    override fun onPermissionDismissed() {
    }

    /**
     * Any denial, whether or not the user can be asked again, ends the activity.
     */
    override fun onPermissionDenied(requestCode: Int, neverAsked: Boolean): Boolean {
        finish()
        return false
    }

    override fun onError(message: String?) {
        onImageError(message)
    }

    /**
     * A null or empty list is dropped without calling onImageError; otherwise the work is posted
     * with runOnUiThread, so processing and the subclass callbacks run on the UI thread.
     */
    override fun onImagesChosen(images: List<ChosenImage>?) {
        if (images != null && images.isNotEmpty()) {
            val activity = this
            this.runOnUiThread {
                handleChosenImage(images, activity)
            }
        }
    }

    /**
     * Only the first image is used, and any later ones are ignored.
     */
    private fun handleChosenImage(images: List<ChosenImage>, activity: ImageCaptureBaseActivity) {
        Log.info("onImageChosen called", "onImageChosen called")
        try {
            val image = images[0]

            val options = BitmapFactory.Options()
            options.inTempStorage = ByteArray(1024 * 16)
            // Downsample large images to limit memory use while decoding
            val megaPixels = (image.width * image.height / 1024000).toFloat()
            // The integer division truncates before the float conversion: 3000x2000 gives 5 and a
            // sample size of 4, while 2000x1700 gives 3, which is not above 3, so that image
            // decodes at full size.
            if (megaPixels > 4) {
                options.inSampleSize = 4
            } else if (megaPixels > 3) {
                options.inSampleSize = 2
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            val bitmap = BitmapFactory.decodeFile(image.originalPath, options)
            // The angle is applied to the decoded pixels before resizing, so the size calculation
            // below sees the rotated width and height.
            var rotationAngle: Float = Utils.getImageRotation(
                activity,
                PhotoProvider.buildFileUri(
                    File(image.originalPath)
                ), image.originalPath
            ).toFloat()
            val matrix = Matrix()
            matrix.postRotate(rotationAngle)
            val rotatedBitmap: Bitmap? = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width,
                bitmap.height, matrix, false
            )
            var scaledBitmap: Bitmap? = null
            if (rotatedBitmap != null) {
                val heightBitmap = rotatedBitmap.height.toDouble()
                val widthBitmap = rotatedBitmap.width.toDouble()
                // The longer side is scaled from maxImageSize by the aspect ratio: a 1000x500
                // rotated bitmap gives 512 and 2.0 * 512 = 1024 as the two sizes.
                scaledBitmap = if (widthBitmap > heightBitmap) {
                    Utils.getResizedBitmap(
                        rotatedBitmap,
                        activity.maxImageSize,
                        (widthBitmap / heightBitmap * activity.maxImageSize).toInt()
                    )
                } else {
                    Utils.getResizedBitmap(
                        rotatedBitmap,
                        (heightBitmap / widthBitmap * activity.maxImageSize).toInt(),
                        activity.maxImageSize
                    )
                }
            }

            // If no scaled bitmap results, neither onImageCaptured nor onImageError is called.
            if (scaledBitmap != null) {
                // Saved as JPEG at quality 100; the returned file is kept in photoFile and passed
                // to the subclass together with the bitmap.
                val file = Utils.saveBitmapToFile(
                    activity, scaledBitmap, Bitmap.CompressFormat.JPEG, 100
                )
                activity.photoFile = file
                activity.onImageCaptured(scaledBitmap, file)
            }
        } catch (e: Exception) {
            // Any exception during decoding, rotating, resizing or saving reaches the subclass
            // through onImageError with the exception message, which may be null.
            e.printStackTrace()
            activity.onImageError(e.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with this request code go to the picker, and errors from it are reported.
        if (requestCode == 4222) {
            try {
                cameraImagePickerObj.submit(data)
            } catch (e: Exception) {
                onImageError(e.message)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets PermissionCommon call permissionGranted or onPermissionDenied; because
        // of the ?. call, nothing is forwarded before requestCameraPermission has run.
        permissionCommon?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        private const val REQUEST_CODE_CAMERA = 2002
    }
}
