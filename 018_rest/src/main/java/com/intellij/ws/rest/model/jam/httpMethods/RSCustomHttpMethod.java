package com.intellij.ws.rest.model.jam.httpMethods;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.AnnotatedElementsSearch;
import com.intellij.ws.rest.constants.RSAnnotations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * User-defined HTTP method designators: annotation types annotated with {@code @HttpMethod}.
 */
public final class RSCustomHttpMethod {
  private RSCustomHttpMethod() {
  }

  /** The qualified names of the designators declared in the module and what it depends on. */
  public static Collection<String> getMetaAnnotations(Module module) {
    // Libraries are in scope, so designators declared in dependencies count too.
    GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
    List<String> result = new ArrayList<>();
    // Both the javax and the jakarta @HttpMethod are searched.
    for (String httpMethod : RSAnnotations.HTTP_METHOD.all()) {
      for (PsiClass annotation : AnnotatedElementsSearch.searchElements(httpMethod, scope, PsiClass.class)) {
        // A non-annotation class carrying @HttpMethod is skipped. The standard designators carry
        // @HttpMethod too, and are left out so they are not listed as custom.
        if (annotation.isAnnotationType() && !RSAnnotations.HTTP_ANNOTATIONS.contains(annotation.getQualifiedName())) {
          result.add(annotation.getQualifiedName());
        }
      }
    }
    return result;
  }
}
