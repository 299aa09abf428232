// Stand-in for the Kotlin analysis API's type: the qualified name of its class.
package org.jetbrains.kotlin.analysis.api.types

data class KaType(val classFqName: String)
