// Stand-in for the host's Java class.
package com.intellij.psi;

public interface PsiClass extends PsiMember, PsiNameIdentifierOwner {
  PsiClass[] EMPTY_ARRAY = new PsiClass[0];

  String getQualifiedName();

  boolean isInterface();

  boolean isEnum();

  boolean isAnnotationType();

  PsiMethod[] getMethods();

  PsiField[] getFields();

  PsiClass[] getInnerClasses();

  default PsiMethod[] getConstructors() {
    return java.util.Arrays.stream(getMethods()).filter(PsiMethod::isConstructor).toArray(PsiMethod[]::new);
  }

  default PsiField findFieldByName(String name, boolean checkBases) {
    for (PsiClass c = this; c != null; c = checkBases ? c.getSuperClass() : null) {
      for (PsiField field : c.getFields()) {
        if (field.getName().equals(name)) return field;
      }
    }
    return null;
  }

  default PsiMethod[] findMethodsByName(String name, boolean checkBases) {
    java.util.List<PsiMethod> result = new java.util.ArrayList<>();
    for (PsiClass c = this; c != null; c = checkBases ? c.getSuperClass() : null) {
      for (PsiMethod method : c.getMethods()) {
        if (method.getName().equals(name)) result.add(method);
      }
    }
    return result.toArray(PsiMethod.EMPTY_ARRAY);
  }

  /** The class it extends, or null when it extends nothing that resolves. */
  PsiClass getSuperClass();

  /** The types it extends and implements, as written. */
  PsiClassType[] getSuperTypes();

  default boolean isInheritor(PsiClass base, boolean checkDeep) {
    for (PsiClassType type : getSuperTypes()) {
      PsiClass superClass = type.resolve();
      if (superClass == null) continue;
      if (base.equals(superClass) || checkDeep && superClass.isInheritor(base, true)) return true;
    }
    return false;
  }
}
