// Stand-in for the host's kinds of property member.
package com.intellij.psi.util;

public enum PropertyMemberType {
  FIELD, GETTER, SETTER
}
