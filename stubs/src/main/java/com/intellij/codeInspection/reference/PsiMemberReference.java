// Stand-in for the host's mark of a reference to a class member.
package com.intellij.codeInspection.reference;

public interface PsiMemberReference {
}
