package network.particle.unity

import android.app.Activity
import com.unity3d.player.UnityPlayer
import network.particle.unity.module.AuthLogic
import network.particle.unity.module.ConnectBridge
import network.particle.unity.module.UIBridge
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.reflect.Modifier

/**
 * Unity's part, for running the plug-in without Unity: reads the calls file named by -Dcalls
 * (example/calls.txt by default), one `<Class> <method> [argument]` a line, calls each entry point as
 * Unity would and prints what it returns; what Unity receives shows in the log, printed as it comes.
 */
@RunWith(RobolectricTestRunner::class)
class UnityHost {
    private val classes = listOf(UnityBridgeAuthCore::class.java, UIBridge::class.java, AuthLogic::class.java, ConnectBridge::class.java)

    @Test
    fun run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShadowLog.stream = System.out
        File(System.getProperty("calls") ?: "example/calls.txt").forEachLine { line ->
            if (line.isBlank() || line.startsWith("#")) return@forEachLine
            val words = line.trim().split(" ", limit = 3)
            val type = classes.single { it.simpleName == words[0] }
            val method = type.methods.single { it.name == words[1] }
            val argument = words.getOrNull(2)
            val arguments: Array<Any?> = when (method.parameterTypes.singleOrNull()) {
                null -> arrayOf()
                Int::class.javaPrimitiveType -> arrayOf(argument!!.toInt())
                Boolean::class.javaPrimitiveType -> arrayOf(argument!!.toBoolean())
                else -> arrayOf(argument)
            }
            println("\n> $line")
            val target = if (Modifier.isStatic(method.modifiers)) null else type.getField("INSTANCE").get(null)
            val result = method.invoke(target, *arguments)
            if (method.returnType != Void.TYPE) println("< $result")
            awaitQuiet()
        }
    }

    /** Waits until background threads have sent Unity nothing new for 300 ms. */
    private fun awaitQuiet() {
        var count = -1
        while (count != ShadowLog.getLogsForTag(UnityPlayer.TAG).size) {
            count = ShadowLog.getLogsForTag(UnityPlayer.TAG).size
            Thread.sleep(300)
        }
    }
}
