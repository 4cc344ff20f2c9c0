/*
 * Callback contract that a custom list view uses to report item selection, expansion, removal and
 * child-item clicks or changes. It also shows messages and errors, requests barcode scans and
 * images by request code, and reads the current task, which may be null.
 */
package obvalin.listener

import obvalin.model.Task

interface CustomViewListener {

    fun onItemSelected(position: Int)
    fun onItemExpanded(position: Int)
    fun onItemRemoved(position: Int)
    fun onMessageShown(message: String)
    fun onErrorMessageShown(message: String)
    fun onViewRefreshed()
    fun requestBarcodeScan(barcodeRequestCode: Int)
    fun requestImage(image: String, requestCode: Int)
    fun onChildItemClicked(parentPosition: Int, childPosition: Int, itemPosition: Int, position: Int)
    fun onChildItemLongClicked(parentPosition: Int, childPosition: Int, itemPosition: Int, position: Int)
    fun onChildItemChanged(parentPosition: Int, childPosition: Int, itemPosition: Int)
    fun getCurrentTask(): Task?
}
