// Stand-in for the wallet SDK's wallet store (the maker's SDK isn't to be had): kept in memory.
package com.particle.api.service

import java.util.concurrent.CopyOnWriteArraySet

data class WalletInfo(val address: String, val walletName: String)

object DBService {
    val walletInfoDao = WalletInfoDao()
}

class WalletInfoDao {
    private val wallets = CopyOnWriteArraySet<WalletInfo>()

    fun insert(wallet: WalletInfo) {
        wallets.add(wallet)
    }

    fun delete(wallet: WalletInfo) {
        wallets.remove(wallet)
    }

    fun getWallet(address: String, walletName: String) =
        wallets.firstOrNull { it.address == address && it.walletName == walletName }
}
