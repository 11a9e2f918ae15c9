// Stand-in for the wallet SDK's models (the maker's SDK isn't to be had).
package com.particle.base.model

import com.particle.base.data.ErrorInfo

/**
 * Holds only five login types; the SDK's own enum has many more.
 */
enum class LoginType { EMAIL, PHONE, GOOGLE, APPLE, JWT }

enum class SupportLoginType { EMAIL, PHONE, GOOGLE, APPLE }

enum class MobileWCWalletName { Particle }

data class CodeReq(val email: String? = null, val phone: String? = null)

data class ChainInfo(val id: Long, val name: String)

data class SecurityAccount(var hasSetMasterPassword: Boolean = false, var hasSetPaymentPassword: Boolean = false)

data class UserInfo(val uuid: String, val loginType: LoginType, val account: String, val securityAccount: SecurityAccount)

interface ResultCallback {
    fun success()
    fun failure()
}

interface Result1Callback {
    fun success()
    fun failure(error: ErrorInfo)
}
