// Stand-in for the wallet SDK's wallet UI module (the maker's SDK isn't to be had): it needs an
// activity to start in and keeps the wallets it is given in DBService.
package com.particle.gui

import android.app.Activity
import com.connect.common.IConnectAdapter
import com.particle.api.service.DBService
import com.particle.api.service.WalletInfo

object ParticleWallet {
    fun init(activity: Activity?, config: Any?) {
        requireNotNull(activity) { "the wallet UI needs an activity" }
    }

    fun setWallet(address: String, walletName: String) = DBService.walletInfoDao.insert(WalletInfo(address, walletName))

    fun setWallet(address: String, adapter: IConnectAdapter) = setWallet(address, adapter.name)
}
