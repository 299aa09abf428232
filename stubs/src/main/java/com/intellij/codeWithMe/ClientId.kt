// Stand-in for the host's id of the client on whose behalf code runs.
package com.intellij.codeWithMe

data class ClientId(val value: String)
