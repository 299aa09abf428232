/*
 * Collects the entity-listener callback methods of a class hierarchy for the JPA inspections. It
 * walks the Java superclass chain, converts each class to UAST, and pairs a method with a callback
 * type for each of that type's annotation names the method carries.
 */
package com.intellij.jpa.highlighting;

import com.intellij.jpa.model.common.persistence.mapping.EntityListenerMethodType;
import com.intellij.psi.PsiClass;
import kotlin.Pair;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UastContextKt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** UAST helpers of the JPA inspections. */
public final class JpaUastInspectionUtil {
  private JpaUastInspectionUtil() {
  }

  /** The callback methods of the class and its superclasses, each with the callback type its annotation marks. */
  public static Stream<Pair<EntityListenerMethodType, UMethod>> findEntityListenerMethods(UClass aClass) {
    List<Pair<EntityListenerMethodType, UMethod>> result = new ArrayList<>();
    // The walk starts at the class itself and stops when getSuperClass returns null, so the
    // class's own methods come before its superclasses' methods.
    for (PsiClass c = aClass.getJavaPsi(); c != null; c = c.getSuperClass()) {
      UClass uClass = UastContextKt.toUElement(c, UClass.class);
      // A class without a UAST form is skipped, but the walk still goes on to its superclasses.
      if (uClass == null) continue;
      for (UMethod method : uClass.getMethods()) {
        for (EntityListenerMethodType type : EntityListenerMethodType.values()) {
          // A method that carries two listed names of one type is added once for each name.
          for (String name : type.getMethodAnnotation().all()) {
            if (method.findAnnotation(name) != null) result.add(new Pair<>(type, method));
          }
        }
      }
    }
    return result.stream();
  }
}
