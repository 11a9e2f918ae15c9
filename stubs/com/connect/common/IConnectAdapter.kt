// Stand-in for the wallet SDK's connect adapter type (the maker's SDK isn't to be had): a library
// caller hands one in.
package com.connect.common

interface IConnectAdapter {
    val name: String
}
