// Stand-in for the host's key that groups the URL inlay hints of one framework.
package com.intellij.microservices.url.inlay

data class ProviderGroupKey(val id: String)
