// Stand-in for the host's serializable id of an open project.
package com.intellij.platform.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import kotlinx.serialization.Serializable

@Serializable
data class ProjectId(val value: String)

fun Project.projectId(): ProjectId = ProjectId(name + ":" + basePath)

/** The open project of this id. */
fun ProjectId.findProject(): Project = ProjectManager.getInstance().openProjects.first { it.projectId() == this }
