// Stand-in for the wallet SDK's utilities (the maker's SDK isn't to be had): a small chain table and
// the message encoding used before signing.
package com.particle.base.utils

import com.particle.base.model.ChainInfo
import java.security.MessageDigest

object ChainUtils {
    private val chains = listOf(
        ChainInfo(1, "Ethereum"), ChainInfo(56, "BSC"), ChainInfo(137, "Polygon"),
        ChainInfo(11155111, "Sepolia"), ChainInfo(101, "Solana")
    )

    /** Null for a chain id the table doesn't hold. */
    fun getChainInfo(chainId: Long): ChainInfo? = chains.firstOrNull { it.id == chainId }
}

object MessageProcess {
    /** Hex-encodes a text message as UTF-8; a message already in 0x-hex goes on as it is. */
    fun start(message: String): String =
        if (message.matches(Regex("0x[0-9a-fA-F]*"))) message else "0x" + message.toByteArray().toHex()
}

/** SHA-256 of the parts joined with "|", as hex: how the stand-ins derive addresses and signatures. */
internal fun sha256Hex(vararg parts: Any?): String =
    MessageDigest.getInstance("SHA-256").digest(parts.joinToString("|").toByteArray()).toHex()

private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
