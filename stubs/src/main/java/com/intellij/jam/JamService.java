// Stand-in for the host's JAM service of a project: the model elements of classes and members, by key or by meta.
package com.intellij.jam;

import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jam.reflect.JamMethodMeta;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.AnnotatedElementsSearch;
import com.intellij.semantic.SemKey;
import com.intellij.semantic.SemService;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class JamService {
  /** Flags of [getAnnotatedMembersList]: which members to look at, and whether the superclasses' too. */
  public static final int CHECK_CLASS = 1;
  public static final int CHECK_METHOD = 2;
  public static final int CHECK_FIELD = 4;
  public static final int CHECK_DEEP = 8;

  private final Project project;

  public JamService(Project project) {
    this.project = project;
  }

  public static JamService getJamService(Project project) {
    return project.getService(JamService.class);
  }

  /** The element that the providers of [key] give for [psi], or null. */
  public <T> T getJamElement(SemKey<T> key, PsiElement psi) {
    return SemService.getSemService(project).getSemElement(key, psi);
  }

  public <T> T getJamElement(PsiElement psi, JamClassMeta<T> meta) {
    return psi instanceof PsiClass aClass && isAnnotated(aClass, meta.getAnnotations()) ? meta.getJamElement(aClass) : null;
  }

  public <T> T getJamElement(PsiElement psi, JamMethodMeta<T> meta) {
    return psi instanceof PsiMethod method && isAnnotated(method, meta.getAnnotations()) ? meta.getJamElement(method) : null;
  }

  /** The elements of the classes in [scope] annotated with [annotation]. */
  public <T> List<T> getJamClassElements(JamClassMeta<T> meta, String annotation, GlobalSearchScope scope) {
    List<T> result = new ArrayList<>();
    for (PsiClass aClass : AnnotatedElementsSearch.searchElements(annotation, scope, PsiClass.class)) result.add(meta.getJamElement(aClass));
    return result;
  }

  /** The elements of the methods in [scope] annotated with [annotation]. */
  public <T> List<T> getJamMethodElements(JamMethodMeta<T> meta, String annotation, GlobalSearchScope scope) {
    List<T> result = new ArrayList<>();
    for (PsiMethod method : AnnotatedElementsSearch.searchElements(annotation, scope, PsiMethod.class)) result.add(meta.getJamElement(method));
    return result;
  }

  /** The elements of [key] on the class and the members that [flags] name, of the class and, with CHECK_DEEP, its supertypes. */
  public <T> List<T> getAnnotatedMembersList(PsiClass psiClass, SemKey<T> key, int flags) {
    List<T> result = new ArrayList<>();
    List<PsiClass> classes = (flags & CHECK_DEEP) != 0 ? JamCommonUtil.getSuperClassList(psiClass) : List.of(psiClass);
    for (PsiClass aClass : classes) {
      List<PsiMember> members = new ArrayList<>();
      if ((flags & CHECK_CLASS) != 0) members.add(aClass);
      if ((flags & CHECK_METHOD) != 0) members.addAll(List.of(aClass.getMethods()));
      if ((flags & CHECK_FIELD) != 0) members.addAll(List.of(aClass.getFields()));
      for (PsiMember member : members) {
        T element = getJamElement(key, member);
        if (element != null) result.add(element);
      }
    }
    return result;
  }

  private static boolean isAnnotated(PsiModifierListOwner owner, List<JamAnnotationMeta> annotations) {
    return annotations.isEmpty() || annotations.stream().anyMatch(meta -> owner.hasAnnotation(meta.getAnnoName()));
  }
}
