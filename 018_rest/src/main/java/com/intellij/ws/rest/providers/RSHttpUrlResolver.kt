package com.intellij.ws.rest.providers

import com.intellij.microservices.jvm.url.AnnotationQueryParameterSupport
import com.intellij.ws.rest.constants.RSAnnotations
import com.intellij.ws.rest.model.jam.RsUrlPathSpecification

/**
 * One query-parameter support per query-parameter annotation name from RSAnnotations, each bound
 * to the same path specification.
 */
val annotationQueryParameterSupports: List<AnnotationQueryParameterSupport> =
  RSAnnotations.QUERY_PARAM.all().map { AnnotationQueryParameterSupport(RsUrlPathSpecification, it) }
