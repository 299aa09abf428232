// Stand-in for the Gradle plugin's reload of a project. Reloading is the Gradle plugin's engine, which does not run
// here: the operation never finishes.
package org.jetbrains.plugins.gradle.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.operation.core.ObservableOperationTrace
import com.intellij.openapi.project.Project

fun getGradleProjectReloadOperation(project: Project, parentDisposable: Disposable): ObservableOperationTrace = ObservableOperationTrace()
