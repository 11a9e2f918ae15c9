package network.particle.unity

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowLog

/** The messages Unity received on [method], oldest first, read from the UnityPlayer stand-in's log. */
fun sent(method: String): List<JsonObject> = ShadowLog.getLogsForTag(UnityPlayer.TAG)
    .map { it.msg.split(" ", limit = 3) }
    .filter { it[1] == method }
    .map { JsonParser.parseString(it[2]).asJsonObject }

/**
 * Asserts that Unity received exactly one message on [method] since the log was last cleared, with
 * [status], waiting up to 5 s for a background thread to send it; clears the log and returns the data.
 */
fun received(method: String, status: Int): JsonElement {
    await { sent(method).isNotEmpty() }
    val message = sent(method).single()
    ShadowLog.clear()
    assertEquals(message.toString(), status, message["status"].asInt)
    return message["data"]
}

/** Waits up to 5 s for [done], which background threads bring about. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
}
