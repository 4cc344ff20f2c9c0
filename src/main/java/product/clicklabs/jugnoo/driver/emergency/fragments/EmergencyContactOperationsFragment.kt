/*
 * Lists the driver's saved emergency contacts and the device's phone contacts, and either dials a
 * chosen contact or sends ride status to the selected ones, depending on the list mode passed in
 * the arguments. newInstance stores the engagement id and the mode's ordinal. onCreateView reads
 * them, builds two ContactsListAdapter instances over emergencyContacts and phoneContacts, adds a
 * search adapter over the same phone list, and refreshes saved contacts from Data.userData before
 * fetching them from the server. Device contacts are loaded only after READ_CONTACTS is granted,
 * through permissionListener, which onViewCreated and the grant button drive. Tapping a phone
 * contact opens a dialog to confirm its number, and the send button collects selections from both
 * lists.
 */
package product.clicklabs.jugnoo.driver.emergency.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.picker.Country
import com.picker.CountryPicker
import com.tokenautocomplete.FilteredArrayAdapter
import kotlinx.android.synthetic.main.fragment_emergency_contacts_operations.progressWheelLoadContacts
import product.clicklabs.jugnoo.driver.Data
import product.clicklabs.jugnoo.driver.apis.ApiEmergencyContactsList
import product.clicklabs.jugnoo.driver.apis.ApiEmergencySendRideStatus
import product.clicklabs.jugnoo.driver.emergency.ContactsFetchAsync
import product.clicklabs.jugnoo.driver.emergency.EmergencyActivity
import product.clicklabs.jugnoo.driver.emergency.FragTransUtils
import product.clicklabs.jugnoo.driver.emergency.adapters.ContactsListAdapter
import product.clicklabs.jugnoo.driver.emergency.models.ContactBean
import product.clicklabs.jugnoo.driver.ui.models.SearchDataModel
import product.clicklabs.jugnoo.driver.utils.ASSL
import product.clicklabs.jugnoo.driver.utils.DialogPopup
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.PermissionCommon
import product.clicklabs.jugnoo.driver.utils.Utils
import product.clicklabs.jugnoo.driver.utils.splitPhoneNumber
import production.moto.driver.R

/**
 * Create instances through newInstance: onCreateView reads arguments with !! and throws when no
 * bundle was set.
 */
@SuppressLint("ValidFragment")
class EmergencyContactOperationsFragment : Fragment() {

    /**
     * Kept so permissionListener can toggle the permission and contacts layouts, and so onDestroy
     * can pass it to ASSL.closeActivity.
     */
    private var rootView: View? = null
    private var titleText: TextView? = null
    private var sendText: TextView? = null
    private var backButton: ImageView? = null
    private var mainLayout: LinearLayout? = null
    private var scrollText: TextView? = null
    private var emergencyContactsLayout: LinearLayout? = null
    private var emergencyContactsRecycler: RecyclerView? = null
    private var orLayout: RelativeLayout? = null
    private var orText: TextView? = null
    private var addContactButton: Button? = null
    private var phoneContactsSearch: AutoCompleteTextView? = null
    private var phoneContactsRecycler: RecyclerView? = null
    private var rootLayout: RelativeLayout? = null
    private var emergencyContactsAdapter: ContactsListAdapter? = null
    private var phoneContactsAdapter: ContactsListAdapter? = null
    /**
     * Stays null until onCreateView creates it, so refreshEmergencyContacts and
     * sendToSelectedContacts must not run before that.
     */
    private var emergencyContacts: ArrayList<ContactBean>? = null
    /**
     * The same instance is handed to the fetch task, the phone adapter and the search adapter, and
     * it is never reassigned; onContactsLoaded only notifies the adapter, so all three keep seeing
     * one list.
     */
    private var phoneContacts: ArrayList<ContactBean>? = ArrayList()
    private var searchAdapter: ArrayAdapter<ContactBean>? = null
    /**
     * Read from arguments with an empty-string default and passed with !! to the send-status API.
     */
    private var engagementId: String? = null

    /**
     * Decoded from the stored ordinal in onCreateView; it stays null if the ordinal matches none
     * of the five modes.
     */
    private var listMode: ContactsListAdapter.ListMode? = null
    private var permissionCommon: PermissionCommon? = null
    /**
     * Set at the end of onCreateView and consumed once in onViewCreated, so the view-created
     * permission request goes out at most once per view creation.
     */
    private var pendingPermissionRequest: Boolean = false
    /**
     * Set by permissionGranted so onViewCreated does not handle an existing grant a second time
     * and start another contacts fetch.
     */
    private var permissionGrantedFlag: Boolean = false
    /**
     * True when the confirm dialog was opened from the search dropdown and false when it came from
     * a recycler row; the OK button uses it to decide whether to highlight the contact in the
     * list.
     */
    private var autoCompleteSelected: Boolean = false
    /**
     * Only one confirm dialog is kept; showConfirmDialog dismisses the previous one before
     * building a new one.
     */
    private var confirmDialog: Dialog? = null

    /**
     * Built on first access, which is normally permissionGranted for a non-add-contact request
     * code; requireActivity throws if this first access happens while the fragment is detached.
     */
    private val contactsFetchAsync by lazy {
        ContactsFetchAsync(requireActivity(), phoneContacts!!, object : ContactsFetchAsync.Callback {
            override fun onFetchStarted() {
                // Uses the synthetic view import, so it needs the fragment's view to exist when
                // the fetch starts.
                progressWheelLoadContacts.visibility = View.VISIBLE
            }

            override fun onContactsLoaded(contactBeans: ArrayList<ContactBean>) {
                progressWheelLoadContacts.visibility = View.GONE
                phoneContactsAdapter!!.notifyDataSetChanged()
            }

            override fun onCancel() {
                // Cancelling the device-contact load closes the whole emergency screen, not just
                // this list.
                goBack()
            }
        })
    }

    private val permissionListener = object : PermissionCommon.PermissionListener {
        override fun onPermissionCancelled() {

        }

        // Grant-button denials open app settings when never-ask is set and return false. Other
        // codes return true, except the view-created code, which returns false. For example 50
        // gives true, and 51 and 52 give false.
        override fun onPermissionDenied(requestCode: Int, neverAsk: Boolean): Boolean {
            return if (requestCode == REQUEST_CODE_GRANT_PERMISSION) {
                if (neverAsk) {
                    PermissionCommon.openSettings(activity!!)
                }
                false
            } else {
                requestCode != REQUEST_CODE_VIEW_CREATED
            }
        }

        // Swaps the permission prompt for the contacts layout. The add-contact code opens the
        // add-contacts screen; the grant and view-created codes start the device contact fetch
        // instead.
        override fun permissionGranted(requestCode: Int) {
            permissionGrantedFlag = true
            rootView!!.findViewById<View>(R.id.llPermission).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.layoutContacts).visibility = View.VISIBLE
            if (requestCode == REQUEST_CODE_ADD_CONTACT) {
                FragTransUtils().showAddContacts(requireActivity(),
                        (activity as EmergencyActivity).getLayoutView())

            } else {
                contactsFetchAsync.execute()
            }

        }
    }

    /**
     * One listener for all buttons, dispatched by view id; ids not listed do nothing.
     */
    private fun onButtonClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                goBack()
            }
            R.id.linearLayoutMain -> {
                /** hide input keypad*/
                Utils.hideSoftKeyboard(activity, phoneContactsSearch)
            }
            R.id.textViewSend -> {
                // The send action only works in SEND_RIDE_STATUS mode; onCreateView hides this
                // button in CALL_CONTACTS mode.
                if (ContactsListAdapter.ListMode.SEND_RIDE_STATUS == this@EmergencyContactOperationsFragment.listMode) {
                    sendToSelectedContacts()
                }
            }
            R.id.buttonAddContact -> permissionCommon!!.requestSinglePermission(REQUEST_CODE_ADD_CONTACT, Manifest.permission.READ_CONTACTS)
            // Uses the grant request code so that a never-ask denial sends the user to settings,
            // as handled in permissionListener.
            R.id.buttonGrantPermission ->
                permissionCommon!!.requestPermission(REQUEST_CODE_GRANT_PERMISSION, 2, Manifest.permission.READ_CONTACTS)
            else -> {
            }
        }
    }

    /**
     * Gathers selected contacts from the saved list first, then from the phone list, without
     * removing duplicates. With none selected a message is shown. With more than 5 selected a
     * two-button dialog appears, and OK still sends all of them. For example, 3 saved and 3 phone
     * selections give 6 and trigger the dialog, while 1 to 5 are sent directly.
     */
    private fun sendToSelectedContacts() {
        val contacts = ArrayList<ContactBean>()
        for (contact: ContactBean in emergencyContacts!!) {
            if (contact.isSelected) {
                contacts.add(contact)
            }
        }
        for (contact: ContactBean in phoneContacts!!) {
            if (contact.isSelected) {
                contacts.add(contact)
            }
        }
        if (contacts.size == 0) {
            DialogPopup.showMessage(activity, "", activity!!.resources.getString(R.string.send_ride_status_no_contacts_message))
        } else if (contacts.size > 5) {
            // The message format receives EmergencyActivity.getMaxSendRideStatusContacts() twice,
            // while the branch itself is chosen by the literal 5.
            DialogPopup.showTwoButtonDialog(activity, "", String.format(activity!!.resources.getString(R.string.send_ride_status_more_contacts_message_format),
                    "" + EmergencyActivity.getMaxSendRideStatusContacts(), "" + EmergencyActivity.getMaxSendRideStatusContacts()), activity!!.resources.getString(R.string.ok),
                    activity!!.resources.getString(R.string.cancel), View.OnClickListener {
                sendRideStatusRequest(engagementId, contacts)

            }, View.OnClickListener { }, true, false)
        } else {
            sendRideStatusRequest(engagementId, contacts)
        }
    }

    /**
     * Dials only in CALL_CONTACTS mode and returns true; in any other mode it does nothing and
     * returns false, which lets the confirm dialog fall back to highlighting.
     */
    private fun callContact(contactBean: ContactBean?): Boolean {
        if (ContactsListAdapter.ListMode.CALL_CONTACTS == this@EmergencyContactOperationsFragment.listMode) {
            Utils.callPhoneNumber(activity!!, contactBean!!.phone)
            return true
        }
        return false
    }

    /**
     * Does nothing if the host activity is not an EmergencyActivity.
     */
    private fun goBack() {
        if (activity is EmergencyActivity) {
            (activity as EmergencyActivity).closeEmergencyScreen()
        }
    }

    /**
     * onRetry re-enters with the same engagement id and contacts, creating a new API object each
     * time. A server message closes the screen once its dialog is acknowledged.
     */
    private fun sendRideStatusRequest(engagementId: String?, contacts: ArrayList<ContactBean>) {
        val sendRideStatus = ApiEmergencySendRideStatus(activity!!, object : ApiEmergencySendRideStatus.Callback {
            override fun onStarted(view: View) {
            }

            override fun onShowMessage(message: String) {
                DialogPopup.showMessageWithListener(activity, "", message, View.OnClickListener { goBack() })
            }

            override fun onRetry(view: View) {
                sendRideStatusRequest(engagementId, contacts)
            }

            override fun onFailure() {
            }

        })
        sendRideStatus.execute(engagementId!!, contacts)
    }

    /**
     * Rebuilds the list from Data.userData, clearing it first so repeated calls after each fetch
     * or onHiddenChanged do not duplicate entries. The relation is copied separately after
     * construction. The or-label and add button appear only when no saved contacts exist, and
     * their text depends on the mode; modes other than send and call leave the text unchanged.
     */
    private fun refreshEmergencyContacts() {
        if (Data.userData.emergencyContacts != null) {
            emergencyContacts!!.clear()
            for (contact in Data.userData.emergencyContacts) {
                val contactBean = ContactBean(contact.name, contact.phone, contact.id, "", ContactBean.ContactBeanViewType.CONTACT, null, null)
                contactBean.relation = contact.relation
                emergencyContacts!!.add(contactBean)
            }
            emergencyContactsAdapter!!.notifyDataSetChanged()
            if (emergencyContacts!!.size > 0) {
                orLayout!!.visibility = View.GONE
                addContactButton!!.visibility = View.GONE
            } else {
                orLayout!!.visibility = View.VISIBLE
                addContactButton!!.visibility = View.VISIBLE
                if (this.listMode == ContactsListAdapter.ListMode.SEND_RIDE_STATUS) {
                    orText!!.text = activity!!.resources.getString(R.string.or_send_directly)
                } else if (this.listMode == ContactsListAdapter.ListMode.CALL_CONTACTS) {
                    orText!!.text = activity!!.resources.getString(R.string.or_call_directly)
                }
            }
        } else {
            orLayout!!.visibility = View.VISIBLE
            addContactButton!!.visibility = View.VISIBLE
            if (this.listMode == ContactsListAdapter.ListMode.SEND_RIDE_STATUS) {
                orText!!.text = activity!!.resources.getString(R.string.or_send_directly)
            } else if (this.listMode == ContactsListAdapter.ListMode.CALL_CONTACTS) {
                orText!!.text = activity!!.resources.getString(R.string.or_call_directly)
            }
        }
    }

    /**
     * Finds the row by building a probe ContactBean and calling indexOf, so the match depends on
     * ContactBean equality and on the phone value as it stands at call time. If nothing matches,
     * pos is -1, the indexing throws, the exception is caught, and nothing is highlighted.
     * Otherwise the row is marked, redrawn and scrolled to near the top.
     */
    private fun highlightPhoneContact(contactBean: ContactBean?) {
        try {
            val pos = phoneContacts!!.indexOf(ContactBean(contactBean!!.name, contactBean.phone,
                    contactBean.id, contactBean.relation, ContactBean.ContactBeanViewType.CONTACT, null, null))
            phoneContacts!![pos].isSelected = true
            phoneContactsAdapter!!.notifyDataSetChanged()
            val mLayoutManager = phoneContactsRecycler!!.getLayoutManager() as LinearLayoutManager
            mLayoutManager.scrollToPositionWithOffset(pos, 20)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Exceptions while dismissing are swallowed, so a stale dialog never blocks opening a new one.
     */
    private fun dismissConfirmDialog() {
        try {
            if (confirmDialog != null && confirmDialog!!.isShowing) {
                confirmDialog!!.dismiss()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Returns at once when contactBean is null. The whole build runs inside try, so any failure
     * only prints a stack trace and no dialog appears. The dialog edits the same ContactBean
     * object that is held in the list.
     */
    fun showConfirmDialog(activity: FragmentActivity?, title: String, message: String, cancellable: Boolean, contactBean: ContactBean?) {
        contactBean?:return
        try {
            dismissConfirmDialog()
            confirmDialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
            confirmDialog!!.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
            confirmDialog!!.setContentView(R.layout.dialog_confirm_emergency_contact)
            val rl1 = confirmDialog!!.findViewById(R.id.rv) as RelativeLayout
            ASSL(activity, rl1, 1134, 720, false)
            confirmDialog!!.window!!.attributes.dimAmount = 0.6f
            confirmDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            confirmDialog!!.setCancelable(cancellable)
            confirmDialog!!.setCanceledOnTouchOutside(cancellable)

            val textHead = confirmDialog!!.findViewById(R.id.textHead) as TextView
            textHead.typeface = Fonts.typefaceBold(activity)
            val textMessage = confirmDialog!!.findViewById(R.id.textMessage) as TextView
            textMessage.typeface = Fonts.typefaceRegular(activity)
            val rlPhone = confirmDialog!!.findViewById(R.id.rlPhone) as RelativeLayout
            val llCountryLayout = confirmDialog!!.findViewById(R.id.llCountryCode) as LinearLayout
            val tvCountryCode = confirmDialog!!.findViewById(R.id.tvCountryCode) as TextView
            tvCountryCode.typeface = Fonts.typefaceBold(activity)
            val phoneNumber = confirmDialog!!.findViewById(R.id.editTextPhoneNumber) as EditText
            val picker = CountryPicker.Builder()
                    .with(activity)
                    .listener { model: SearchDataModel ->
                        tvCountryCode.text = (model as Country).dialCode
                    }
                    .build()
            tvCountryCode.text = Utils.getCountryCode(activity)
            // The country picker is enabled, with a down-arrow hint, only when more than one
            // country is available.
            if (picker.allCountries.size > 1) {
                llCountryLayout.isEnabled = true
                tvCountryCode.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, R.drawable.ic_arrow_down_vector, 0)
            } else {
                llCountryLayout.isEnabled = false
                tvCountryCode.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, 0, 0)
            }

            // The listener is attached either way; while llCountryLayout is disabled it receives
            // no clicks.
            llCountryLayout.setOnClickListener(View.OnClickListener {
                picker.showDialog(activity.supportFragmentManager)
            })
            // The split number's country code replaces the device default set above; the check
            // below restores the default only when the split produced an empty code.
            var countryCodePhoneNo = splitPhoneNumber(requireContext(), contactBean.phone)
            tvCountryCode.text=countryCodePhoneNo.countryCode
            phoneNumber.setText(countryCodePhoneNo.phoneNo)
            if (TextUtils.isEmpty(tvCountryCode.text.toString())) {
                tvCountryCode.text = Utils.getCountryCode(activity)

            }

            phoneNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                // Removing a leading zero calls setText, which fires this watcher again, so "007"
                // becomes "07" and then "7", with a toast at each step.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().startsWith("0")) {
                        if (s.length > 1)
                            phoneNumber.setText(s.toString().substring(1))
                        else
                            phoneNumber.setText("")
                        Toast.makeText(activity, context?.getString(R.string.number_should_not_start_with_zero), Toast.LENGTH_SHORT).show()
                    }
                }
            })

            textMessage.movementMethod = LinkMovementMethod.getInstance()
            // Caps the message height relative to the ASSL vertical scale, so long text scrolls
            // instead of growing the dialog.
            textMessage.maxHeight = (ASSL.Yscale() * 800f).toInt()

            textHead.text = title
            textMessage.text = message

            val btnOk = confirmDialog!!.findViewById(R.id.btnOk) as Button
            btnOk.typeface = Fonts.typefaceBold(activity)
            val ivClose = confirmDialog!!.findViewById(R.id.close) as ImageView

            // An empty country code is refilled and the dialog stays open until the user taps
            // again. An empty number shows a toast. Otherwise the code and phone are written into
            // the contact object itself.
            btnOk.setOnClickListener(View.OnClickListener {
                if (TextUtils.isEmpty(tvCountryCode.text.toString())) {
                    tvCountryCode.text = Utils.getCountryCode(activity)
                    return@OnClickListener
                }
                if (TextUtils.isEmpty(phoneNumber.text.toString())) {
                    Utils.showToast(activity, getString(R.string.please_enter_valid_phone))
                    return@OnClickListener
                }
                contactBean.countryCode=tvCountryCode.text.toString()
                // Prepends the code unless the typed number already starts with it. For example,
                // code "+91" and number "9876543210" give a prefix of "987", which does not match,
                // so the phone becomes "+919876543210". A number typed as "+919876543210" is kept
                // as is.
                val countrycode = phoneNumber.text.toString().take(tvCountryCode.text.toString().length)
                if (countrycode.equals(tvCountryCode.text.toString(), ignoreCase = true)) {
                    contactBean.phone = phoneNumber.text.toString()
                } else {
                    contactBean.phone = tvCountryCode.text.toString() + phoneNumber.text.toString()

                }

                // From the search dropdown, the contact is dialled in call mode and otherwise
                // highlighted in the phone list. From a row, only the call is attempted.
                if (autoCompleteSelected) {
                    if (!callContact(contactBean)) {
                        highlightPhoneContact(contactBean)
                    }
                } else {
                    callContact(contactBean)
                }
                // The contact is marked selected in every mode, so a later send includes it.
                contactBean.isSelected = true
                phoneContactsAdapter!!.notifyDataSetChanged()
                confirmDialog!!.dismiss()
            })

            // Closing without confirming unselects the contact and refreshes the phone adapter.
            ivClose.setOnClickListener(View.OnClickListener {
                confirmDialog!!.dismiss()
                contactBean.isSelected = false
                phoneContactsAdapter!!.refresh()
            })

            // A tap on the dimmed root dismisses only when cancellable. The empty listener on the
            // inner layout absorbs taps so they never reach the root. Both callers here pass
            // false.
            rl1.setOnClickListener(View.OnClickListener {
                if (cancellable) {
                    confirmDialog!!.dismiss()
                }
            })

            confirmDialog!!.findViewById<View>(R.id.linearLayoutInner).setOnClickListener(View.OnClickListener { })
            confirmDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_emergency_contacts_operations, container, false)
        // Throws if the fragment was created without an arguments bundle.
        engagementId = this.arguments!!.getString("engagement_id", "")
        // When the key is missing, the mode defaults to ADD_CONTACTS.
        val listModeOrdinal = this.arguments !!.getInt(LIST_MODE_KEY, ContactsListAdapter.ListMode.ADD_CONTACTS.ordinal)
        if (listModeOrdinal == ContactsListAdapter.ListMode.ADD_CONTACTS.ordinal) {
            listMode = ContactsListAdapter.ListMode.ADD_CONTACTS
        } else if (listModeOrdinal == ContactsListAdapter.ListMode.EMERGENCY_CONTACTS.ordinal) {
            listMode = ContactsListAdapter.ListMode.EMERGENCY_CONTACTS
        } else if (listModeOrdinal == ContactsListAdapter.ListMode.DELETE_CONTACTS.ordinal) {
            listMode = ContactsListAdapter.ListMode.DELETE_CONTACTS
        } else if (listModeOrdinal == ContactsListAdapter.ListMode.CALL_CONTACTS.ordinal) {
            listMode = ContactsListAdapter.ListMode.CALL_CONTACTS
        }else if (listModeOrdinal == ContactsListAdapter.ListMode.SEND_RIDE_STATUS.ordinal) {
            listMode = ContactsListAdapter.ListMode.SEND_RIDE_STATUS
        }
        // Created before any permission flow; onViewCreated and onRequestPermissionsResult check
        // it for null before use.
        permissionCommon = PermissionCommon(this).setPermissionListener(permissionListener)
        rootLayout = rootView!!.findViewById(R.id.relative) as RelativeLayout
        try {
            ASSL(activity, rootLayout, 1134, 720, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        titleText = rootView!!.findViewById(R.id.title) as TextView
        titleText!!.typeface = Fonts.typefaceMedium(activity!!)
        backButton = rootView!!.findViewById(R.id.backBtn) as ImageView
        sendText = rootView!!.findViewById(R.id.textViewSend) as TextView
        sendText!!.typeface = Fonts.typefaceBold(activity!!)
        mainLayout = rootView!!.findViewById(R.id.linearLayoutMain) as LinearLayout
        scrollText = rootView!!.findViewById(R.id.textViewScroll) as TextView

        emergencyContactsLayout = rootView!!.findViewById(R.id.linearLayoutEmergencyContacts) as LinearLayout
        (rootView!!.findViewById(R.id.textViewEmergencyContacts) as TextView).typeface = Fonts.typefaceRegular(activity!!)
        orLayout = rootView!!.findViewById(R.id.relativeLayoutOr) as RelativeLayout
        orText = rootView!!.findViewById(R.id.textViewOr) as TextView
        orText!!.typeface = Fonts.typefaceRegular(activity!!)
        addContactButton = rootView!!.findViewById(R.id.buttonAddContact) as Button
        addContactButton!!.typeface = Fonts.typefaceBold(activity!!)
        (rootView!!.findViewById(R.id.buttonGrantPermission) as Button).typeface = Fonts.typefaceBold(activity!!)
        (rootView!!.findViewById(R.id.text_permission) as TextView).typeface = Fonts.typefaceBold(activity!!)
        // Hidden until refreshEmergencyContacts decides whether there are saved contacts.
        addContactButton!!.visibility = View.GONE
        orLayout!!.visibility = View.GONE
        emergencyContactsRecycler = rootView!!.findViewById(R.id.recyclerViewEmergencyContacts) as RecyclerView
        emergencyContactsRecycler!!.layoutManager = LinearLayoutManager(activity)
        emergencyContactsRecycler!!.itemAnimator = DefaultItemAnimator()
        emergencyContactsRecycler!!.setHasFixedSize(false)
        emergencyContacts = ArrayList<ContactBean>()
        emergencyContactsAdapter = ContactsListAdapter(emergencyContacts!!, activity!!, R.layout.list_item_contact, object : ContactsListAdapter.Callback {
            override fun onItemClick(position: Int, contactBean: ContactBean) {
                // Tapping a saved contact only does something in CALL_CONTACTS mode.
                callContact(contactBean)
            }
        }, this.listMode)
        emergencyContactsRecycler!!.adapter = emergencyContactsAdapter
        (rootView!!.findViewById(R.id.textViewPhoneContacts) as TextView).typeface = Fonts.typefaceRegular(activity!!)
        phoneContactsSearch = rootView!!.findViewById(R.id.editTextPhoneContacts) as AutoCompleteTextView
        phoneContactsSearch!!.typeface = Fonts.typefaceRegular(activity!!)
        phoneContactsRecycler = rootView!!.findViewById(R.id.recyclerViewPhoneContacts) as RecyclerView
        phoneContactsRecycler!!.layoutManager = LinearLayoutManager(activity)
        phoneContactsRecycler!!.itemAnimator = DefaultItemAnimator()
        phoneContactsRecycler!!.setHasFixedSize(false)
        phoneContactsAdapter = ContactsListAdapter(phoneContacts!!, activity!!, R.layout.list_item_contact, object : ContactsListAdapter.Callback {
            override fun onItemClick(position: Int, contactBean: ContactBean) {
                // Row taps clear the flag so the dialog's OK button does not try to highlight the
                // contact.
                autoCompleteSelected = false
                showConfirmDialog(activity, activity!!.getString(R.string.confirm) + " " + activity!!.getString(R.string.emergency_contacts), "", false, contactBean)
            }

        }, this.listMode)
        phoneContactsRecycler!!.adapter = phoneContactsAdapter
        // Filters the same phoneContacts list. A contact is kept only when the query is longer
        // than 2 characters and appears, case-insensitively, in its name or phone. For example,
        // "ra" matches nothing, while "raj" matches a name containing "Raj". A null name throws.
        searchAdapter = object : FilteredArrayAdapter<ContactBean>(context, R.layout.list_item_contact, phoneContacts) {
            override fun keepObject(person: ContactBean, mask: String): Boolean {
                return mask.length > 2 && (person.name!!.lowercase().contains(mask.lowercase())
                        || person.phone.lowercase().contains(mask.lowercase()))
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var convertView: View? = convertView
                if (convertView == null) {
                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                    convertView = inflater.inflate(R.layout.list_item_contact, parent, false)
                    val params = RelativeLayout.LayoutParams(640, 128)
                    convertView!!.layoutParams = params
                    ASSL.DoMagic(convertView)
                }

                val contactBean = getItem(position)

                (convertView!!.findViewById(R.id.textViewContactName) as TextView).typeface = Fonts.typefaceRegular(activity!!)
                (convertView!!.findViewById(R.id.textViewContactNumberType) as TextView).typeface = Fonts.typefaceRegular(activity!!)
                (convertView!!.findViewById(R.id.textViewContactName) as TextView).text = contactBean!!.name
                (convertView!!.findViewById(R.id.textViewContactNumberType) as TextView).text = contactBean.phone + " " + contactBean.relation
                convertView!!.findViewById<View>(R.id.imageViewOption).visibility = View.GONE


                // The position is stored in the tag so the click handler reads the row's current
                // position even after convertView is reused.
                convertView!!.findViewById<View>(R.id.relative).tag = position
                convertView!!.findViewById<View>(R.id.relative).setOnClickListener({ view ->
                    try {
                        val position = view.tag as Int
                        val contactBean = getItem(position)

                        // The dropdown is closed and the flag is set before the dialog opens, so
                        // its OK button highlights the chosen contact.
                        phoneContactsSearch!!.dismissDropDown()
                        autoCompleteSelected = true
                        showConfirmDialog(activity, activity!!.getString(R.string.confirm) + " " + activity!!.getString(R.string.emergency_contacts), "", false, contactBean)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
                return convertView
            }
        }
        phoneContactsSearch!!.setAdapter(searchAdapter)
        val clickListener = View.OnClickListener { v -> onButtonClick(v) }
        backButton!!.setOnClickListener(clickListener)
        sendText!!.setOnClickListener(clickListener)
        mainLayout!!.setOnClickListener(clickListener)
        addContactButton!!.setOnClickListener(clickListener)
        rootView!!.findViewById<View>(R.id.buttonGrantPermission).setOnClickListener(clickListener)
        // Saved contacts are filled from the cached Data.userData first, so they show before the
        // network fetch below returns.
        refreshEmergencyContacts()
        // Only these two modes set the title and the send button's visibility; other modes keep
        // the layout defaults.
        if (ContactsListAdapter.ListMode.SEND_RIDE_STATUS == listMode) {
            sendText!!.visibility = View.VISIBLE
            titleText!!.text = activity!!.resources.getString(R.string.send_ride_status)
        } else if (ContactsListAdapter.ListMode.CALL_CONTACTS ==listMode) {
            sendText!!.visibility = View.GONE
            titleText!!.text = activity!!.resources.getString(R.string.call_your_contacts)
        }
        // The contacts area stays hidden behind the permission prompt until permissionGranted
        // swaps them.
        if (!PermissionCommon.isPermissionGranted(Manifest.permission.READ_CONTACTS, activity)) {
            rootView!!.findViewById<View>(R.id.layoutContacts).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.llPermission).visibility = View.VISIBLE
        }
        // Arms the single request that onViewCreated makes when the permission is not yet granted.
        pendingPermissionRequest = true
        fetchEmergencyContacts()
        return rootView
    }

    /**
     * Each success re-reads Data.userData through refreshEmergencyContacts, and retry calls this
     * method again with a new API object.
     */
    private fun fetchEmergencyContacts() {
        ApiEmergencyContactsList(activity!!, object : ApiEmergencyContactsList.Callback {
            override fun onStarted(progressWheel: View) {

            }

            override fun onRetry(view: View) {
                fetchEmergencyContacts()
            }

            override fun onFailure() {

            }

            override fun onSuccess() {
                refreshEmergencyContacts()
            }

        }).execute()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the task is lazy, this access builds it if it was never used, which needs the
        // activity to still be attached.
        contactsFetchAsync.cancel(true)
        ASSL.closeActivity(rootView)
        System.gc()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Fetches saved contacts again whenever the fragment becomes visible.
        if (!hidden) {
            fetchEmergencyContacts()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissionCommon != null) {
            // Forwards the result to PermissionCommon, which reports back through
            // permissionListener.
            permissionCommon!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (permissionCommon != null) {
            // An existing grant is handled once, as if it came from the grant button, which starts
            // the contacts fetch. Otherwise the first call after onCreateView requests the
            // permission with the view-created code, whose denial never opens settings.
            if (PermissionCommon.isPermissionGranted(Manifest.permission.READ_CONTACTS, activity) && !permissionGrantedFlag) {
                permissionListener.permissionGranted(REQUEST_CODE_GRANT_PERMISSION)

            } else if (pendingPermissionRequest) {
                pendingPermissionRequest = false
                permissionCommon!!.requestPermission(REQUEST_CODE_VIEW_CREATED, 2, Manifest.permission.READ_CONTACTS)
            }
        }
    }

    companion object {

        private val LIST_MODE_KEY = "listMode"

        /**
         * These three codes tell permissionListener which path started the request: add contact,
         * grant button, or view creation.
         */
        private val REQUEST_CODE_ADD_CONTACT = 50
        private val REQUEST_CODE_GRANT_PERMISSION = 51
        private val REQUEST_CODE_VIEW_CREATED = 52

        /**
         * Stores the engagement id and the mode's ordinal, which onCreateView decodes back into
         * listMode.
         */
        fun newInstance(engagementId: String, listMode: ContactsListAdapter.ListMode): EmergencyContactOperationsFragment {
            val emergencyContactOperationsFragment = EmergencyContactOperationsFragment()
            val bundle = Bundle()
            bundle.putString("engagement_id", engagementId)
            bundle.putInt(LIST_MODE_KEY, listMode.ordinal)
            emergencyContactOperationsFragment.arguments = bundle
            return emergencyContactOperationsFragment
        }
    }

}
