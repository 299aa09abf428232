package com.intellij.re.ui

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityAttribute.Cardinality
import com.intellij.jpa.jpb.model.model.EntityAttribute.MappingType
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.re.ReverseEngineeringGenerator.JoinColumnsHolder
import com.intellij.re.ReverseEngineeringHelper
import com.intellij.re.ReverseEngineeringHelper.IdentifierType

/** Keeps both sides of the associations of [entity] in step: the inverse side of an owner, the owner of an inverse side, @MapsId. */
class ReRelatedAttributeManager(private val project: Project, private val entity: Entity) {
  /**
   * The inverse side, for the target class, of the owning to-one association [attribute] of [entity]: a set of [entity]
   * (one [entity] for a one-to-one) mapped by it. Null for other attributes and when the target has that side already.
   */
  fun createRelatedAttr(attribute: EntityAttributeModel): EntityAttributeModel? {
    val cardinality = attribute.cardinality
    // Only an owning to-one association gets an inverse side. A null cardinality or a to-many one
    // returns null.
    if (attribute.mappingType != MappingType.ASSOCIATION || !attribute.owner || cardinality == null || cardinality.isMany) return null
    val target = attribute.type as? Entity ?: return null
    // The target already has an attribute of this entity's type mapped by this name, so adding
    // another would duplicate the inverse side.
    if (target.getAllAttributes().any { it.mappedBy == attribute.name && it.type.fqn == entity.fqn }) return null
    val oneToOne = cardinality == Cardinality.ONE_TO_ONE
    // The name is the class name for a one-to-one and its plural otherwise, e.g. Order gives
    // "orders". No attribute is made when the name is not a valid identifier.
    val name = ReverseEngineeringHelper.convertToJavaIdentifier(project, if (oneToOne) entity.className else StringUtil.pluralize(entity.className, 2),
                                                               IdentifierType.FIELD) ?: return null
    return EntityAttributeModel(name, entity).apply {
      mappingType = MappingType.ASSOCIATION
      // A many-to-one owner gets a one-to-many inverse side. Only the one-to-many side gets a Set.
      this.cardinality = if (oneToOne) Cardinality.ONE_TO_ONE else Cardinality.ONE_TO_MANY
      owner = false
      mappedBy = attribute.name
      if (!oneToOne) collectionType = "java.util.Set"
    }
  }

  /** Names in the to-one [attribute]'s @MapsId the attribute of [entity]'s embedded id that maps its join column. */
  fun initMapsIdValue(attribute: EntityAttributeModel) {
    // Only an id whose type is an entity (an embedded id) has attributes to match. Any other id
    // leaves @MapsId unset.
    val idType = entity.idAttributeOrNull?.type as? Entity ?: return
    val joinColumns = attribute.joinColumns.keys
    // The first id attribute on any join column is taken. With no match, the value is left as it
    // was.
    idType.getAllAttributes().firstOrNull { id -> joinColumns.any { DbIdentifierHelper.compareIdentifier(it, id.column) } }
      ?.let { attribute.additionalProperties["mapsId"] = it.name }
  }

  /**
   * Points the inverse side [attribute] at its owner in the target class, found among its attributes and [created] as the
   * owning association of [entity] on the same join columns. With no owner there, a target that exists already leaves it
   * mapped by nothing; a target still to be generated keeps the owner's name it has.
   */
  fun processRelatedAttr(attribute: EntityAttributeModel, created: List<EntityAttribute> = emptyList()) {
    if (attribute.mappingType != MappingType.ASSOCIATION || attribute.owner) return
    val target = attribute.type as? Entity ?: return
    // With no join columns recorded, any owning association of this entity's type in the target
    // counts as the owner.
    val joinColumns = (attribute.additionalProperties["joinColumns"] as? JoinColumnsHolder)?.joinColumns.orEmpty().map { it.name }
    // The target's own attributes are searched before [created], so an existing owner wins over
    // one only created.
    val owner = (target.getAllAttributes() + created).firstOrNull { candidate ->
      candidate.owner && candidate.mappingType == MappingType.ASSOCIATION && candidate.type.fqn == entity.fqn &&
      (joinColumns.isEmpty() || (candidate.joinColumns.keys + listOfNotNull(candidate.column)).any { c -> joinColumns.any { DbIdentifierHelper.compareIdentifier(it, c) } })
    }
    // The name kept when no owner is found applies only to a target still to be generated (an
    // EntityModel). An existing target gets null.
    attribute.mappedBy = owner?.name ?: attribute.mappedBy.takeIf { target is EntityModel }
  }
}
