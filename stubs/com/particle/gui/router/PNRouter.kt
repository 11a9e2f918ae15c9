// Stand-in for the wallet SDK's screen router (the maker's SDK isn't to be had): it shows no screen
// and logs the route it would open, with its parameters.
package com.particle.gui.router

import android.os.Parcelable
import android.util.Log

enum class RouterPath { Wallet, TokenReceive, TokenSend, TokenTransactionRecords, NftDetails }

object PNRouter {
    const val TAG = "PNRouter"

    fun build(path: RouterPath, params: Any? = null) = Postcard(path, params)
}

class Postcard(private val path: RouterPath, private val params: Any?) {
    private val extras = mutableMapOf<String, Any>()

    fun withInt(key: String, value: Int) = apply { extras[key] = value }

    fun withParcelable(key: String, value: Parcelable) = apply { extras[key] = value }

    /** Logged as "open <path> <params> <extras>". */
    fun navigation() {
        Log.i(PNRouter.TAG, "open $path $params $extras")
    }
}
