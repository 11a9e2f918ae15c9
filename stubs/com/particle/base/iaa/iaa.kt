// Stand-in for the wallet SDK's account-abstraction types (the maker's SDK isn't to be had).
package com.particle.base.iaa

import com.google.gson.JsonObject
import com.particle.base.data.SignOutput
import com.particle.base.data.WebServiceCallback

interface FeeMode

data class FeeModeNative(val feeQuote: JsonObject? = null) : FeeMode

data class FeeModeGasless(val feeQuote: JsonObject?) : FeeMode

data class FeeModeToken(val feeQuote: JsonObject, val tokenPaymasterAddress: String) : FeeMode

interface MessageSigner {
    fun signMessage(message: String, callback: WebServiceCallback<SignOutput>, overridedChainId: Long?)
    fun eoaAddress(): String
}
