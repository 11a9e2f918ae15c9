// Stand-in for the wallet SDK's sign-in service (the maker's SDK isn't to be had). It keeps the
// signed-in user in memory, shows no screens (it logs the screen it would open), sends no mail or SMS
// (it logs the code, as an outbox would; a code is derived from its address) and derives each address
// and signature from the signed-in account and the input with SHA-256.
package com.particle.auth

import android.app.Activity
import android.util.Log
import com.google.gson.JsonObject
import com.particle.auth.data.AuthCoreServiceCallback
import com.particle.auth.data.MasterPwdServiceCallback
import com.particle.auth.data.req.LoginReq
import com.particle.base.data.ErrorInfo
import com.particle.base.data.SignAllOutput
import com.particle.base.data.SignOutput
import com.particle.base.data.WebServiceCallback
import com.particle.base.iaa.FeeMode
import com.particle.base.model.ChainInfo
import com.particle.base.model.CodeReq
import com.particle.base.model.LoginType
import com.particle.base.model.Result1Callback
import com.particle.base.model.ResultCallback
import com.particle.base.model.SecurityAccount
import com.particle.base.model.SupportLoginType
import com.particle.base.model.UserInfo
import com.particle.base.utils.sha256Hex
import java.math.BigInteger

object AuthCore {
    const val TAG = "AuthCore"
    private val NOT_CONNECTED = ErrorInfo("no user is signed in", 10001)
    /** Set by preInit; signing in throws until then. */
    internal var initialised = false
    private var blindEnable = false
    private var chain: ChainInfo? = null
    private val codes = mutableMapOf<String, String>()

    @Volatile
    var userInfo: UserInfo? = null
        private set

    val evm = Evm
    val solana = Solana

    fun preInit() {
        initialised = true
    }

    fun connect(
        loginType: LoginType, account: String, supportLoginTypes: List<SupportLoginType>, prompt: String?,
        loginPageConfig: JsonObject?, callback: AuthCoreServiceCallback<UserInfo>
    ) {
        // Signs in at once as whatever account is passed, with no check. supportLoginTypes, prompt
        // and loginPageConfig are ignored here, whereas the SDK shows a login page built from
        // them.
        callback.success(signIn(loginType, account))
    }

    fun sendCode(req: CodeReq, callback: Result1Callback) {
        val address = req.email ?: req.phone
        if (address.isNullOrBlank() || (req.email != null && '@' !in req.email)) {
            return callback.failure(ErrorInfo("not an email or phone number: $address", 10002))
        }
        val code = "%06d".format(BigInteger(sha256Hex("code", address), 16).mod(BigInteger.valueOf(1_000_000)))
        codes[address] = code
        Log.i(TAG, "outbox: code $code sent to $address")
        callback.success()
    }

    /** Signs in only with the code last sent to that email or phone; the code is then used up. */
    fun connect(req: LoginReq, callback: AuthCoreServiceCallback<UserInfo>) {
        val address = req.email ?: req.phone
        if (address == null || req.code == null || codes[address] != req.code) {
            return callback.failure(ErrorInfo("wrong or expired code", 10003))
        }
        codes.remove(address)
        callback.success(signIn(if (req.email != null) LoginType.EMAIL else LoginType.PHONE, address))
    }

    private fun signIn(type: LoginType, account: String): UserInfo {
        check(initialised) { "AuthCore.preInit has not been called" }
        return UserInfo(sha256Hex(type, account).take(32), type, account, SecurityAccount()).also { userInfo = it }
    }

    fun disconnect(callback: ResultCallback) {
        if (userInfo == null) return callback.failure()
        userInfo = null
        callback.success()
    }

    fun isConnected() = userInfo != null

    fun switchChain(chain: ChainInfo?, callback: ResultCallback) {
        if (chain == null) return callback.failure()
        this.chain = chain
        callback.success()
    }

    /**
     * Marks the master password as set at once and asks the user for nothing, whereas the SDK has
     * the user set one on a screen.
     */
    fun changeMasterPassword(callback: MasterPwdServiceCallback) {
        val account = userInfo?.securityAccount ?: return callback.failure(NOT_CONNECTED)
        account.hasSetMasterPassword = true
        callback.success()
    }

    fun hasMasterPassword() = userInfo?.securityAccount?.hasSetMasterPassword == true

    /**
     * signIn starts every account with hasSetPaymentPassword false, and this stub never changes
     * it, so this gives false. The SDK reports the user's own setting.
     */
    fun hasPaymentPassword() = userInfo?.securityAccount?.hasSetPaymentPassword == true

    fun openAccountAndSecurity(activity: Activity?) {
        Log.i(TAG, "screen: account and security on $activity")
    }

    fun openWebWallet(activity: Activity?, customJson: String?) {
        Log.i(TAG, "screen: web wallet on $activity with $customJson")
    }

    fun setBlindEnable(enable: Boolean) {
        blindEnable = enable
    }

    fun getBlindEnable() = blindEnable

    private fun signature(address: String, vararg input: Any?) = "0x" + sha256Hex(address, *input)

    private fun sign(address: String?, callback: WebServiceCallback<SignOutput>, vararg input: Any?) {
        if (address == null) callback.failure(NOT_CONNECTED) else callback.success(SignOutput(signature(address, *input)))
    }

    object Evm {
        val address get() = userInfo?.let { "0x" + sha256Hex("evm", it.uuid).take(40) }

        fun personalSign(message: String, callback: WebServiceCallback<SignOutput>) =
            sign(address, callback, "personal_sign", message)

        fun personalSignUnique(message: String, callback: WebServiceCallback<SignOutput>) =
            sign(address, callback, "personal_sign_unique", message)

        fun signTypedData(message: String, callback: WebServiceCallback<SignOutput>) =
            sign(address, callback, "sign_typed_data", message)

        fun signTypedDataUnique(message: String, callback: WebServiceCallback<SignOutput>) =
            sign(address, callback, "sign_typed_data_unique", message)

        fun sendTransaction(transaction: String, callback: WebServiceCallback<SignOutput>, feeMode: FeeMode? = null) =
            sign(address, callback, "send_transaction", chain?.id, transaction, feeMode)
    }

    object Solana {
        val address get() = userInfo?.let { sha256Hex("solana", it.uuid).take(44) }

        fun signMessage(message: String, callback: WebServiceCallback<SignOutput>) =
            sign(address, callback, "sign_message", message)

        fun signTransaction(transaction: String, callback: WebServiceCallback<SignOutput>) =
            sign(address, callback, "sign_transaction", transaction)

        fun signAndSendTransaction(transaction: String, callback: WebServiceCallback<SignOutput>) =
            sign(address, callback, "sign_and_send_transaction", chain?.id, transaction)

        fun signAllTransactions(transactions: List<String>, callback: WebServiceCallback<SignAllOutput>) {
            val address = address ?: return callback.failure(NOT_CONNECTED)
            callback.success(SignAllOutput(transactions.map { signature(address, "sign_transaction", it) }))
        }
    }
}
