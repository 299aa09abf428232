// Stand-in for the Kotlin analysis API's permission to analyze on the EDT: analysis is allowed on any thread here.
package org.jetbrains.kotlin.analysis.api.permissions

inline fun <T> allowAnalysisOnEdt(action: () -> T): T = action()
