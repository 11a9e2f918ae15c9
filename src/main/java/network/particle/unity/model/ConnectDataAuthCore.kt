package network.particle.unity.model

import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * The connect request Unity sends; Gson fills it.
 */
@Keep
data class ConnectDataAuthCore(
    val loginType: String,
    val account: String?,
    val supportLoginTypes: List<String>?,
    val prompt: String?,
    val loginPageConfig: JsonObject?,
)

@Keep
data class ChainData(val chainId: Long)
