/*
 * A content provider that keeps no data: creation reports success, inserts, queries and type
 * lookups return null, and updates and deletes report zero rows. The companion only formats file
 * URIs that carry this provider's authority.
 */
package product.clicklabs.jugnoo.driver.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import java.io.File

class PhotoProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    companion object {
        val authority = "production.moto.driver.PhotoProvider"

        fun buildFileUri(file: File): Uri {
            val uri = Uri.fromFile(file)
            // Uri.fromFile gives a file URI with no authority, so its path, query and fragment are
            // copied into a new file-scheme URI that names this authority.
            return Uri.Builder().authority(authority).scheme("file").path(uri.path).query(uri.query).fragment(uri.fragment).build()
        }
    }
}
