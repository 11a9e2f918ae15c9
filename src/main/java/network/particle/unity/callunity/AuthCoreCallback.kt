/*
 * Routes each result to Unity by name. Every public method passes its JSON string unchanged to
 * UnitySendMessage, addressed to the AuthCoreEvent game object and to the method-name constant
 * that matches it. Unity then calls the method of that name on that object with the string, so
 * each constant must equal a method name on the Unity side. The tests import these same constants
 * to pick out the messages each call produced.
 */
package network.particle.unity.callunity

import com.unity3d.player.UnityPlayer

/**
 * Hands each UnityBridgeAuthCore result to Unity: the game object and the method that receive it.
 */
object AuthCoreCallback {
    /**
     * JavaCallUnityChannel sends GetSecurityAccountCallBack to this name as well, so one object in
     * the Unity scene, named exactly this, receives every callback here and that one.
     */
    const val UNITY_GAME_OBJECT = "AuthCoreEvent"

    const val CONNECT = "ConnectCallBack"
    const val SEND_EMAIL_CODE = "SendEmailCodeCallBack"
    const val SEND_PHONE_CODE = "SendPhoneCodeCallBack"
    const val CONNECT_WITH_CODE = "ConnectWithCodeCallBack"
    const val DISCONNECT = "DisconnectCallBack"
    const val IS_CONNECTED = "IsConnectedCallBack"
    const val SWITCH_CHAIN = "SwitchChainCallBack"
    const val CHANGE_MASTER_PASSWORD = "ChangeMasterPasswordCallBack"
    const val OPEN_ACCOUNT_AND_SECURITY = "OpenAccountAndSecurityCallBack"
    const val EVM_PERSONAL_SIGN = "EvmPersonalSignCallBack"
    const val EVM_PERSONAL_SIGN_UNIQUE = "EvmPersonalSignUniqueCallBack"
    const val EVM_SIGN_TYPED_DATA = "EvmSignTypedDataCallBack"
    const val EVM_SIGN_TYPED_DATA_UNIQUE = "EvmSignTypedDataUniqueCallBack"
    const val EVM_SEND_TRANSACTION = "EvmSendTransactionCallBack"
    const val SOLANA_SIGN_MESSAGE = "SolanaSignMessageCallBack"
    const val SOLANA_SIGN_TRANSACTION = "SolanaSignTransactionCallBack"
    const val SOLANA_SIGN_ALL_TRANSACTIONS = "SolanaSignAllTransactionsCallBack"
    const val SOLANA_SIGN_AND_SEND_TRANSACTION = "SolanaSignAndSendTransactionCallBack"

    /**
     * Each wrapper passes on JSON its caller has already built; the tests read every message as an
     * object with a status of 1 or 0 and a data field.
     */
    fun connect(json: String) = send(CONNECT, json)
    fun sendEmailCode(json: String) = send(SEND_EMAIL_CODE, json)
    fun sendPhoneCode(json: String) = send(SEND_PHONE_CODE, json)
    fun connectWithCode(json: String) = send(CONNECT_WITH_CODE, json)
    fun disconnect(json: String) = send(DISCONNECT, json)
    fun isConnected(json: String) = send(IS_CONNECTED, json)
    fun switchChain(json: String) = send(SWITCH_CHAIN, json)
    fun changeMasterPassword(json: String) = send(CHANGE_MASTER_PASSWORD, json)
    fun openAccountAndSecurity(json: String) = send(OPEN_ACCOUNT_AND_SECURITY, json)
    fun evmPersonalSign(json: String) = send(EVM_PERSONAL_SIGN, json)
    fun evmPersonalSignUnique(json: String) = send(EVM_PERSONAL_SIGN_UNIQUE, json)
    fun evmSignTypedData(json: String) = send(EVM_SIGN_TYPED_DATA, json)
    fun evmSignTypedDataUnique(json: String) = send(EVM_SIGN_TYPED_DATA_UNIQUE, json)
    fun evmSendTransaction(json: String) = send(EVM_SEND_TRANSACTION, json)
    fun solanaSignMessage(json: String) = send(SOLANA_SIGN_MESSAGE, json)
    fun solanaSignTransaction(json: String) = send(SOLANA_SIGN_TRANSACTION, json)
    fun solanaSignAllTransactions(json: String) = send(SOLANA_SIGN_ALL_TRANSACTIONS, json)
    fun solanaSignAndSendTransaction(json: String) = send(SOLANA_SIGN_AND_SEND_TRANSACTION, json)

    /**
     * UnitySendMessage takes the object name, the method name and one string; the json is sent as
     * is, with no check or encoding here.
     */
    private fun send(method: String, json: String) = UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, json)
}
