// Stand-in for the host's class type: a class name, resolved through the file it is written in, and type arguments.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Arrays;
import java.util.stream.Collectors;

public class PsiClassType extends PsiType {
  private final String name;
  private final PsiType[] parameters;
  private final PsiElement context;
  private final Project project;

  /** A type named [name] as written in [context] (qualified or not), or, with no context, by its qualified name. */
  public PsiClassType(String name, PsiType[] parameters, PsiElement context, Project project) {
    this.name = name;
    this.parameters = parameters;
    this.context = context;
    this.project = project;
  }

  public PsiType[] getParameters() {
    return parameters;
  }

  public String getClassName() {
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /** The qualified name of the class. */
  public String getQualifiedName() {
    return context != null && context.getContainingFile() instanceof PsiJavaFileImpl file ? file.qualify(name) : name;
  }

  public PsiClass resolve() {
    Project p = project != null ? project : context == null ? null : context.getProject();
    return p == null ? null : JavaPsiFacade.getInstance(p).findClass(getQualifiedName(), GlobalSearchScope.allScope(p));
  }

  public PsiClassType rawType() {
    return new PsiClassType(name, EMPTY_ARRAY, context, project);
  }

  @Override
  public String getCanonicalText() {
    return getQualifiedName() + arguments(PsiType::getCanonicalText);
  }

  @Override
  public String getPresentableText() {
    return getClassName() + arguments(PsiType::getPresentableText);
  }

  private String arguments(java.util.function.Function<PsiType, String> text) {
    return parameters.length == 0 ? "" : Arrays.stream(parameters).map(text).collect(Collectors.joining(", ", "<", ">"));
  }
}
