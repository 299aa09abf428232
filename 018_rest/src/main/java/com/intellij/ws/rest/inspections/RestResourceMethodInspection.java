/*
 * Checks JAX-RS resource classes and their methods for public visibility. At class level, a
 * resource class is reported when neither its HTTP-method-annotated members nor its path-annotated
 * methods include a public one; the base class check then runs either way. At method level, a
 * non-public method is reported when it carries, directly or through meta-annotations, an HTTP
 * method annotation, a path annotation in javax or jakarta form, or a custom designator found in
 * the module. The message names the first matching annotation.
 */
package com.intellij.ws.rest.inspections;

import com.intellij.codeInsight.MetaAnnotationUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.jam.JamService;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.ws.rest.RSBundle;
import com.intellij.ws.rest.constants.RSAnnotations;
import com.intellij.ws.rest.model.jam.RSHttpMethod;
import com.intellij.ws.rest.model.jam.RSJamPsiMethodPath;
import com.intellij.ws.rest.model.jam.httpMethods.RSCustomHttpMethod;
import com.intellij.ws.rest.utils.RSUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Inspection that:
 * <ul>
 * <li>Reports resource classes without any public resource methods.</li>
 * <li>Reports resource methods not declared public.</li>
 * </ul>
 */
public final class RestResourceMethodInspection extends AbstractRestJavaInspection {

  @Override
  protected void checkClass(final PsiClass psiClass, final ProblemsHolder holder, final @NotNull Module module) {
    if (RSUtils.isResourceClass(psiClass) && !hasPublicResourceMethods(psiClass, module)) {
      final PsiIdentifier identifier = psiClass.getNameIdentifier();
      // Falls back to the whole class when there is no name identifier, as with an anonymous
      // class.
      holder.registerProblem(identifier != null ? identifier : psiClass,
                             RSBundle.message("resource.methods.inspection.class.has.no.public.methods"),
                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }
    // Runs whether or not a problem was reported, so the base check happens for every class.
    super.checkClass(psiClass, holder, module);
  }

  private static boolean hasPublicResourceMethods(final PsiClass element, final @NotNull Module module) {
    final JamService jamService = JamService.getJamService(module.getProject());
    // Designator-annotated members are scanned first, and the first public one ends the search
    // with true.
    List<RSHttpMethod> methods = jamService.getAnnotatedMembersList(element, RSHttpMethod.RS_HTTP_METHOD_JAM_KEY, 10);
    for (RSHttpMethod method: methods) {
      if (((PsiMethod)method.getPsiElement()).getModifierList().hasModifierProperty(PsiModifier.PUBLIC)) {
        return true;
      }
    }
    // Path-annotated methods are checked only when no designator member is public. A class with
    // neither kind of public member yields false.
    List<RSJamPsiMethodPath> paths = jamService.getAnnotatedMembersList(element, RSJamPsiMethodPath.METHOD_JAM_KEY, 10);
    for (RSJamPsiMethodPath path: paths) {
      if (path.getPsiElement().getModifierList().hasModifierProperty(PsiModifier.PUBLIC)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void checkMethod(final @NotNull PsiMethod method, final @NotNull ProblemsHolder holder, final @NotNull Module module) {
    final PsiClass containingClass = method.getContainingClass();
    if (containingClass == null) return;

    PsiIdentifier methodNameIdentifier = method.getNameIdentifier();
    // Public methods are not reported, and neither are methods without a name identifier to attach
    // the problem to.
    if (!method.getModifierList().hasModifierProperty(PsiModifier.PUBLIC) && methodNameIdentifier != null) {
      List<String> annotations = new ArrayList<>(RSAnnotations.HTTP_ANNOTATIONS);
      annotations.add(RSAnnotations.PATH.javax());
      annotations.add(RSAnnotations.PATH.jakarta());
      // Custom designators depend on the module, so the list is rebuilt for each checked method.
      annotations.addAll(RSCustomHttpMethod.getMetaAnnotations(module));

      // Only the first match is used, so a method with several such annotations gets one problem.
      PsiClass annotationClass = MetaAnnotationUtil.findAnnotationsByMeta(method, annotations).findFirst().orElse(null);
      if (annotationClass != null) {
        String name = annotationClass.getQualifiedName();
        if (name != null) {
          // The message shows the short name; for example, a qualified name pkg.Foo becomes @Foo.
          // An annotation class without a qualified name produces no problem.
          name = "@" + StringUtil.getShortName(name);
          holder.registerProblem(methodNameIdentifier,
                                 RSBundle.message("resource.methods.inspection.method.must.be.public", name),
                                 ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }
    }
  }
}
