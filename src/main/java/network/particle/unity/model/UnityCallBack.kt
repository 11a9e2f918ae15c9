package network.particle.unity.model

import androidx.annotation.Keep
import com.blankj.utilcode.util.GsonUtils

/**
 * What Unity reads from every callback: a status (1 success, 0 failed) and the data.
 */
@Keep
data class UnityCallBack(val status: Int, val data: Any?) {
    fun toGson(): String = GsonUtils.toJson(this)

    companion object {
        const val SUCCESS = 1
        const val FAILED = 0

        fun success(data: Any?) = UnityCallBack(SUCCESS, data)

        fun failed(data: Any?) = UnityCallBack(FAILED, data)
    }
}
