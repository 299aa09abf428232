package com.intellij.re.ui;

import com.intellij.jpa.jpb.model.model.EntityAttributeModel;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the columns dialog's tree: a column, or a group of columns, of the table (its name), the attribute that it
 * becomes, and what the user chose for it: whether it is created (checked), its name, Java type and mapping type.
 */
public class DbColumnTreeNode {
  private final String name;
  private final EntityAttributeModel attribute;
  private AttrMappingType attrMappingType;
  private String javaType;
  private String attributeName;
  /**
   * Every node starts unchecked and enabled.
   */
  private boolean checked;
  private boolean enabled = true;
  private OrmEntity embeddedOrmEntity;
  private DbColumnTreeNode parent;
  private final List<DbColumnTreeNode> children = new ArrayList<>();

  public DbColumnTreeNode(String name, EntityAttributeModel attribute, AttrMappingType attrMappingType, String javaType) {
    this.name = name;
    this.attribute = attribute;
    this.attrMappingType = attrMappingType;
    this.javaType = javaType;
    // The name starts as the attribute's but is edited on its own; the setter leaves the attribute
    // unchanged.
    this.attributeName = attribute.getName();
  }

  public String getName() { return name; }

  public EntityAttributeModel getAttribute() { return attribute; }

  public AttrMappingType getAttrMappingType() { return attrMappingType; }

  public void setAttrMappingType(AttrMappingType attrMappingType) { this.attrMappingType = attrMappingType; }

  public String getJavaType() { return javaType; }

  public void setJavaType(String javaType) { this.javaType = javaType; }

  public String getAttributeName() { return attributeName; }

  public void setAttributeName(String attributeName) { this.attributeName = attributeName; }

  public boolean isChecked() { return checked; }

  public void setChecked(boolean checked) { this.checked = checked; }

  /** False for a column that the entity maps already: it cannot be chosen. */
  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  /** The existing embeddable class that the node's children go to, or null. */
  public OrmEntity getEmbeddedOrmEntity() { return embeddedOrmEntity; }

  public void setEmbeddedOrmEntity(OrmEntity embeddedOrmEntity) { this.embeddedOrmEntity = embeddedOrmEntity; }

  public DbColumnTreeNode getParent() { return parent; }

  public List<DbColumnTreeNode> children() { return children; }

  public void add(DbColumnTreeNode child) {
    // Adding a node sets its parent, which getLevel follows.
    child.parent = this;
    children.add(child);
  }

  public void removeAllChildren() { children.clear(); }

  /** The depth in the tree: 0 for the root. */
  public int getLevel() { return parent == null ? 0 : parent.getLevel() + 1; }

  /** Checked, and, when it has children, with one of them checked too. */
  public boolean isCheckedWithChildren() {
    // For example, a checked group whose children are all unchecked counts as unchecked.
    return checked && (children.isEmpty() || children.stream().anyMatch(DbColumnTreeNode::isCheckedWithChildren));
  }
}
