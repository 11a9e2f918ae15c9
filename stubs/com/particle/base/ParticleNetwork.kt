// Stand-in for the wallet SDK's network entry and its AA service (the maker's SDK isn't to be had):
// nothing is sent; the AA service has the given signer sign a hash of the batch.
package com.particle.base

import com.particle.base.data.SignOutput
import com.particle.base.data.WebServiceCallback
import com.particle.base.iaa.FeeMode
import com.particle.base.iaa.MessageSigner
import com.particle.base.utils.sha256Hex

object ParticleNetwork {
    /** AA mode is off until the app turns it on. */
    var aaModeEnabled = false

    fun isAAModeEnable() = aaModeEnabled

    fun getAAService() = AAService
}

object AAService {
    /** Hashes the signer's address, the transactions and the fee mode, and answers the signer's signature of it. */
    fun quickSendTransaction(
        transactions: List<String>, feeMode: FeeMode, signer: MessageSigner,
        callback: WebServiceCallback<SignOutput>, chainId: Long?
    ) {
        val hash = "0x" + sha256Hex(signer.eoaAddress(), transactions, feeMode, chainId)
        signer.signMessage(hash, callback, chainId)
    }
}
