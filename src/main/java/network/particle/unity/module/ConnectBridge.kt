package network.particle.unity.module

import androidx.annotation.Keep

/**
 * Unity initialises the connect module here; UIBridge works only once this and UIBridge.init ran.
 */
@Keep
object ConnectBridge {
    var isConnectInit = false

    fun init() {
        isConnectInit = true
    }
}
