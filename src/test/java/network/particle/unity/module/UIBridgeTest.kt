/*
 * Robolectric tests for UIBridge's screen navigation and its wallet store. Each navigator call is
 * checked by the lines logged under PNRouter.TAG, and each wallet change through DBService's
 * walletInfoDao. setUp sets an activity and resets both init flags, because UIBridge and
 * ConnectBridge are objects whose flags outlast a test. opened reads and then clears that log, so
 * each assertion sees only the screens opened since the one before.
 */
package network.particle.unity.module

import android.app.Activity
import com.connect.common.IConnectAdapter
import com.particle.api.service.DBService
import com.particle.gui.router.PNRouter
import com.unity3d.player.UnityPlayer
import network.particle.unity.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UIBridgeTest {
    /**
     * Only name matters; it is matched against a stored wallet's walletName.
     */
    private class Adapter(override val name: String) : IConnectAdapter

    @Before
    fun setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UIBridge.isUIInit = false
        ConnectBridge.isConnectInit = false
    }

    private fun initBoth() {
        ConnectBridge.init()
        UIBridge.init()
    }

    /** The screens opened since the last call. */
    private fun opened(): List<String> = ShadowLog.getLogsForTag(PNRouter.TAG).map { it.msg }.also { ShadowLog.clear() }

    /**
     * Wallet writes may finish on another thread, so this polls for up to 5 s. await returns
     * quietly when time runs out, which is why the assert follows.
     */
    private fun awaitWallet(address: String, walletName: String, present: Boolean) {
        await { (DBService.walletInfoDao.getWallet(address, walletName) != null) == present }
        assertEquals(present, DBService.walletInfoDao.getWallet(address, walletName) != null)
    }

    @Test
    fun `nothing opens until both ConnectBridge and UIBridge are initialised`() {
        UnityPlayer.currentActivity = null
        UIBridge.init()
        // Without a current activity, init must leave isUIInit false.
        assertFalse(UIBridge.isUIInit)
        ConnectBridge.init()
        // ConnectBridge is ready but UIBridge is not, so nothing may open.
        UIBridge.navigatorWallet(1)
        assertEquals(listOf<String>(), opened())

        ConnectBridge.isConnectInit = false
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UIBridge.init()
        UIBridge.navigatorWallet(1)
        // Now the reverse: UIBridge is ready but ConnectBridge is not, so still nothing opens.
        assertEquals(listOf<String>(), opened())

        ConnectBridge.init()
        UIBridge.navigatorWallet(1)
        // The int is passed under the key Wallet, with no parameter object.
        assertEquals(listOf("open Wallet null {Wallet=1}"), opened())
    }

    @Test
    fun `each screen opens with the parameters read from its input`() {
        initBoth()
        // A null token address still opens the receive screen, with tokenAddress null.
        UIBridge.navigatorTokenReceive(null)
        UIBridge.navigatorTokenReceive("0xtoken")
        UIBridge.navigatorTokenSend("""{"token_address":"native","to_address":"0xbob","amount":300000000}""")
        // This amount is larger than Long's maximum of 9223372036854775807, yet every digit must
        // come through unchanged.
        UIBridge.navigatorTokenSend("""{"token_address":"native","to_address":"0xbob","amount":12345678901234567890}""")
        UIBridge.navigatorTokenTransactionRecords("0xtoken")
        // NFT send and NFT details both open NftDetails with tokenId empty; only send carries a
        // receiver address.
        UIBridge.navigatorNFTSend("""{"mint":"mint1","receiver_address":"0xbob"}""")
        UIBridge.navigatorNFTDetails("mint1")
        assertEquals(
            listOf(
                "open TokenReceive null {TokenReceive=ReceiveData(tokenAddress=null)}",
                "open TokenReceive null {TokenReceive=ReceiveData(tokenAddress=0xtoken)}",
                "open TokenSend WalletSendParams(tokenAddress=native, toAddress=0xbob, amount=300000000) {}",
                "open TokenSend WalletSendParams(tokenAddress=native, toAddress=0xbob, amount=12345678901234567890) {}",
                "open TokenTransactionRecords TokenTransactionRecordsParams(tokenAddress=0xtoken) {}",
                "open NftDetails NftDetailParams(mint=mint1, tokenId=, receiverAddress=0xbob) {}",
                "open NftDetails NftDetailParams(mint=mint1, tokenId=, receiverAddress=null) {}",
            ), opened()
        )
    }

    @Test
    fun `bad input opens nothing`() {
        initBoth()
        // A missing to_address, text that is not JSON, and null must each open nothing, without
        // throwing out of the call.
        UIBridge.navigatorTokenSend("""{"token_address":"native","amount":1}""")
        UIBridge.navigatorTokenSend("not json")
        UIBridge.navigatorTokenSend(null)
        UIBridge.navigatorNFTSend("""{"mint":"mint1"}""")
        UIBridge.navigatorNFTSend("{")
        // Unlike navigatorTokenReceive, these open nothing for null.
        UIBridge.navigatorTokenTransactionRecords(null)
        UIBridge.navigatorNFTDetails(null)
        assertEquals(listOf<String>(), opened())
    }

    @Test
    fun `wallets are stored, and logoutWallet removes only the one matching address and adapter`() {
        initBoth()
        UIBridge.setPNWallet("0xpn")
        // The Particle wallet is stored under walletName Particle.
        awaitWallet("0xpn", "Particle", true)
        UIBridge.createSelectedWallet("0xa", Adapter("MetaMask"))
        UIBridge.createSelectedWallet("0xb", Adapter("MetaMask"))
        UIBridge.createSelectedWallet("0xa", Adapter("Phantom"))
        awaitWallet("0xa", "MetaMask", true)
        awaitWallet("0xb", "MetaMask", true)
        awaitWallet("0xa", "Phantom", true)

        // Both the address and the adapter name must match, so 0xb under MetaMask and 0xa under
        // Phantom stay.
        UIBridge.logoutWallet(Adapter("MetaMask"), "0xa")
        awaitWallet("0xa", "MetaMask", false)
        UIBridge.logoutWallet(Adapter("Rainbow"), "0xb")
        // No wallet matches, so the pause gives a background delete time to run before the check
        // that nothing went.
        Thread.sleep(200)
        assertNotNull(DBService.walletInfoDao.getWallet("0xb", "MetaMask"))
        assertNotNull(DBService.walletInfoDao.getWallet("0xa", "Phantom"))
    }
}
