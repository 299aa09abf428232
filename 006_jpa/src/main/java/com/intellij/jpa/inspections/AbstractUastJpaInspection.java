package com.intellij.jpa.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.persistence.roles.PersistenceClassRole;
import com.intellij.persistence.util.PersistenceCommonUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UastContextKt;

/**
 * Base of the JPA inspections: each class of a file that has persistence roles (entity, mapped superclass, embeddable,
 * entity listener) is checked with its roles.
 */
public abstract class AbstractUastJpaInspection extends LocalInspectionTool {
  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        // Only classes are checked; other elements are passed over.
        if (!(element instanceof PsiClass psiClass)) return;
        PersistenceClassRole[] roles = PersistenceCommonUtil.getPersistenceRoles(psiClass);
        // A class without a persistence role is not checked and needs no UAST conversion.
        if (roles.length == 0) return;
        UClass uClass = UastContextKt.toUElement(psiClass, UClass.class);
        // A class with no UAST form is skipped.
        if (uClass != null) checkClassAllRoles(uClass, roles, holder, isOnTheFly);
      }
    };
  }

  /** Checks [uClass] in each of its roles. */
  protected void checkClassAllRoles(UClass uClass, PersistenceClassRole[] roles, ProblemsHolder holder, boolean isOnTheFly) {
    // One call per role, in the order getPersistenceRoles gives them.
    for (PersistenceClassRole role : roles) checkClass(uClass, role, holder, isOnTheFly);
  }

  /**
   * Does nothing here. Subclasses override it to check one role, or override checkClassAllRoles to
   * see all roles at once.
   */
  protected void checkClass(UClass uClass, PersistenceClassRole role, ProblemsHolder holder, boolean isOnTheFly) {
  }
}
