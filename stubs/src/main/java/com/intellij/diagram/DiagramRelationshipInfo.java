// Stand-in for the host's look of an edge: its name, the shapes at its ends and the labels near them.
package com.intellij.diagram;

public interface DiagramRelationshipInfo {
  String NONE = "none";
  String STANDARD = "standard";
  String WHITE_DELTA = "white delta";
  String DIAMOND = "diamond";

  String getName();

  String getStartArrow();

  String getEndArrow();

  String getUpperSourceLabel();

  String getUpperTargetLabel();
}
