// Stand-in for the host's bean property helpers.
package com.intellij.psi.util;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;

public final class PropertyUtilBase {
  private PropertyUtilBase() {
  }

  /** The property name of a getter or setter (getName, isName, setName), or null. */
  public static String getPropertyName(PsiMethod method) {
    String name = method.getName();
    // This goes by name alone; the platform also checks the accessor's parameters and return type.
    for (String prefix : new String[]{"get", "is", "set"}) {
      if (name.length() > prefix.length() && name.startsWith(prefix) && Character.isUpperCase(name.charAt(prefix.length()))) {
        return StringUtil.decapitalize(name.substring(prefix.length()));
      }
    }
    return null;
  }

  /** The field itself, or the field of the property a getter or setter stands for. */
  public static PsiField findPropertyFieldByMember(PsiMember member) {
    if (member instanceof PsiField field) return field;
    if (member instanceof PsiMethod method) {
      String property = getPropertyName(method);
      PsiClass aClass = method.getContainingClass();
      if (property != null && aClass != null) return aClass.findFieldByName(property, false);
    }
    return null;
  }

  /** A setter of one parameter, named setX, that returns nothing. */
  public static boolean isSimplePropertySetter(PsiMethod method) {
    String name = method.getName();
    return name.length() > 3 && name.startsWith("set") && Character.isUpperCase(name.charAt(3)) && !method.isConstructor() &&
           method.getParameterList().getParametersCount() == 1 && com.intellij.psi.PsiTypes.voidType().equals(method.getReturnType());
  }
}
