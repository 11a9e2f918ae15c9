// Stand-in for the wallet SDK's token-records-screen parameters (the maker's SDK isn't to be had).
package com.particle.gui.ui.token_detail

data class TokenTransactionRecordsParams(val tokenAddress: String)
