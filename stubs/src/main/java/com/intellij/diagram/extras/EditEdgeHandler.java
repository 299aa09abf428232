// Stand-in for the host's editing of an edge the user picks.
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramPresentationModel;

public interface EditEdgeHandler<T> {
  boolean doEdit(DiagramEdge<T> edge, DiagramPresentationModel presentationModel);
}
