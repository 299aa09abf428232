/*
 * Gives each JAX-RS annotation under both of its qualified names. Each constant holds a short
 * name: javax() and jakarta() add the package of each namespace, all() returns both names, and fqn
 * picks one from a JavaeeType, which can be discovered from a module or a PSI element.
 * HTTP_ANNOTATIONS holds the 14 names of the seven designators in pairs, javax first
 * (javax.ws.rs.GET, jakarta.ws.rs.GET, ...). It is an unmodifiable list, because Stream.toList()
 * returns one.
 */
package com.intellij.ws.rest.constants;

import com.intellij.javaee.utils.JavaeeNames;
import com.intellij.javaee.utils.JavaeeType;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

/**
 * The JAX-RS annotations, each under its javax.ws.rs and its jakarta.ws.rs name.
 */
public enum RSAnnotations implements JavaeeNames {
  PATH("Path"),
  APPLICATION_PATH("ApplicationPath"),
  HTTP_METHOD("HttpMethod"),
  QUERY_PARAM("QueryParam"),
  PATH_PARAM("PathParam"),
  COOKIE_PARAM("CookieParam"),
  HEADER_PARAM("HeaderParam"),
  FORM_PARAM("FormParam"),
  CONSUMES("Consumes"),
  PRODUCES("Produces"),
  GET("GET"),
  POST("POST"),
  PUT("PUT"),
  DELETE("DELETE"),
  HEAD("HEAD"),
  OPTIONS("OPTIONS"),
  PATCH("PATCH");

  /** The HTTP method designators of both namespaces. */
  public static final Collection<String> HTTP_ANNOTATIONS =
    Stream.of(GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH).flatMap(anno -> Stream.of(anno.all())).toList();

  private final String shortName;

  RSAnnotations(String shortName) {
    this.shortName = shortName;
  }

  @Override
  public String javax() {
    return "javax.ws.rs." + shortName;
  }

  @Override
  public String jakarta() {
    return "jakarta.ws.rs." + shortName;
  }

  public String[] all() {
    // The javax name always comes first, for example javax.ws.rs.Path before jakarta.ws.rs.Path.
    return new String[]{javax(), jakarta()};
  }

  public String fqn(JavaeeType type) {
    // Any type other than JAKARTA, including null, gives the javax name.
    return type == JavaeeType.JAKARTA ? jakarta() : javax();
  }

  public String fqn(Module module) {
    return fqn(JavaeeType.discover(module, this));
  }

  public String fqn(PsiElement element) {
    return fqn(JavaeeType.discover(element, this));
  }
}
