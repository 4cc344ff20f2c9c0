/*
 * Holds a call's ids, called person's name, TURN key and login, STUN and TURN server lists, device
 * details and call type, and can be written to and rebuilt from an Android Parcel. writeToParcel
 * writes the fields in declaration order, the Parcel constructor reads them back in that same
 * order, and CREATOR calls that constructor. Nullable non-string fields carry a 0/1 presence flag
 * so that null survives the round trip.
 */
package com.briteren

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class Signal(
    val signalUniqueUserId: Long? = -1,
    val signalUniqueId: String? = "",
    val fullNameOfCalledPerson: String? = "",
    var turnApiKey: String? = "",
    var turnUserName: String? = "",
    var turnCredential: String? = "",
    var stunServers: ArrayList<String>? = ArrayList(),
    var turnServers: ArrayList<String>? = ArrayList(),
    val deviceDetails: JSONObject? = JSONObject(),
    val callType:String=""
) : Parcelable {
    /**
     * The read order here must match writeToParcel exactly, since a Parcel has no field names and
     * one shifted read misaligns every later field.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        when {
            // Flag 1 is followed by a count and that many strings, so ["x","y"] reads as 1, 2,
            // "x", "y", while a null list is just 0.
            parcel.readInt() != 0 -> {
                val count = parcel.readInt()
                val list = ArrayList<String>(count)
                for (i in 0 until count){
                    list.add(parcel.readString()!!)
                }
                list
            }
            else -> null
        },
        when {
            parcel.readInt() != 0 -> {
                val count = parcel.readInt()
                val list = ArrayList<String>(count)
                for (i in 0 until count){
                    list.add(parcel.readString()!!)
                }
                list
            }
            else -> null
        },
        (parcel.readValue(String::class.java.classLoader) as String?)?.let { JSONObject(it) },
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag lets the reader tell a null id apart from a stored value such as -1.
        if (signalUniqueUserId != null){
            parcel.writeInt(1)
            parcel.writeLong(signalUniqueUserId)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(signalUniqueId)
        parcel.writeString(fullNameOfCalledPerson)
        parcel.writeString(turnApiKey)
        parcel.writeString(turnUserName)
        parcel.writeString(turnCredential)
        if (stunServers != null){
            parcel.writeInt(1)
            parcel.writeInt(stunServers!!.size)
            stunServers!!.forEach {
                parcel.writeString(it)
            }
        }else{
            parcel.writeInt(0)
        }

        if (turnServers != null){
            parcel.writeInt(1)
            parcel.writeInt(turnServers!!.size)
            turnServers!!.forEach {
                parcel.writeString(it)
            }
        }else{
            parcel.writeInt(0)
        }

        // Device details travel as JSON text through writeValue, so a null object stays null and a
        // present one is parsed back into a new JSONObject.
        parcel.writeValue(deviceDetails?.toString())
        parcel.writeString(callType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Signal> {
        override fun createFromParcel(parcel: Parcel): Signal {
            return Signal(parcel)
        }

        override fun newArray(size: Int): Array<Signal?> {
            return arrayOfNulls(size)
        }
    }
}
