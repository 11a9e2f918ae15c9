/*
 * Looks up the logged-in user on an IO coroutine and sends their security account to Unity as a
 * JSON UnityCallBack, or a failure payload when no user is logged in.
 */
package network.particle.unity.module

import com.blankj.utilcode.util.GsonUtils
import com.particle.base.ParticleNetwork
import com.particle.network.isLoginAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.particle.unity.callunity.JavaCallUnityChannel
import network.particle.unity.model.UnityCallBack

object AuthLogic {
    fun getSecurityAccount() {
        CoroutineScope(Dispatchers.IO).launch {
            val userInfo = ParticleNetwork.isLoginAsync()
            if (userInfo != null) {
                val gson = GsonUtils.toJson(UnityCallBack.success(userInfo.securityAccount))
                JavaCallUnityChannel.getInstance().getSecurityAccountCallBack(gson)
                // Returning here stops the failure callback below from also firing, so each call
                // produces exactly one callback.
                return@launch
            }
            val gson = GsonUtils.toJson(UnityCallBack.failed("failed"))
            JavaCallUnityChannel.getInstance().getSecurityAccountCallBack(gson)
        }
    }
}
