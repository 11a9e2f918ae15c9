// Stand-in for the wallet SDK's NFT-screen parameters (the maker's SDK isn't to be had).
package com.particle.gui.ui.nft_detail

data class NftDetailParams(val mint: String, val tokenId: String, val receiverAddress: String?)
