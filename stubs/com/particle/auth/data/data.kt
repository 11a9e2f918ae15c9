// Stand-in for the sign-in SDK's callbacks (the maker's SDK isn't to be had).
package com.particle.auth.data

import com.particle.base.data.ErrorInfo
import com.particle.base.data.WebServiceCallback

interface AuthCoreServiceCallback<T> : WebServiceCallback<T>

interface AuthCoreSignCallback<T> : WebServiceCallback<T>

interface MasterPwdServiceCallback {
    fun success()
    fun failure(errMsg: ErrorInfo)
}
