// Stand-in for the wallet SDK's wallet utilities (the maker's SDK isn't to be had).
package com.particle.gui.utils

import com.particle.api.service.DBService
import com.particle.api.service.WalletInfo

object WalletUtils {
    /** Removes the stored wallet; the stand-in has no listeners, so [notify] changes nothing. */
    fun logout(wallet: WalletInfo, notify: Boolean) = DBService.walletInfoDao.delete(wallet)
}
