/*
 * Callbacks for a download's start, its failure and the finished output file.
 */
package obvalin.listener

import java.io.File

interface OnDownloadListener {
    fun onDownloadStarted()
    fun onDownloadFailed()
    fun onDownloadComplete(outputfile: File)
}
