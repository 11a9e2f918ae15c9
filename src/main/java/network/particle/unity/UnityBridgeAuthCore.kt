/*
 * Exposes the Particle AuthCore SDK to a Unity game as static entry points. Each method takes
 * plain arguments or a JSON string and decodes it with GsonUtils into SDK request types. It then
 * calls AuthCore, its evm or solana signer, or the AA service. Asynchronous results come back
 * through SDK callbacks, which wrap the output or ErrorInfo in UnityCallBack.success or failed,
 * serialize it with toGson, and pass the string to the AuthCoreCallback method for that operation.
 * A few queries, such as addresses, user info and password flags, return their value directly
 * instead. The object holds no state of its own; session state is held by AuthCore and
 * ParticleNetwork.
 */
package network.particle.unity

import androidx.annotation.Keep
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.reflect.TypeToken
import com.particle.auth.AuthCore
import com.particle.auth.data.AuthCoreServiceCallback
import com.particle.auth.data.AuthCoreSignCallback
import com.particle.auth.data.MasterPwdServiceCallback
import com.particle.auth.data.req.LoginReq
import com.particle.base.ParticleNetwork
import com.particle.base.data.ErrorInfo
import com.particle.base.data.SignAllOutput
import com.particle.base.data.SignOutput
import com.particle.base.data.WebServiceCallback
import com.particle.base.iaa.FeeMode
import com.particle.base.iaa.FeeModeGasless
import com.particle.base.iaa.FeeModeNative
import com.particle.base.iaa.FeeModeToken
import com.particle.base.iaa.MessageSigner
import com.particle.base.model.CodeReq
import com.particle.base.model.LoginType
import com.particle.base.model.Result1Callback
import com.particle.base.model.ResultCallback
import com.particle.base.model.SupportLoginType
import com.particle.base.model.UserInfo
import com.particle.base.utils.ChainUtils
import com.particle.base.utils.MessageProcess
import com.particle.network.ParticleNetworkAuth
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.particle.unity.callunity.AuthCoreCallback
import network.particle.unity.model.ChainData
import network.particle.unity.model.ConnectDataAuthCore
import network.particle.unity.model.TransactionParams
import network.particle.unity.model.TransactionsParams
import network.particle.unity.model.UnityCallBack

@Keep
object UnityBridgeAuthCore {

    @JvmStatic
    fun init() {
        // Only forwards to AuthCore.preInit, with no callback and no result reported to Unity.
        AuthCore.preInit()
    }

    @JvmStatic
    fun connect(loginJson: String) {
        LogUtils.d("connect", loginJson)
        // The JSON must map onto ConnectDataAuthCore. Parsing and the enum lookups below run
        // outside the try, so bad input throws to the caller instead of being reported through
        // AuthCoreCallback.connect.
        val loginData: ConnectDataAuthCore = GsonUtils.fromJson(loginJson, ConnectDataAuthCore::class.java)
        // The name is upper-cased before valueOf, so a value of "google" becomes the lookup
        // "GOOGLE"; valueOf throws IllegalArgumentException if no constant has that name.
        val loginType = LoginType.valueOf(loginData.loginType.uppercase())
        // A missing account becomes an empty string, while prompt and loginPageConfig pass through
        // as given, null included.
        val account = loginData.account ?: ""
        val prompt = loginData.prompt
        val loginPageConfig = loginData.loginPageConfig

        // Each entry is upper-cased and looked up like loginType. An input of ["email","phone"]
        // becomes two SupportLoginType lookups, and an absent field becomes listOf().
        val supportLoginTypes = loginData.supportLoginTypes?.map { SupportLoginType.valueOf(it.uppercase()) } ?: listOf()
        LogUtils.d("connect", loginType, account, supportLoginTypes, prompt, loginPageConfig)
        // This try only catches exceptions thrown synchronously by AuthCore.connect itself; errors
        // delivered later arrive through failure().
        try {
            AuthCore.connect(loginType, account, supportLoginTypes, prompt, loginPageConfig, object : AuthCoreServiceCallback<UserInfo> {
                override fun success(output: UserInfo) {
                    // Serializing the UserInfo runs inside the SDK callback, outside the outer
                    // try, so it has its own guard. If it throws, Unity still gets one failed
                    // result carrying the exception message and code 100000.
                    try {
                        val responseUnity = UnityCallBack.success(output).toGson()
                        AuthCoreCallback.connect(responseUnity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val responseUnity =
                            UnityCallBack.failed(ErrorInfo(e.message ?: "", 100000)).toGson()
                        AuthCoreCallback.connect(responseUnity)
                    }
                }

                override fun failure(errMsg: ErrorInfo) {
                    val responseUnity = UnityCallBack.failed(errMsg).toGson()
                    AuthCoreCallback.connect(responseUnity)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // Reports a synchronous failure of the connect call through the same channel as
            // asynchronous results, using the exception message or an empty string when there is
            // none.
            val responseUnity = UnityCallBack.failed(ErrorInfo(e.message ?: "", 100000)).toGson()
            AuthCoreCallback.connect(responseUnity)
        }
    }

    @JvmStatic
    fun sendEmailCode(email: String) {
        // The address is passed positionally to CodeReq, while sendPhoneCode sets phone by name.
        // Both report a bare true on success because Result1Callback.success carries no value.
        AuthCore.sendCode(CodeReq(email), object : Result1Callback {
            override fun success() {
                val responseUnity = UnityCallBack.success(true).toGson()
                AuthCoreCallback.sendEmailCode(responseUnity)
            }

            override fun failure(error: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(error).toGson()
                AuthCoreCallback.sendEmailCode(responseUnity)
            }
        })
    }

    @JvmStatic
    fun sendPhoneCode(phone: String) {
        // The named phone argument puts the number into CodeReq's phone field rather than the
        // first positional one; results go to AuthCoreCallback.sendPhoneCode.
        AuthCore.sendCode(CodeReq(phone = phone), object : Result1Callback {
            override fun success() {
                val responseUnity = UnityCallBack.success(true).toGson()
                AuthCoreCallback.sendPhoneCode(responseUnity)
            }

            override fun failure(error: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(error).toGson()
                AuthCoreCallback.sendPhoneCode(responseUnity)
            }
        })
    }

    @JvmStatic
    fun connectWithCode(paramsJson: String) {
        // The JSON is decoded straight into the SDK's LoginReq, so its field names must match that
        // class. Unlike connect, nothing here catches a parse or call exception.
        val params: LoginReq = GsonUtils.fromJson(paramsJson, LoginReq::class.java)
        AuthCore.connect(params, object : AuthCoreServiceCallback<UserInfo> {
            override fun success(output: UserInfo) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.connectWithCode(responseUnity)
            }

            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.connectWithCode(responseUnity)
            }
        })
    }

    @JvmStatic
    fun disconnect() {
        // ResultCallback gives no error detail, so both outcomes carry only the fixed strings
        // "success" or "failed".
        AuthCore.disconnect(object : ResultCallback {
            override fun success() {
                val responseUnity = UnityCallBack.success("success").toGson()
                AuthCoreCallback.disconnect(responseUnity)
            }

            override fun failure() {
                val responseUnity = UnityCallBack.failed("failed").toGson()
                AuthCoreCallback.disconnect(responseUnity)
            }
        })
    }

    @JvmStatic
    fun isConnected() {
        // The answer is known synchronously but is still reported through AuthCoreCallback rather
        // than returned. A disconnected state is sent as failed(false), so Unity sees a failure
        // result, not a success holding false.
        val isConnected = AuthCore.isConnected()
        if (isConnected) {
            val responseUnity = UnityCallBack.success(true).toGson()
            AuthCoreCallback.isConnected(responseUnity)
        } else {
            val responseUnity = UnityCallBack.failed(false).toGson()
            AuthCoreCallback.isConnected(responseUnity)
        }
    }

    @JvmStatic
    fun getUserInfo() : String = GsonUtils.toJson(AuthCore.userInfo)

    @JvmStatic
    fun switchChain(chainInfo: String) {
        // Only chainId is read from the JSON; ChainUtils.getChainInfo turns it into the chain
        // object AuthCore.switchChain takes, and other ChainData fields are unused here.
        val chainData: ChainData = GsonUtils.fromJson(chainInfo, ChainData::class.java)
        val chain = ChainUtils.getChainInfo(chainData.chainId)
        AuthCore.switchChain(chain, object : ResultCallback {
            override fun failure() {
                val responseUnity = UnityCallBack.failed(false).toGson()
                AuthCoreCallback.switchChain(responseUnity)
            }

            override fun success() {
                val responseUnity = UnityCallBack.success(true).toGson()
                AuthCoreCallback.switchChain(responseUnity)
            }
        })
    }

    @JvmStatic
    fun changeMasterPassword() {
        // MasterPwdServiceCallback.success carries no output, so success is the fixed string
        // "success", while failures pass the SDK's ErrorInfo through.
        AuthCore.changeMasterPassword(object : MasterPwdServiceCallback {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.changeMasterPassword(responseUnity)
            }

            override fun success() {
                val responseUnity = UnityCallBack.success("success").toGson()
                AuthCoreCallback.changeMasterPassword(responseUnity)
            }
        })
    }

    @JvmStatic
    fun hasMasterPassword(): Boolean {
        // hasMasterPassword and hasPaymentPassword return their Boolean to the caller
        // synchronously instead of going through AuthCoreCallback.
        return AuthCore.hasMasterPassword()
    }

    @JvmStatic
    fun hasPaymentPassword() = AuthCore.hasPaymentPassword()

    @JvmStatic
    fun openAccountAndSecurity() {
        // Success is sent unconditionally once openAccountAndSecurity returns. There is no failure
        // path, so an exception from that call propagates to the caller instead.
        AuthCore.openAccountAndSecurity(UnityPlayer.currentActivity)
        val responseUnity = UnityCallBack.success("success").toGson()
        AuthCoreCallback.openAccountAndSecurity(responseUnity)
    }

    @JvmStatic
    fun openWebWallet(customJson: String?) {
        // customJson may be null and is handed to the SDK unchanged; no result is reported to
        // Unity for this call.
        AuthCore.openWebWallet(UnityPlayer.currentActivity, customJson)
    }

    /**
     * A null EVM address comes back as an empty string, so callers should read "" as no address.
     */
    @JvmStatic
    fun evmGetAddress(): String = AuthCore.evm.address ?: ""

    @JvmStatic
    fun evmPersonalSign(serializedMessage: String) {
        // The message string reaches the SDK as received. The four EVM signing methods here differ
        // only in which SDK call and which AuthCoreCallback method they use.
        AuthCore.evm.personalSign(serializedMessage, object : AuthCoreSignCallback<SignOutput> {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.evmPersonalSign(responseUnity)
            }

            override fun success(output: SignOutput) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.evmPersonalSign(responseUnity)
            }
        })
    }

    @JvmStatic
    fun evmPersonalSignUnique(serializedMessage: String) {
        AuthCore.evm.personalSignUnique(serializedMessage, object : AuthCoreSignCallback<SignOutput> {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.evmPersonalSignUnique(responseUnity)
            }

            override fun success(output: SignOutput) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.evmPersonalSignUnique(responseUnity)
            }
        })
    }

    @JvmStatic
    fun evmSignTypedData(message: String) {
        AuthCore.evm.signTypedData(message, object : AuthCoreSignCallback<SignOutput> {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.evmSignTypedData(responseUnity)
            }

            override fun success(output: SignOutput) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.evmSignTypedData(responseUnity)
            }
        })
    }

    @JvmStatic
    fun evmSignTypedDataUnique(message: String) {
        AuthCore.evm.signTypedDataUnique(message, object : AuthCoreSignCallback<SignOutput> {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.evmSignTypedDataUnique(responseUnity)
            }

            override fun success(output: SignOutput) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.evmSignTypedDataUnique(responseUnity)
            }
        })
    }

    @JvmStatic
    fun evmSendTransaction(transactionParams: String) {
        LogUtils.d("evmSendTransaction", transactionParams)
        // TransactionParams carries the transaction and an optional feeMode. The fee mode is used
        // only when AA mode is enabled; otherwise the plain overload sends the transaction and any
        // feeMode in the JSON is ignored.
        val transParams = GsonUtils.fromJson(transactionParams, TransactionParams::class.java)
        // Stays in effect when the option string matches none of the cases below.
        var feeMode: FeeMode = FeeModeNative()
        if (transParams.feeMode != null && ParticleNetwork.isAAModeEnable()) {
            // Option "gasless" builds FeeModeGasless from wholeFeeQuote.verifyingPaymasterGasless.
            // "token" needs both feeQuote and tokenPaymasterAddress, and the !! throws
            // NullPointerException before any send if either is null. Any other string keeps the
            // FeeModeNative() default.
            when (transParams.feeMode.option) {
                "native" ->
                {
                    feeMode = FeeModeNative(transParams.feeMode.wholeFeeQuote.verifyingPaymasterNative)
                }
                "gasless" ->
                {
                    feeMode = FeeModeGasless(transParams.feeMode.wholeFeeQuote.verifyingPaymasterGasless)
                }
                "token" ->
                {
                    feeMode = FeeModeToken(transParams.feeMode.feeQuote!!, transParams.feeMode.tokenPaymasterAddress!!)
                }
                else ->
                {

                }
            }

            // Both branches report through the same evmSendTransaction callback, so the result
            // does not show which overload ran.
            AuthCore.evm.sendTransaction(transParams.transaction, object : AuthCoreSignCallback<SignOutput> {
                override fun failure(errMsg: ErrorInfo) {
                    val responseUnity = UnityCallBack.failed(errMsg).toGson()
                    AuthCoreCallback.evmSendTransaction(responseUnity)
                }

                override fun success(output: SignOutput) {
                    val responseUnity = UnityCallBack.success(output).toGson()
                    AuthCoreCallback.evmSendTransaction(responseUnity)
                }
            }, feeMode)
        } else {
            AuthCore.evm.sendTransaction(transParams.transaction, object : AuthCoreSignCallback<SignOutput> {
                override fun failure(errMsg: ErrorInfo) {
                    val responseUnity = UnityCallBack.failed(errMsg).toGson()
                    AuthCoreCallback.evmSendTransaction(responseUnity)
                }

                override fun success(output: SignOutput) {
                    val responseUnity = UnityCallBack.success(output).toGson()
                    AuthCoreCallback.evmSendTransaction(responseUnity)
                }
            })
        }
    }

    @JvmStatic
    fun batchSendTransactions(transactions: String) {
        LogUtils.d("batchSendTransactions", transactions)
        // Unlike evmSendTransaction, the fee mode here is built whenever feeMode is present, with
        // no isAAModeEnable check. The same option strings and !! rules apply, and this part still
        // runs on the caller's thread.
        val transParams = GsonUtils.fromJson(transactions, TransactionsParams::class.java)
        var feeMode: FeeMode = FeeModeNative()
        if (transParams.feeMode != null) {
            when (transParams.feeMode.option) {
                "native" ->
                {
                    feeMode = FeeModeNative(transParams.feeMode.wholeFeeQuote.verifyingPaymasterNative)
                }
                "gasless" ->
                {
                    feeMode = FeeModeGasless(transParams.feeMode.wholeFeeQuote.verifyingPaymasterGasless)
                }
                "token" ->
                {
                    feeMode = FeeModeToken(transParams.feeMode.feeQuote!!, transParams.feeMode.tokenPaymasterAddress!!)
                }
                else ->
                {

                }
            }
        }
        // The AA work runs in a new coroutine on the IO dispatcher, so this method returns at
        // once. The scope is not stored anywhere, so nothing here can cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            // Exceptions inside the coroutine, for example from getAAService or
            // quickSendTransaction, become a failed("failed") result. Without this catch they
            // would reach the coroutine's uncaught-exception handler and Unity would get no reply.
            try {
                val service = ParticleNetwork.getAAService()
                // Adapts the connected account for the AA service. signMessage forwards to
                // ParticleNetworkAuth.signMessage, relays success or failure to the service's
                // callback and passes overridedChainId through; eoaAddress returns
                // ParticleNetworkAuth.getAddress.
                val signer = object: MessageSigner {
                    override fun signMessage(message: String, callback: WebServiceCallback<SignOutput>, overridedChainId: Long?) {
                        ParticleNetworkAuth.signMessage(ParticleNetwork, message, object: WebServiceCallback<SignOutput> {
                            override fun success(output: SignOutput) {
                                callback.success(output)
                            }

                            override fun failure(errMsg: ErrorInfo) {
                                callback.failure(errMsg)
                            }
                        }, overridedChainId)
                    }

                    override fun eoaAddress(): String {
                        return ParticleNetworkAuth.getAddress(ParticleNetwork)
                    }
                }
                // The whole list goes in one quickSendTransaction call, and results use
                // AuthCoreCallback.evmSendTransaction, the same channel as single sends.
                service.quickSendTransaction(transParams.transactions, feeMode, signer, object: WebServiceCallback<SignOutput> {
                    override fun success(output: SignOutput) {
                        val responseUnity = UnityCallBack.success(output).toGson()
                        AuthCoreCallback.evmSendTransaction(responseUnity)
                    }

                    override fun failure(errMsg: ErrorInfo) {
                        val responseUnity = UnityCallBack.failed(errMsg).toGson()
                        AuthCoreCallback.evmSendTransaction(responseUnity)
                    }

                }, null)
            } catch (e: Exception) {
                e.printStackTrace()
                val responseUnity = UnityCallBack.failed("failed").toGson()
                AuthCoreCallback.evmSendTransaction(responseUnity)
            }
        }
    }

    @JvmStatic
    fun solanaGetAddress(): String = AuthCore.solana.address ?: ""

    @JvmStatic
    fun solanaSignMessage(message: String) {
        // Unlike the EVM sign methods, the message goes through MessageProcess.start before it
        // reaches the SDK.
        AuthCore.solana.signMessage(MessageProcess.start(message), object : AuthCoreSignCallback<SignOutput> {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.solanaSignMessage(responseUnity)
            }

            override fun success(output: SignOutput) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.solanaSignMessage(responseUnity)
            }
        })
    }

    @JvmStatic
    fun solanaSignTransaction(transaction: String) {
        AuthCore.solana.signTransaction(transaction, object : AuthCoreSignCallback<SignOutput> {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.solanaSignTransaction(responseUnity)
            }

            override fun success(output: SignOutput) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.solanaSignTransaction(responseUnity)
            }
        })
    }

    @JvmStatic
    fun solanaSignAllTransactions(transactions: String) {
        LogUtils.d("signAllTransactions", transactions)
        // A TypeToken keeps the List<String> element type that erasure would otherwise drop, so a
        // JSON array like ["tx1","tx2"] parses to a two-element list of strings.
        val type = object : TypeToken<List<String>>() {}.type
        val trans: List<String> = GsonUtils.fromJson(transactions, type)
        // All transactions go in one call, and the result is a SignAllOutput rather than the
        // SignOutput the single-transaction methods return.
        AuthCore.solana.signAllTransactions(trans, object : AuthCoreSignCallback<SignAllOutput> {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.solanaSignAllTransactions(responseUnity)
            }

            override fun success(output: SignAllOutput) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.solanaSignAllTransactions(responseUnity)
            }
        })
    }

    @JvmStatic
    fun solanaSignAndSendTransaction(transaction: String) {
        AuthCore.solana.signAndSendTransaction(transaction, object : AuthCoreSignCallback<SignOutput> {
            override fun failure(errMsg: ErrorInfo) {
                val responseUnity = UnityCallBack.failed(errMsg).toGson()
                AuthCoreCallback.solanaSignAndSendTransaction(responseUnity)
            }

            override fun success(output: SignOutput) {
                val responseUnity = UnityCallBack.success(output).toGson()
                AuthCoreCallback.solanaSignAndSendTransaction(responseUnity)
            }
        })
    }

    @JvmStatic
    fun setBlindEnable(enable: Boolean) {
        LogUtils.d("setBlindEnable", enable)
        // Passes the flag to AuthCore with no result sent to Unity; getBlindEnable returns
        // AuthCore's current value directly.
        AuthCore.setBlindEnable(enable)
    }

    @JvmStatic
    fun getBlindEnable() = AuthCore.getBlindEnable()
}
