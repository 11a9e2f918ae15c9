/*
 * Forwards calls from a Unity host to the wallet GUI. init starts the wallet with the current
 * Unity activity and records whether that worked. Every other public method first checks that flag
 * together with ConnectBridge.isConnectInit, and otherwise logs an error and returns. The
 * navigator methods build router requests from plain strings or JSON and print any exception
 * rather than throwing it back to the caller. The wallet-state methods launch IO coroutines and
 * return before that work finishes.
 */
package network.particle.unity.module

import android.util.Log
import androidx.annotation.Keep
import com.blankj.utilcode.util.LogUtils
import com.connect.common.IConnectAdapter
import com.google.gson.JsonParser
import com.particle.api.service.DBService
import com.particle.base.model.MobileWCWalletName
import com.particle.gui.ParticleWallet
import com.particle.gui.router.PNRouter
import com.particle.gui.router.RouterPath
import com.particle.gui.ui.nft_detail.NftDetailParams
import com.particle.gui.ui.receive.ReceiveData
import com.particle.gui.ui.send.WalletSendParams
import com.particle.gui.ui.token_detail.TokenTransactionRecordsParams
import com.particle.gui.utils.WalletUtils
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@Keep
object UIBridge {
    /**
     * Stays false when ParticleWallet.init throws, which blocks every guarded method until init
     * succeeds.
     */
    var isUIInit = false
    fun init() {
        val activity = UnityPlayer.currentActivity
        isUIInit = try {
            ParticleWallet.init(activity, null)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The display value travels as an int extra keyed by the route's own string form.
     */
    fun navigatorWallet(display: Int) {
        if (!isUIModuleInit()) return
        PNRouter.build(RouterPath.Wallet).withInt(RouterPath.Wallet.toString(), display).navigation()
    }

    /**
     * @param tokenAddress can be null
     */
    fun navigatorTokenReceive(tokenAddress: String?) {
        // A null tokenAddress is passed through to ReceiveData unchanged.
        if (!isUIModuleInit()) return
        try {
            val data = ReceiveData(tokenAddress)
            PNRouter.build(RouterPath.TokenReceive).withParcelable(RouterPath.TokenReceive.toString(), data)
                .navigation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @param json example:
     * {
     *   "token_address": "native",
     *   "to_address": "<address>",
     *   "amount": 300000000,
     *}
     */
    fun navigatorTokenSend(json: String?) {
        if (!isUIModuleInit()) return
        LogUtils.d("navigatorTokenSend", json)
        try {
            // A null or malformed json, or a missing key, throws here and is caught below, so no
            // screen opens.
            val obj = JSONObject(json)
            val tokenAddress = obj.getString("token_address")
            val toAddress = obj.getString("to_address")
            // The amount is read from its literal digits, so it may exceed 64 bits.
            val amount = JsonParser.parseString(json).asJsonObject["amount"].asBigDecimal.toBigInteger()
            val params = WalletSendParams(tokenAddress, toAddress, amount)
            PNRouter.build(RouterPath.TokenSend, params).navigation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun navigatorTokenTransactionRecords(tokenAddress: String?) {
        if (!isUIModuleInit()) return
        try {
            // A null tokenAddress fails at the non-null assertion and is caught, so nothing opens.
            val params = TokenTransactionRecordsParams(tokenAddress!!)
            PNRouter.build(RouterPath.TokenTransactionRecords, params).navigation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @param json example:
     * {
     *   "mint": "<mint address>",
     *   "receiver_address": "<address>",
     *}
     */
    fun navigatorNFTSend(json: String?) {
        if (!isUIModuleInit()) return
        try {
            val obj = JSONObject(json)
            val mint = obj.getString("mint")
            val receiverAddress = obj.getString("receiver_address")
            // Uses the same route as navigatorNFTDetails, but passes the receiver address as the
            // third argument instead of null.
            val params = NftDetailParams(mint, "", receiverAddress)
            PNRouter.build(RouterPath.NftDetails, params).navigation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun navigatorNFTDetails(mint: String?) {
        if (!isUIModuleInit()) return
        try {
            val params = NftDetailParams(mint!!, "", null)
            PNRouter.build(RouterPath.NftDetails, params).navigation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setPNWallet(address: String) {
        if (!isUIModuleInit()) return
        // Runs in a new scope that nothing cancels, and failures are only printed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                ParticleWallet.setWallet(address, MobileWCWalletName.Particle.name)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun createSelectedWallet(publicAddress: String, adapter: IConnectAdapter) {
        if (!isUIModuleInit()) return
        // Unlike setPNWallet, an exception thrown by setWallet here is not caught.
        CoroutineScope(Dispatchers.IO).launch { ParticleWallet.setWallet(publicAddress, adapter) }
    }

    fun logoutWallet(adapter: IConnectAdapter, publicAddress: String) {
        if (!isUIModuleInit()) return
        CoroutineScope(Dispatchers.IO).launch {
            // The stored wallet is matched by address and adapter name, and when none matches
            // nothing is logged out.
            DBService.walletInfoDao.getWallet(publicAddress, adapter.name)?.let {
                WalletUtils.logout(it, false)
            }
        }
    }

    private fun isUIModuleInit(): Boolean {
        // Both this module and the connect module must be initialized, so init order alone is not
        // enough.
        if (isUIInit && ConnectBridge.isConnectInit) {
            return true
        }
        Log.e("UIBridge", "UI module is not init!!!")
        return false
    }
}
