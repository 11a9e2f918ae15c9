// Stand-in for the wallet SDK's receive-screen parameters (the maker's SDK isn't to be had).
package com.particle.gui.ui.receive

import android.os.Parcel
import android.os.Parcelable

data class ReceiveData(val tokenAddress: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(tokenAddress)
}
