// Stand-in for the host's choice of what a diagram shows.
package com.intellij.diagram;

public interface DiagramVisibilityManager {
}
