/*
 * Robolectric tests that drive UnityBridgeAuthCore's entry points as Unity would and check the
 * JSON each one sends back through UnityPlayer, read through the received and sent helpers. setUp
 * gives UnityPlayer an activity, turns AA mode off, runs init and disconnects, because AuthCore
 * and the bridge are objects whose state outlasts a test; each test therefore starts signed out
 * with an empty log, and calls signIn when it needs a user. received waits for one message, then
 * clears the whole log, so a test checks its callbacks one at a time in the order it caused them.
 */
package network.particle.unity

import android.app.Activity
import com.google.gson.JsonParser
import com.particle.auth.AuthCore
import com.particle.base.ParticleNetwork
import com.unity3d.player.UnityPlayer
import network.particle.unity.callunity.AuthCoreCallback.CHANGE_MASTER_PASSWORD
import network.particle.unity.callunity.AuthCoreCallback.CONNECT
import network.particle.unity.callunity.AuthCoreCallback.CONNECT_WITH_CODE
import network.particle.unity.callunity.AuthCoreCallback.DISCONNECT
import network.particle.unity.callunity.AuthCoreCallback.EVM_PERSONAL_SIGN
import network.particle.unity.callunity.AuthCoreCallback.EVM_PERSONAL_SIGN_UNIQUE
import network.particle.unity.callunity.AuthCoreCallback.EVM_SEND_TRANSACTION
import network.particle.unity.callunity.AuthCoreCallback.EVM_SIGN_TYPED_DATA
import network.particle.unity.callunity.AuthCoreCallback.EVM_SIGN_TYPED_DATA_UNIQUE
import network.particle.unity.callunity.AuthCoreCallback.IS_CONNECTED
import network.particle.unity.callunity.AuthCoreCallback.OPEN_ACCOUNT_AND_SECURITY
import network.particle.unity.callunity.AuthCoreCallback.SEND_EMAIL_CODE
import network.particle.unity.callunity.AuthCoreCallback.SEND_PHONE_CODE
import network.particle.unity.callunity.AuthCoreCallback.SOLANA_SIGN_ALL_TRANSACTIONS
import network.particle.unity.callunity.AuthCoreCallback.SOLANA_SIGN_AND_SEND_TRANSACTION
import network.particle.unity.callunity.AuthCoreCallback.SOLANA_SIGN_MESSAGE
import network.particle.unity.callunity.AuthCoreCallback.SOLANA_SIGN_TRANSACTION
import network.particle.unity.callunity.AuthCoreCallback.SWITCH_CHAIN
import network.particle.unity.callunity.JavaCallUnityChannel.Companion.GET_SECURITY_ACCOUNT
import network.particle.unity.model.UnityCallBack.Companion.FAILED
import network.particle.unity.model.UnityCallBack.Companion.SUCCESS
import network.particle.unity.module.AuthLogic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnityBridgeAuthCoreTest {
    /**
     * The login type and support types are lowercase; the connect tests expect them to come back
     * as enum names such as EMAIL.
     */
    private val emailLogin = """{"loginType":"email","account":"ann@example.com","supportLoginTypes":["email","phone"]}"""

    @Before
    fun setUp() {
        // openWebWallet's log line shows this activity being passed on, so it must be a real,
        // set-up activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ParticleNetwork.aaModeEnabled = false
        UnityBridgeAuthCore.init()
        // Drops any user left by an earlier test; its own DISCONNECT message, which may be a
        // failure, is cleared on the next line.
        UnityBridgeAuthCore.disconnect()
        ShadowLog.clear()
    }

    private fun signIn() {
        // Waiting for the CONNECT success matters, since the result may come from another thread;
        // received also clears the log for the caller.
        UnityBridgeAuthCore.connect(emailLogin)
        received(CONNECT, SUCCESS)
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun `connect fails with code 100000 until init readies the SDK`() {
        // Undoes what preInit set; connect must then report a failure with code 100000 and a
        // message naming preInit, rather than throw.
        AuthCore.initialised = false
        UnityBridgeAuthCore.connect(emailLogin)
        val error = received(CONNECT, FAILED).asJsonObject
        assertEquals(100000, error["code"].asInt)
        assertTrue(error["message"].asString.contains("preInit"))

        // Running init again must ready the SDK, after which the same JSON signs in.
        UnityBridgeAuthCore.init()
        UnityBridgeAuthCore.connect(emailLogin)
        val user = received(CONNECT, SUCCESS).asJsonObject
        assertEquals("EMAIL", user["loginType"].asString)
        assertEquals("ann@example.com", user["account"].asString)
    }

    @Test
    fun `connect resolves lowercase types, passes a missing account as empty and throws on an unknown type`() {
        // account is absent, so Gson leaves it null; the user must come back with account ""
        // rather than null.
        UnityBridgeAuthCore.connect("""{"loginType":"phone"}""")
        val user = received(CONNECT, SUCCESS).asJsonObject
        assertEquals("PHONE", user["loginType"].asString)
        assertEquals("", user["account"].asString)

        // An unknown login type or support type must throw out of connect on the calling thread,
        // before anything reaches Unity, as the last check confirms.
        assertThrows(IllegalArgumentException::class.java) { UnityBridgeAuthCore.connect("""{"loginType":"carrier-pigeon"}""") }
        assertThrows(IllegalArgumentException::class.java) {
            UnityBridgeAuthCore.connect("""{"loginType":"email","supportLoginTypes":["fax"]}""")
        }
        assertTrue(sent(CONNECT).isEmpty())
    }

    @Test
    fun `send email and phone codes, and refuse an address that is neither`() {
        UnityBridgeAuthCore.sendEmailCode("ann@example.com")
        assertTrue(received(SEND_EMAIL_CODE, SUCCESS).asBoolean)
        UnityBridgeAuthCore.sendPhoneCode("+15550100")
        assertTrue(received(SEND_PHONE_CODE, SUCCESS).asBoolean)
        // AuthCore refuses an email without '@', and the failure message must quote the address.
        UnityBridgeAuthCore.sendEmailCode("not-an-email")
        assertTrue(received(SEND_EMAIL_CODE, FAILED).asJsonObject["message"].asString.contains("not-an-email"))
    }

    @Test
    fun `connectWithCode signs in with the code that was sent and refuses a wrong one`() {
        UnityBridgeAuthCore.sendEmailCode("ann@example.com")
        // AuthCore logs each code it sends, so the test reads the six digits back from that log
        // rather than working them out.
        val code = Regex("code (\\d{6}) sent to ann@example.com").find(logs(AuthCore.TAG).joinToString())!!.groupValues[1]
        ShadowLog.clear()
        // A code certain to differ from the real one: 111111 when the real code is 000000, else
        // 000000.
        val wrong = if (code == "000000") "111111" else "000000"
        UnityBridgeAuthCore.connectWithCode("""{"email":"ann@example.com","code":"$wrong"}""")
        received(CONNECT_WITH_CODE, FAILED)
        // A wrong code must leave nobody signed in. AuthCore removes a code only on success, so
        // the right code still works afterwards.
        assertFalse(AuthCore.isConnected())

        UnityBridgeAuthCore.connectWithCode("""{"email":"ann@example.com","code":"$code"}""")
        assertEquals("ann@example.com", received(CONNECT_WITH_CODE, SUCCESS).asJsonObject["account"].asString)
    }

    @Test
    fun `isConnected, getUserInfo and disconnect follow the sign-in`() {
        signIn()
        UnityBridgeAuthCore.isConnected()
        assertTrue(received(IS_CONNECTED, SUCCESS).asBoolean)
        // getUserInfo returns its JSON directly instead of through a callback.
        assertEquals("ann@example.com", JsonParser.parseString(UnityBridgeAuthCore.getUserInfo()).asJsonObject["account"].asString)

        UnityBridgeAuthCore.disconnect()
        assertEquals("success", received(DISCONNECT, SUCCESS).asString)
        UnityBridgeAuthCore.isConnected()
        assertFalse(received(IS_CONNECTED, FAILED).asBoolean)
        // Signed out, getUserInfo must return the JSON text null.
        assertEquals("null", UnityBridgeAuthCore.getUserInfo())
        UnityBridgeAuthCore.disconnect()
        // A second disconnect with nobody signed in must fail, with data "failed".
        assertEquals("failed", received(DISCONNECT, FAILED).asString)
    }

    @Test
    fun `switchChain reads only chainId`() {
        // Only the id decides: 137 named unknown succeeds, while 424242 named Ethereum fails.
        UnityBridgeAuthCore.switchChain("""{"chainId":137,"chainName":"unknown"}""")
        assertTrue(received(SWITCH_CHAIN, SUCCESS).asBoolean)
        UnityBridgeAuthCore.switchChain("""{"chainId":424242,"chainName":"Ethereum"}""")
        assertFalse(received(SWITCH_CHAIN, FAILED).asBoolean)
    }

    @Test
    fun `master password, payment password and the account screens`() {
        UnityBridgeAuthCore.changeMasterPassword()
        // Signed out, AuthCore fails this with its not-connected error.
        received(CHANGE_MASTER_PASSWORD, FAILED)
        signIn()
        // A fresh sign-in has a new SecurityAccount, so no password is set until
        // changeMasterPassword marks it.
        assertFalse(UnityBridgeAuthCore.hasMasterPassword())
        UnityBridgeAuthCore.changeMasterPassword()
        assertEquals("success", received(CHANGE_MASTER_PASSWORD, SUCCESS).asString)
        assertTrue(UnityBridgeAuthCore.hasMasterPassword())
        assertFalse(UnityBridgeAuthCore.hasPaymentPassword())

        UnityBridgeAuthCore.openAccountAndSecurity()
        // received cleared every tag, so the account screen line must be the only AuthCore log
        // line.
        assertTrue(logs(AuthCore.TAG).single().startsWith("screen: account and security"))
        assertEquals("success", received(OPEN_ACCOUNT_AND_SECURITY, SUCCESS).asString)
        UnityBridgeAuthCore.openWebWallet("""{"theme":"dark"}""")
        // The custom JSON must reach the SDK unchanged, together with the current activity.
        assertTrue(logs(AuthCore.TAG).single().matches(Regex("screen: web wallet on .*Activity.* with \\{\"theme\":\"dark\"}")))
    }

    @Test
    fun `evm address and the four sign calls answer on their own callbacks, and fail signed out`() {
        // Signed out, the address must be an empty string, not null.
        assertEquals("", UnityBridgeAuthCore.evmGetAddress())
        UnityBridgeAuthCore.evmPersonalSign("hello")
        received(EVM_PERSONAL_SIGN, FAILED)

        signIn()
        assertTrue(UnityBridgeAuthCore.evmGetAddress().matches(Regex("0x[0-9a-f]{40}")))
        val signatures = listOf(
            UnityBridgeAuthCore::evmPersonalSign to EVM_PERSONAL_SIGN,
            UnityBridgeAuthCore::evmPersonalSignUnique to EVM_PERSONAL_SIGN_UNIQUE,
            UnityBridgeAuthCore::evmSignTypedData to EVM_SIGN_TYPED_DATA,
            UnityBridgeAuthCore::evmSignTypedDataUnique to EVM_SIGN_TYPED_DATA_UNIQUE,
        ).flatMap { (call, method) ->
            listOf("hello", "bye").map { call(it); received(method, SUCCESS).asJsonObject["signature"].asString }
        }
        // Four calls times two messages give eight signatures. AuthCore hashes a tag for each
        // method into the signature, so all eight differ only if each bridge call reaches its own
        // SDK method; two calls reaching the same method would give equal pairs.
        assertEquals(8, signatures.toSet().size)
    }

    /**
     * feeMode is raw JSON text, so null here sends the JSON literal null.
     */
    private fun sendTransaction(feeMode: String?): String {
        UnityBridgeAuthCore.evmSendTransaction("""{"transaction":"0xf86c","feeMode":$feeMode}""")
        return received(EVM_SEND_TRANSACTION, SUCCESS).asJsonObject["signature"].asString
    }

    /**
     * FeeModeData declares wholeFeeQuote non-null, so every fee mode in these tests carries it.
     */
    private val quotes = """"wholeFeeQuote":{"verifyingPaymasterNative":{"fee":"1"},"verifyingPaymasterGasless":{"fee":"0"}}"""

    @Test
    fun `evmSendTransaction uses the fee mode only in AA mode`() {
        signIn()
        val plain = sendTransaction(null)
        // With AA mode off, a gasless fee mode must sign exactly like no fee mode, so the fee mode
        // has to be left out.
        assertEquals(plain, sendTransaction("""{"option":"gasless",$quotes}"""))

        ParticleNetwork.aaModeEnabled = true
        val aa = listOf("native", "gasless", "token", "other").map {
            sendTransaction("""{"option":"$it","feeQuote":{"token":"usdc"},"tokenPaymasterAddress":"0xpay",$quotes}""")
        }
        // With AA mode on, the four options, the unknown "other" among them, must give four
        // signatures that differ from each other and from the plain one: five in all.
        assertEquals(5, (aa + plain).toSet().size)
        // A token option without feeQuote, or without tokenPaymasterAddress, must throw
        // NullPointerException out of the call, and nothing may be sent.
        assertThrows(NullPointerException::class.java) {
            UnityBridgeAuthCore.evmSendTransaction("""{"transaction":"0xf86c","feeMode":{"option":"token","tokenPaymasterAddress":"0xpay",$quotes}}""")
        }
        assertThrows(NullPointerException::class.java) {
            UnityBridgeAuthCore.evmSendTransaction("""{"transaction":"0xf86c","feeMode":{"option":"token","feeQuote":{},$quotes}}""")
        }
        assertTrue(sent(EVM_SEND_TRANSACTION).isEmpty())
    }

    private fun batch(feeMode: String, status: Int = SUCCESS): String {
        UnityBridgeAuthCore.batchSendTransactions("""{"transactions":["0x01","0x02"],"feeMode":$feeMode}""")
        // Batch results arrive on the EVM_SEND_TRANSACTION callback; the data is returned as JSON
        // text, so a string keeps its quotes.
        return received(EVM_SEND_TRANSACTION, status).toString()
    }

    @Test
    fun `batchSendTransactions signs through the signed-in account, with the fee mode and no AA check`() {
        // Signed out, the data must be the JSON string "failed".
        assertEquals("\"failed\"", batch("null", FAILED))
        signIn()
        // AA mode is still off from setUp, yet the three fee modes must give three different
        // signatures, so batching passes the fee mode on without checking AA mode.
        val signatures = listOf("null", """{"option":"native",$quotes}""", """{"option":"gasless",$quotes}""").map { batch(it) }
        assertEquals(3, signatures.toSet().size)
        // The data is an object whose signature is 0x and 64 hex digits, the length of one SHA-256
        // hash.
        assertTrue(signatures.all { it.matches(Regex("\\{\"signature\":\"0x[0-9a-f]{64}\"}")) })
        // Even with AA mode off, a token option lacking feeQuote and paymaster address must throw.
        assertThrows(NullPointerException::class.java) {
            UnityBridgeAuthCore.batchSendTransactions("""{"transactions":["0x01"],"feeMode":{"option":"token",$quotes}}""")
        }
    }

    @Test
    fun `solana address and sign calls, with the message processed first`() {
        UnityBridgeAuthCore.solanaSignTransaction("tx")
        received(SOLANA_SIGN_TRANSACTION, FAILED)
        signIn()
        assertTrue(UnityBridgeAuthCore.solanaGetAddress().isNotEmpty())

        UnityBridgeAuthCore.solanaSignMessage("hi")
        val text = received(SOLANA_SIGN_MESSAGE, SUCCESS)
        UnityBridgeAuthCore.solanaSignMessage("0x6869")
        // A 0x-prefixed hex message and its plain text must sign the same, so both have to be
        // turned into one form before they reach the SDK.
        assertEquals(text, received(SOLANA_SIGN_MESSAGE, SUCCESS))

        UnityBridgeAuthCore.solanaSignTransaction("tx1")
        val one = received(SOLANA_SIGN_TRANSACTION, SUCCESS).asJsonObject["signature"]
        UnityBridgeAuthCore.solanaSignAllTransactions("""["tx1","tx2"]""")
        val all = received(SOLANA_SIGN_ALL_TRANSACTIONS, SUCCESS).asJsonObject["signatures"].asJsonArray
        // Signing both transactions must give the same signature for tx1 as signing it alone, and
        // different ones for different transactions.
        assertEquals(one, all[0])
        assertNotEquals(all[0], all[1])
        UnityBridgeAuthCore.solanaSignAndSendTransaction("tx1")
        // Sign-and-send must sign differently from sign alone for the same transaction.
        assertNotEquals(one, received(SOLANA_SIGN_AND_SEND_TRANSACTION, SUCCESS).asJsonObject["signature"])
    }

    @Test
    fun `blind signing flag`() {
        UnityBridgeAuthCore.setBlindEnable(true)
        assertTrue(UnityBridgeAuthCore.getBlindEnable())
        UnityBridgeAuthCore.setBlindEnable(false)
        assertFalse(UnityBridgeAuthCore.getBlindEnable())
    }

    @Test
    fun `getSecurityAccount answers the signed-in account once, or failed`() {
        AuthLogic.getSecurityAccount()
        // This result arrives on JavaCallUnityChannel's callback; signed out, the data must be
        // "failed".
        assertEquals("failed", received(GET_SECURITY_ACCOUNT, FAILED).asString)
        signIn()
        UnityBridgeAuthCore.changeMasterPassword()
        // The CHANGE_MASTER_PASSWORD message is cleared unread; only the account result matters
        // here.
        ShadowLog.clear()
        AuthLogic.getSecurityAccount()
        // The account sent must show the master password that was set just before.
        assertTrue(received(GET_SECURITY_ACCOUNT, SUCCESS).asJsonObject["hasSetMasterPassword"].asBoolean)
        // The pause gives a second, late message time to arrive, so the final check proves the
        // account is sent only once.
        Thread.sleep(200)
        assertTrue(sent(GET_SECURITY_ACCOUNT).isEmpty())
    }
}
