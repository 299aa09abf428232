// Stand-in for the maker's protocol id of a project: its name and folder.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId

val Project.rdProjectId: RdProjectId
  get() = RdProjectId("$name:${basePath ?: ""}")

fun Project.getOrCreateRdProjectId(): RdProjectId = rdProjectId
