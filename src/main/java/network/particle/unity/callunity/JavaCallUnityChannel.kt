package network.particle.unity.callunity

import com.unity3d.player.UnityPlayer

/**
 * Hands AuthLogic's results to Unity, on the same game object as AuthCoreCallback.
 */
class JavaCallUnityChannel private constructor() {
    fun getSecurityAccountCallBack(json: String) =
        UnityPlayer.UnitySendMessage(AuthCoreCallback.UNITY_GAME_OBJECT, GET_SECURITY_ACCOUNT, json)

    companion object {
        const val GET_SECURITY_ACCOUNT = "GetSecurityAccountCallBack"
        private val instance = JavaCallUnityChannel()

        @JvmStatic
        fun getInstance() = instance
    }
}
