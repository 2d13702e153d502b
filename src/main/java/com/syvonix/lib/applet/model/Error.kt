package com.syvonix.lib.applet.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A failed start as the user sees it: a title and, for server errors, the server's message. It
 * goes in an intent (the applet screen's "error" extra) as a Parcelable.
 */
data class Error(val title: String, val message: String) : Serializable, Parcelable {

    /**
     * Written as title then message; createFromParcel must read them back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Error> {
            // Reads in write order. Both fields are non-null, so a null string read from the
            // parcel becomes "".
            override fun createFromParcel(source: Parcel): Error = Error(source.readString().orEmpty(), source.readString().orEmpty())

            override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
        }
    }
}
