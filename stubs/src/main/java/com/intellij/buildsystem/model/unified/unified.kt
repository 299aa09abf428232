// Stand-in for the host's build-system-neutral model of libraries, dependencies and repositories.
package com.intellij.buildsystem.model.unified

data class UnifiedCoordinates(val groupId: String?, val artifactId: String?, val version: String?)

data class UnifiedDependency(val coordinates: UnifiedCoordinates, val scope: String?)

data class UnifiedDependencyRepository(val id: String?, val name: String?, val url: String)
