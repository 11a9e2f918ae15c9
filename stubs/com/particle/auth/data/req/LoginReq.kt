// Stand-in for the sign-in SDK's code login request (the maker's SDK isn't to be had).
package com.particle.auth.data.req

data class LoginReq(val email: String? = null, val phone: String? = null, val code: String? = null)
