/*
 * Renders ContactBean tokens in a token-autocomplete text field, where each chosen contact becomes
 * an inflated chip showing its name in the token typeface. When typed text has to become an
 * object, defaultObject supplies a blank contact.
 */
package product.clicklabs.jugnoo.driver.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tokenautocomplete.TokenCompleteTextView
import product.clicklabs.jugnoo.driver.emergency.models.ContactBean
import product.clicklabs.jugnoo.driver.utils.Fonts
import production.moto.driver.R

class ContactsCompletionView(context: Context, attrs: AttributeSet) : TokenCompleteTextView<ContactBean>(context, attrs){

    override fun getViewForObject(contactBean: ContactBean): View {

        val l = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated against the parent for layout params but not attached; the token view is
        // returned for the base class to place.
        val view = l.inflate(R.layout.contact_token, parent as ViewGroup, false) as LinearLayout

        view.findViewById<TextView>(R.id.name).typeface = Fonts.tokenTypeface(context)

        (view.findViewById(R.id.name) as TextView).text = contactBean.name


        return view
    }

    /**
     * completionText is ignored, so every default contact is the same blank CONTACT entry with
     * null for the last two fields.
     */
    override fun defaultObject(completionText: String): ContactBean {
        return ContactBean("", "", "",""
                ,ContactBean.ContactBeanViewType.CONTACT, null, null)
    }
}
