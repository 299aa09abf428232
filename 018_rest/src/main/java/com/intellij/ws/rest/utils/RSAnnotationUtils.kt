/*
 * Finds a parameter's path, query, cookie, header or form annotation. Each kind accepts the JAX-RS
 * name for the given Java EE flavour, plus a classic and a reactive RESTEasy name. Each lookup
 * returns the first match in the parameter's annotation list, or null when none match, so callers
 * must handle a missing annotation.
 */
package com.intellij.ws.rest.utils

import com.intellij.javaee.utils.JavaeeType
import com.intellij.ws.rest.constants.RSAnnotations
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UParameter

/**
 * Only the flavour picked by jeeType is checked, so the other flavour's Path parameter name is not
 * accepted here. The two RESTEasy names are accepted whatever the flavour.
 */
fun getPathParamAnno(uParam: UParameter, jeeType: JavaeeType): UAnnotation? {
  val pathParamFqn: String = RSAnnotations.PATH_PARAM.fqn(jeeType)
  return uParam.uAnnotations.firstOrNull { uAnno ->
    uAnno.qualifiedName == pathParamFqn
    || uAnno.qualifiedName == PATH_PARAM_ANNO_FQN
    || uAnno.qualifiedName == REST_PATH_ANNO_FQN
  }
}

/**
 * Same scheme as the path lookup. When a parameter carries several matching annotations, only the
 * first is returned.
 */
fun getQueryParamAnno(uParam: UParameter, jeeType: JavaeeType): UAnnotation? {
  val queryParamFqn: String = RSAnnotations.QUERY_PARAM.fqn(jeeType)
  return uParam.uAnnotations.firstOrNull { uAnno ->
    uAnno.qualifiedName == queryParamFqn
    || uAnno.qualifiedName == QUERY_PARAM_ANNO_FQN
    || uAnno.qualifiedName == REST_QUERY_ANNO_FQN
  }
}

fun getCookieParamAnno(uParam: UParameter, jeeType: JavaeeType): UAnnotation? {
  val cookieParamFqn: String = RSAnnotations.COOKIE_PARAM.fqn(jeeType)
  return uParam.uAnnotations.firstOrNull { uAnno ->
    uAnno.qualifiedName == cookieParamFqn
    || uAnno.qualifiedName == COOKIE_PARAM_ANNO_FQN
    || uAnno.qualifiedName == REST_COOKIE_ANNO_FQN
  }
}

fun getHeaderParamAnno(uParam: UParameter, jeeType: JavaeeType): UAnnotation? {
  val headerParamFqn: String = RSAnnotations.HEADER_PARAM.fqn(jeeType)
  return uParam.uAnnotations.firstOrNull { uAnno ->
    uAnno.qualifiedName == headerParamFqn
    || uAnno.qualifiedName == HEADER_PARAM_ANNO_FQN
    || uAnno.qualifiedName == REST_HEADER_ANNO_FQN
  }
}

/**
 * Matching is by qualified name only, so an annotation whose name does not resolve, giving null,
 * never matches.
 */
fun getFormParamAnno(uParam: UParameter, jeeType: JavaeeType): UAnnotation? {
  val formParamFqn: String = RSAnnotations.FORM_PARAM.fqn(jeeType)
  return uParam.uAnnotations.firstOrNull { uAnno ->
    uAnno.qualifiedName == formParamFqn
    || uAnno.qualifiedName == FORM_PARAM_ANNO_FQN
    || uAnno.qualifiedName == REST_FORM_ANNO_FQN
  }
}

/**
 * Fallback names used by the lookups above, two per kind: the classic RESTEasy annotation and its
 * reactive form.
 */
private const val PATH_PARAM_ANNO_FQN: String = "org.jboss.resteasy.annotations.jaxrs.PathParam"
private const val REST_PATH_ANNO_FQN: String = "org.jboss.resteasy.reactive.RestPath"

private const val QUERY_PARAM_ANNO_FQN: String = "org.jboss.resteasy.annotations.jaxrs.QueryParam"
private const val REST_QUERY_ANNO_FQN: String = "org.jboss.resteasy.reactive.RestQuery"

private const val COOKIE_PARAM_ANNO_FQN: String = "org.jboss.resteasy.annotations.jaxrs.CookieParam"
private const val REST_COOKIE_ANNO_FQN: String = "org.jboss.resteasy.reactive.RestCookie"

private const val HEADER_PARAM_ANNO_FQN: String = "org.jboss.resteasy.annotations.jaxrs.HeaderParam"
private const val REST_HEADER_ANNO_FQN: String = "org.jboss.resteasy.reactive.RestHeader"

private const val FORM_PARAM_ANNO_FQN: String = "org.jboss.resteasy.annotations.jaxrs.FormParam"
private const val REST_FORM_ANNO_FQN: String = "org.jboss.resteasy.reactive.RestForm"
