// Stand-in for the host's state of a diagram's presentation.
package com.intellij.diagram.presentation;

public interface DiagramState {
}
