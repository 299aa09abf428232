/*
 * Builds method names for routes by joining a case-adjusted verb with the route's letter-and-digit
 * path segments. camelCase expects a non-empty name, since it reads name[0].
 */
package com.intellij.ktor.actions

import java.util.Locale

fun camelCase(name: String, uppercase: Boolean = true): String = buildString {
    append(if (uppercase) name[0].uppercaseChar() else name[0].lowercaseChar())
    append(name.drop(1).lowercase(Locale.getDefault()))
}

fun calculateRouteMethodName(
    route: String,
    methodName: String,
    uppercase: Boolean = false,
): String {
    // Example: route "/users/{id}" with methodName "GET" keeps "users" and "id", giving "UsersId".
    // The verb becomes "get", so the result is "getUsersId". An empty route yields
    // "getEmptyRoute".
    val routeName = when {
        route == "" -> "EmptyRoute"
        else -> {
            val routeNameParts = route.split('/')
                .asSequence()
                .filter {
                    it.isNotEmpty() && it.any { c -> c.isLetterOrDigit() }
                }
                .map {
                    "${it.filter(Char::isLetterOrDigit)}"
                }
            routeNameParts.joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        }
    }
    return camelCase(methodName, uppercase) + routeName
}
