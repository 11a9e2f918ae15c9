// Stand-in for the wallet SDK's send-screen parameters (the maker's SDK isn't to be had).
package com.particle.gui.ui.send

import java.math.BigInteger

data class WalletSendParams(val tokenAddress: String, val toAddress: String, val amount: BigInteger)
