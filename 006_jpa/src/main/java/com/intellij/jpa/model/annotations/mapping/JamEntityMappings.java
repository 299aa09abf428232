/*
 * Builds a module's persistence model straight from its source. Each query walks the Java files
 * the PsiManager reports, keeps those inside the module's scope, and collects their classes depth
 * first, nested ones included. The model helper picks out the classes that carry the entity,
 * mapped-superclass or embeddable annotation and wraps each one through its JamClassMeta. It also
 * gathers the listener classes named in entity-listeners annotations. Nothing is cached, so every
 * query repeats the walk and sees the current source. Two instances are equal exactly when they
 * share a module.
 */
package com.intellij.jpa.model.annotations.mapping;

import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jpa.model.common.persistence.JpaAnnotationConstants;
import com.intellij.jpa.model.common.persistence.mapping.EntityMappings;
import com.intellij.openapi.module.Module;
import com.intellij.persistence.model.PersistenceListener;
import com.intellij.persistence.model.PersistentEmbeddable;
import com.intellij.persistence.model.PersistentEntity;
import com.intellij.persistence.model.PersistentObject;
import com.intellij.persistence.model.PersistentSuperclass;
import com.intellij.persistence.model.helpers.PersistenceMappingsModelHelper;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassObjectAccessExpression;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The mappings that the annotations of a module's classes make: its entities, mapped superclasses, embeddables and the
 * listeners its entities name.
 */
public class JamEntityMappings implements EntityMappings {
  /**
   * The module whose scope limits every class search; it is also the only basis of equality and
   * hash code.
   */
  private final Module myModule;

  public JamEntityMappings(Module module) {
    myModule = module;
  }

  public Module getModule() {
    return myModule;
  }

  /**
   * Order follows the file order, with each class placed before its nested classes; a module with
   * no Java files in scope gives an empty list.
   */
  private List<PsiClass> getClasses() {
    GlobalSearchScope scope = GlobalSearchScope.moduleScope(myModule);
    List<PsiClass> result = new ArrayList<>();
    for (PsiFile file : PsiManager.getInstance(myModule.getProject()).getFiles()) {
      // Non-Java files fail the instanceof test, and the scope test on the file's VirtualFile
      // keeps only files of this module.
      if (file instanceof PsiJavaFile javaFile && scope.contains(file.getVirtualFile())) addAll(javaFile.getClasses(), result);
    }
    return result;
  }

  /**
   * Recursion puts nested classes right after their enclosing class, e.g. A, A.B, A.B.C, then the
   * next top-level class.
   */
  private static void addAll(PsiClass[] classes, List<PsiClass> result) {
    for (PsiClass aClass : classes) {
      result.add(aClass);
      addAll(aClass.getInnerClasses(), result);
    }
  }

  /**
   * Keeps the class order and asks meta for the model element of each class that carries the
   * annotation.
   */
  private <T> List<T> objects(JamClassMeta<? extends T> meta, com.intellij.javaee.utils.JavaeeClass annotation) {
    List<T> result = new ArrayList<>();
    for (PsiClass aClass : getClasses()) {
      if (JamAttributeImpl.hasAnnotation(aClass, annotation)) result.add(meta.getJamElement(aClass));
    }
    return result;
  }

  @Override
  public List<? extends PersistentObject> getPersistentObjects() {
    // Superclasses come first, then entities, then embeddables; each addAll gets a new helper and
    // so rescans the module.
    List<PersistentObject> result = new ArrayList<>();
    result.addAll(getModelHelper().getPersistentSuperclasses());
    result.addAll(getModelHelper().getPersistentEntities());
    result.addAll(getModelHelper().getPersistentEmbeddables());
    return result;
  }

  @Override
  public PsiManager getPsiManager() {
    return PsiManager.getInstance(myModule.getProject());
  }

  @Override
  public PersistenceMappingsModelHelper getModelHelper() {
    // A new stateless helper on every call; its methods read the outer module only when asked.
    return new PersistenceMappingsModelHelper() {
      @Override
      public List<? extends PersistentEntity> getPersistentEntities() {
        return objects(EntityImpl.ENTITY_META, JpaAnnotationConstants.ENTITY_ANNO);
      }

      @Override
      public List<? extends PersistentSuperclass> getPersistentSuperclasses() {
        return objects(MappedSuperclassImpl.MAPPED_SUPERCLASS_META, JpaAnnotationConstants.MAPPED_SUPERCLASS_ANNO);
      }

      @Override
      public List<? extends PersistentEmbeddable> getPersistentEmbeddables() {
        return objects(EmbeddableImpl.EMBEDDABLE_META, JpaAnnotationConstants.EMBEDDABLE_ANNO);
      }

      @Override
      public List<? extends PersistenceListener> getPersistentListeners() {
        // The LinkedHashSet drops a listener named by several entities, or under both annotation
        // names, and keeps first-seen order.
        Set<PsiClass> listeners = new LinkedHashSet<>();
        for (PsiClass aClass : getClasses()) {
          for (String name : JpaAnnotationConstants.ENTITY_LISTENERS_ANNO.all()) {
            PsiAnnotation annotation = aClass.getAnnotation(name);
            // A missing annotation or value attribute gives null, which becomes a one-element
            // array below and is then rejected by the instanceof check.
            PsiAnnotationMemberValue value = annotation == null ? null : annotation.findDeclaredAttributeValue("value");
            // The value may be a single literal such as A.class or an array such as {A.class,
            // B.class}; either way it becomes a list to scan.
            PsiAnnotationMemberValue[] values = value instanceof PsiArrayInitializerMemberValue array ? array.getInitializers()
                                                                                                     : new PsiAnnotationMemberValue[]{value};
            for (PsiAnnotationMemberValue each : values) {
              // Only class literals whose type resolves to a class count; unresolved names are
              // skipped.
              if (each instanceof PsiClassObjectAccessExpression literal && literal.getOperand().getType() instanceof PsiClassType type &&
                  type.resolve() != null) {
                listeners.add(type.resolve());
              }
            }
          }
        }
        List<PersistenceListener> result = new ArrayList<>();
        for (PsiClass listener : listeners) result.add(EntityListenerImpl.ENTITY_LISTENER_META.getJamElement(listener));
        return result;
      }
    };
  }

  @Override
  public boolean equals(Object o) {
    // Equality rests on the module alone, matching hashCode.
    return o instanceof JamEntityMappings other && Objects.equals(other.myModule, myModule);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myModule);
  }
}
