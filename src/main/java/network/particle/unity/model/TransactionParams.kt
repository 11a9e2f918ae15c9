package network.particle.unity.model

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class TransactionParams(val transaction: String, val feeMode: FeeModeData?)

@Keep
data class TransactionsParams(val transactions: List<String>, val feeMode: FeeModeData?)

/**
 * option is "native", "gasless" or "token"; the token option uses feeQuote and tokenPaymasterAddress.
 */
@Keep
data class FeeModeData(
    val option: String,
    val feeQuote: JsonObject?,
    val tokenPaymasterAddress: String?,
    val wholeFeeQuote: WholeFeeQuote,
)

@Keep
data class WholeFeeQuote(val verifyingPaymasterNative: JsonObject?, val verifyingPaymasterGasless: JsonObject?)
