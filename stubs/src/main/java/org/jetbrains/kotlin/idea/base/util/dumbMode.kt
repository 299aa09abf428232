// Stand-in for the Kotlin plugin's wait for the end of indexing: the stand-in never indexes, so the action runs at once.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.project.Project

fun runWhenSmart(project: Project, action: () -> Unit) = action()
