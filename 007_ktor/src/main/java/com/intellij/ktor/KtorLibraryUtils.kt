package com.intellij.ktor

import com.intellij.ktor.utils.KtorVersionModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

/** The functions of Ktor's routing DSL: calls of these build routes rather than being route extensions. */
val ALL_ROUTING_METHODS: Collection<String> = setOf(
  "routing", "route", "get", "post", "put", "patch", "delete", "head", "options", "method", "param", "optionalParam", "header",
  "accept", "contentType", "host", "port", "authenticate", "webSocket", "sse", "staticFiles", "staticResources",
)

/**
 * Both package layouts, io.ktor.server.routing and io.ktor.routing, are listed.
 */
private val ROUTE_CLASSES = setOf("io.ktor.server.routing.Route", "io.ktor.server.routing.RoutingNode", "io.ktor.server.routing.Routing",
                                  "io.ktor.routing.Route", "io.ktor.routing.Routing")

/**
 * Libraries are Maven coordinates, so this keeps group io.ktor with artifacts starting "ktor-".
 */
private val Module.ktorLibraries: List<String>
  get() = ModuleRootManager.getInstance(this).libraries.filter { it.startsWith("io.ktor:ktor-") }

/**
 * True when any module of the project has a ktor-server artifact.
 */
fun hasKtorServerLibrary(project: Project): Boolean =
  ModuleManager.getInstance(project).modules.any { module -> module.ktorLibraries.any { it.startsWith("io.ktor:ktor-server") } }

/** Whether this is Ktor's route type or one of its subtypes. */
fun PsiType?.inheritsRoute(): Boolean = this is PsiClassType && qualifiedName in ROUTE_CLASSES

/** The Ktor version of the module's server or client library ("io.ktor:ktor-server-core:3.1.2"), or null when it has none. */
fun getKtorServerOrClientVersion(module: Module): KtorVersionModel? =
  module.ktorLibraries.filter { it.startsWith("io.ktor:ktor-server-core") || it.startsWith("io.ktor:ktor-client-core") }
    .firstNotNullOfOrNull { coordinates -> coordinates.split(':').getOrNull(2)?.let { KtorVersionModel.parseVersion(it) } }
