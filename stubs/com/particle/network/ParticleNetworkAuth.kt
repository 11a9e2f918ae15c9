// Stand-in for the wallet SDK's network-level auth calls (the maker's SDK isn't to be had): they go
// through AuthCore's signed-in EVM account.
package com.particle.network

import com.particle.auth.AuthCore
import com.particle.base.ParticleNetwork
import com.particle.base.data.SignOutput
import com.particle.base.data.WebServiceCallback
import com.particle.base.model.UserInfo

object ParticleNetworkAuth {
    fun signMessage(network: ParticleNetwork, message: String, callback: WebServiceCallback<SignOutput>, chainId: Long?) =
        AuthCore.evm.personalSign(message, callback)

    /** Throws when nobody is signed in. */
    fun getAddress(network: ParticleNetwork): String =
        AuthCore.evm.address ?: throw IllegalStateException("no EVM account is signed in")
}

fun ParticleNetwork.isLoginAsync(): UserInfo? = AuthCore.userInfo
