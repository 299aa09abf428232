// Stand-in for the host's edge look built by its Builder.
package com.intellij.diagram;

public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String name;
  private final String startArrow;
  private final String endArrow;
  private final String upperSourceLabel;
  private final String upperTargetLabel;

  private DiagramRelationshipInfoAdapter(Builder b) {
    name = b.name;
    startArrow = b.sourceArrow;
    endArrow = b.targetArrow;
    upperSourceLabel = b.upperSourceLabel;
    upperTargetLabel = b.upperTargetLabel;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getStartArrow() {
    return startArrow;
  }

  @Override
  public String getEndArrow() {
    return endArrow;
  }

  @Override
  public String getUpperSourceLabel() {
    return upperSourceLabel;
  }

  @Override
  public String getUpperTargetLabel() {
    return upperTargetLabel;
  }

  public static class Builder {
    private String name;
    private String sourceArrow = NONE;
    private String targetArrow = NONE;
    private String upperSourceLabel;
    private String upperTargetLabel;

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setSourceArrow(String shape) {
      sourceArrow = shape;
      return this;
    }

    public Builder setTargetArrow(String shape) {
      targetArrow = shape;
      return this;
    }

    public Builder setUpperSourceLabel(String label) {
      upperSourceLabel = label;
      return this;
    }

    public Builder setUpperTargetLabel(String label) {
      upperTargetLabel = label;
      return this;
    }

    public DiagramRelationshipInfoAdapter create() {
      return new DiagramRelationshipInfoAdapter(this);
    }
  }
}
