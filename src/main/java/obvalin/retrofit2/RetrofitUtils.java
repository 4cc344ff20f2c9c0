/*
 * Package helpers that guess a file's MIME type and wrap text as a request body for multipart
 * uploads.
 */
package obvalin.retrofit2;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import obvalin.utility.Log;

class RetrofitUtils {


  public static String getMimeType(File file) {
    try {
      // The type is looked up by file extension, so scan.pdf gives application/pdf; a missing or
      // unknown extension, or an exception, falls back to image/png.
      String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
      String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      if (mimeType != null) {
        return mimeType;
      }
    } catch (Exception e) {
      Log.logDebug("mime type exception ", e.toString() + "");
    }
    return "image/png";
  }

  public static RequestBody createTextBody(String text) {
    return RequestBody.create(MediaType.parse("text/plain"), text);
  }

}
