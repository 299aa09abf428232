// Stand-in for the host's JAM (Java annotation model) element: a model object read from annotations.
package com.intellij.jam;

public interface JamElement {
}
