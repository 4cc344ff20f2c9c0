/*
 * Loads the device's contacts that have phone numbers into the caller's contactBeans list while a
 * horizontal progress dialog runs. onPreExecute shows the dialog and calls onFetchStarted. The
 * background step walks the contacts cursor, queries each contact's phone rows, strips spaces and
 * hyphens, and keeps numbers that pass validation. It then drops repeated numbers, sorts by name
 * and appends the result. The cancelled flag is set by the dialog's Cancel button and checked by
 * both loops and the final steps, so cancelling stops work early and suppresses onContactsLoaded.
 */
package product.clicklabs.jugnoo.driver.emergency

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.AsyncTask
import android.provider.ContactsContract
import java.util.Collections
import java.util.TreeSet
import product.clicklabs.jugnoo.driver.emergency.models.ContactBean
import product.clicklabs.jugnoo.driver.utils.Utils
import production.moto.driver.R

class ContactsFetchAsync(private val activity: Context,
                         private val contactBeans: java.util.ArrayList<ContactBean>,
                         private val callback: Callback): AsyncTask<String, Int, String>() {

    /**
     * Built in the constructor, so the task must be created where a dialog can be made for this
     * context.
     */
    private val progressDialog: ProgressDialog = ProgressDialog(activity, R.style.MyProgressDialog)
    private var cancelled = false

    interface Callback{
        fun onContactsLoaded(contactBeans: ArrayList<ContactBean>)
        fun onFetchStarted()
        fun onCancel()
    }

    private fun showProgressDialog(){
        progressDialog.setMessage(activity.resources.getString(R.string.loading_contacts))
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // The dialog cannot be dismissed by back or outside touch, so this button is the only way
        // to stop a fetch.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.resources.getString(R.string.cancel)) { _, _ ->
            this@ContactsFetchAsync.cancelFetch()
            progressDialog.dismiss()
        }
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
    }

    private fun cancelFetch(){
        cancelled = true
        // Because the task is cancelled, onPostExecute will not run, so onCancel here is the
        // caller's only notice.
        cancel(true)
        callback.onCancel()
    }


    override fun onPreExecute() {
        super.onPreExecute()
        showProgressDialog()
        callback.onFetchStarted()
    }

    /**
     * The returned string is unused; results reach the caller through contactBeans.
     */
    override fun doInBackground(vararg params: String?): String {
        loadContacts()
        return ""
    }

    @SuppressLint("HardwareIds", "Range")
    private fun loadContacts(){
        // Any failure, including a null cursor hitting !!, is printed and swallowed, leaving
        // contactBeans unchanged, and onContactsLoaded still fires with that list.
        try {
            val contacts: java.util.ArrayList<ContactBean> = java.util.ArrayList()
            val cr = activity.contentResolver
            val cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null)!!
            try {
            if (cur.count > 0) {
                // Progress counts contact rows, not numbers: each row adds one at the end of the
                // loop, even with no phone.
                progressDialog.max = cur.count
                while (cur.moveToNext() && !cancelled) {
                    val id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID))
                    val name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME))
                    val hasPhone = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                    var uri: Uri? = null
                    val image_uri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                    // Photo is optional; a parse failure just leaves uri null.
                    if (image_uri != null) {
                        try {
                            uri = Uri.parse(image_uri)
                        } catch (e: Exception) {
                        }

                    }
                    // HAS_PHONE_NUMBER arrives as text; only a positive value triggers the
                    // per-contact phone query.
                    if (Integer.parseInt(hasPhone) > 0) {
                        val pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                arrayOf(id), null)
                        try {
                        while (pCur!!.moveToNext() && !cancelled) {
                            val phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            var type = if (pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == null) ""
                            else getPhoneTypeLabel(activity, pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)))
                            // For example, "98765 43-210" becomes "9876543210" before validation;
                            // other characters are kept.
                            var formattedPhone = phoneNo.replace(" ", "")
                            formattedPhone = formattedPhone.replace("-", "")
                            if(Utils.isValidPhoneNumber(formattedPhone)){
                                contacts.add(ContactBean(name, formattedPhone, "", type, ContactBean.ContactBeanViewType.CONTACT, uri, null))
                            }

                        }
                        } finally {
                            pCur?.close()
                        }
                    }
                    progressDialog.incrementProgressBy(1)
                }
            }
            } finally {
                cur.close()
            }
            // Runs only after the cursor is closed, even if the loop stopped on cancellation.
            sortAndAddContacts(contacts)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Unknown type codes map to the "other" label; unparsable text falls back to the mobile label.
     */
    private fun getPhoneTypeLabel(context: Context, type: String) : String{
        try{
            return when (Integer.parseInt(type)) {
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> context.getString(R.string.mobile)
                ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> context.getString(R.string.home)
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> context.getString(R.string.work)
                else -> context.getString(R.string.other)
            }
        } catch(e: Exception){
            e.printStackTrace()
            return context.getString(R.string.mobile)
        }
    }

    private fun sortAndAddContacts (list: java.util.ArrayList<ContactBean>) {
        // Skipped when cancelled, so a partial list is never appended.
        if(!cancelled) {
            // Treats contacts with the same phone number as duplicates
            val compare = object : Comparator<ContactBean> {
                override fun compare(o1: ContactBean?, o2: ContactBean?): Int {
                    return (o1?.phone ?: "").compareTo(o2?.phone ?: "")
                }
            }
            // Equal phones compare as 0, so addAll keeps only the first entry for each number in
            // list order; a number shared by two contacts keeps only the earlier contact's name.
            val set = object : TreeSet<ContactBean>(compare) {}
            set.addAll(list)
            // Set order is by phone, hence the re-sort by name below.
            val sortedList = ArrayList(set)
            // Case-insensitive by name; a null name on either side compares as "".
            Collections.sort(sortedList) { o1: ContactBean, o2: ContactBean ->
                (o1.name ?: "").compareTo(o2.name ?: "", true)
            }
            // Appends to the caller's list; entries already there are neither cleared nor checked
            // for duplicates.
            contactBeans.addAll(sortedList)
        }
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        progressDialog.dismiss()
        // Runs on the UI thread after the dialog closes; the cancelled check covers a cancel that
        // lands after loading finished.
        if(!cancelled) {
            callback.onContactsLoaded(contactBeans)
        }
    }
}
