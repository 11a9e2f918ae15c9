// Stand-in for the wallet SDK's result types (the maker's SDK isn't to be had).
package com.particle.base.data

data class ErrorInfo(val message: String, val code: Int)

data class SignOutput(val signature: String)

data class SignAllOutput(val signatures: List<String>)

interface WebServiceCallback<T> {
    fun success(output: T)
    fun failure(errMsg: ErrorInfo)
}
