// Stand-in for the host's place where an element's description is shown.
package com.intellij.psi;

public abstract class ElementDescriptionLocation {
}
