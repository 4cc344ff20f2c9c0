package product.clicklabs.jugnoo.driver.emergency.models

import android.net.Uri

/**
 * A contact (emergency contact or phone contact) with its number, relation or number type, and
 * whether it is picked. Two beans are equal when their numbers are.
 */
class ContactBean(
    var name: String?,
    var phone: String,
    var id: String,
    var relation: String,
    var contactBeanViewType: ContactBeanViewType,
    var uri: Uri?,
    var countryCode: String?
) {
    var isSelected: Boolean = false

    enum class ContactBeanViewType {
        CONTACT
    }

    override fun equals(other: Any?): Boolean = other is ContactBean && other.phone == phone

    override fun hashCode(): Int = phone.hashCode()

    override fun toString(): String = name ?: phone
}
