package com.intellij.jpa.jpb.model.backend.ed

import com.intellij.javaee.utils.JavaeeClass
import com.intellij.javaee.utils.JavaeeType
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityAttribute.MappingType
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.model.annotationName
import com.intellij.jpa.jpb.model.psibuilder.common.PsiMemberInsertionPlace
import com.intellij.jpa.jpb.model.psibuilder.pojobean.PojoBeanConfiguration
import com.intellij.jpa.jpb.model.psibuilder.pojobean.PojoBeanWriter
import com.intellij.jpa.jpb.model.psibuilder.pojobean.annotation
import com.intellij.jpa.jpb.model.psibuilder.pojobean.field
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.codeStyle.JavaCodeStyleManager

/** Writes attributes of the model into a Java class as annotated fields (JPA mapping annotations, javax or jakarta as the project uses). */
class EntityWriter private constructor(private val project: Project) {
  /**
   * Resolved once per writer to javax.persistence or jakarta.persistence. It is the prefix of the
   * annotation texts below.
   */
  private val persistence = persistencePackage(project)
  private val factory = JavaPsiFacade.getInstance(project).elementFactory

  /** Adds [attribute] to [entityClass] after its field at [position], or after its last field when there is none there. */
  fun addAttribute(entity: Entity, entityClass: PsiClass, attribute: EntityAttribute, position: Int) {
    // getOrNull gives null for a position that is negative or past the last field, and a null
    // place makes addAttributes append after the fields.
    val anchor = entityClass.fields.getOrNull(position)
    addAttributes(entity, entityClass, listOf(attribute), anchor?.let { PsiMemberInsertionPlace(it, null, false) })
  }

  /** Adds [attributes] in their order to [entityClass] (the class of [entity]) at [insertionPlace], or after its fields. */
  fun addAttributes(entity: Entity, entityClass: PsiClass, attributes: List<EntityAttribute>, insertionPlace: PsiMemberInsertionPlace?) {
    // Guessed once from entityClass and shared by the attributes of this call.
    val configuration = PojoBeanConfiguration.guessForPsiClass(entityClass)
    var place = insertionPlace ?: PsiMemberInsertionPlace(null, null, true)
    for (attribute in attributes) {
      val added: PsiElement = if (attribute.todoComment) {
        val comment = factory.createCommentFromText("// ${JpaModelBundle.message("defined.target.java.type")} | ${fieldText(attribute)}", entityClass)
        // With an anchor, the comment goes right after it; otherwise it is appended to the class.
        place.after?.let { entityClass.addAfter(comment, it) } ?: entityClass.add(comment)
      }
      else {
        // The type text wraps to-many attributes in a collection, and each string from
        // annotations() becomes one annotation.
        val field = field(attribute.name, Fqn(typeText(attribute), null)) { annotations(attribute).forEach { annotation(it) } }
        // PojoBeanWriter.getInstance must return a writer for entityClass; a null throws here.
        PojoBeanWriter.getInstance(entityClass)!!.addAttribute(configuration, entityClass, field, place)
      }
      // Shortening after each insertion turns the qualified names into imports.
      JavaCodeStyleManager.getInstance(project).shortenClassReferences(added)
      // The next attribute goes after the one just added, so attributes a and b land as a, then b.
      place = PsiMemberInsertionPlace(added, null, false)
    }
  }

  /** Puts @IdClass([idClassFqn]) on [entityClass] in place of the one it has; no class leaves it as it is. */
  fun setIdClass(entityClass: PsiClass, idClassFqn: String?) {
    if (idClassFqn == null) return
    val modifiers = entityClass.modifierList ?: return
    // Deletes the @IdClass of the project's package first, so the class ends up with one.
    modifiers.annotations.filter { it.qualifiedName == "$persistence.IdClass" }.forEach { it.delete() }
    // For example, com.x.PK gives @jakarta.persistence.IdClass(com.x.PK.class), and the next line
    // shortens it.
    modifiers.add(factory.createAnnotationFromText("@$persistence.IdClass($idClassFqn.class)", entityClass))
    JavaCodeStyleManager.getInstance(project).shortenClassReferences(modifiers)
  }

  /** Writes [attribute] in place of the field [member] of the entity's class. */
  fun commitAttributeToPsi(entity: EntityPsi, attribute: EntityAttribute, member: PsiMember) {
    // The new field goes in after member, which is deleted only afterwards because it serves as
    // the anchor.
    val field = entity.psiClass.addAfter(factory.createFieldFromText(fieldText(attribute), entity.psiClass), member)
    member.delete()
    JavaCodeStyleManager.getInstance(project).shortenClassReferences(field)
  }

  private fun fieldText(attribute: EntityAttribute): String =
    annotations(attribute).joinToString("") { "@$it " } + "private ${typeText(attribute)} ${attribute.name};"

  /**
   * To-many attributes default to java.util.Set: a many Order attribute gives
   * java.util.Set<com.x.Order>.
   */
  private fun typeText(attribute: EntityAttribute): String =
    if (attribute.cardinality?.isMany == true) "${attribute.collectionType ?: "java.util.Set"}<${attribute.type.fqn}>" else attribute.type.fqn

  private fun annotations(attribute: EntityAttribute): List<String> = buildList {
    val p = persistence
    val embedded = attribute.mappingType == MappingType.EMBEDDED
    // An embedded id gets EmbeddedId, a plain id gets Id, and a non-id embedded attribute gets
    // Embedded.
    if (attribute.isId) add(if (embedded) "$p.EmbeddedId" else "$p.Id") else if (embedded) add("$p.Embedded")
    if (attribute.isMapsId) add("$p.MapsId")
    val cardinality = attribute.cardinality
    // Associations return early, so they never get @Enumerated or @Column.
    if (attribute.mappingType == MappingType.ASSOCIATION && cardinality != null) {
      val arguments = listOfNotNull(attribute.fetchType?.let { "fetch = $p.FetchType.$it" }, attribute.mappedBy?.let { "mappedBy = \"$it\"" },
                                    "optional = false".takeIf { attribute.isMandatory && !cardinality.isMany })
      add("$p.${cardinality.annotationName}" + if (arguments.isEmpty()) "" else arguments.joinToString(", ", "(", ")"))
      // Only the owning side, which has no mappedBy, gets join columns.
      if (attribute.mappedBy == null) {
        // Without explicit join columns, the attribute's column becomes one join column with no
        // referenced column; with neither, none is written.
        val joinColumns = attribute.joinColumns.ifEmpty { attribute.column?.let { mapOf(it to "") } ?: emptyMap() }
        // For example, {owner_id to id} gives JoinColumn(name = "owner_id", referencedColumnName =
        // "id").
        joinColumns.forEach { (name, referenced) ->
          add("$p.JoinColumn(name = \"$name\"" + (if (referenced.isEmpty()) "" else ", referencedColumnName = \"$referenced\"") + ")")
        }
      }
      return@buildList
    }
    // An unset enumType defaults to ORDINAL.
    if (attribute.mappingType == MappingType.ENUM) add("$p.Enumerated($p.EnumType.${attribute.enumType ?: EntityAttribute.EnumType.ORDINAL})")
    // Embedded attributes get no @Column.
    if (embedded) return@buildList
    // The physical column name wins over the logical one.
    val column = listOfNotNull((attribute.columnPhysical ?: attribute.column)?.let { "name = \"$it\"" }, "nullable = false".takeIf { attribute.isMandatory },
                               attribute.additionalProperties["columnDefinition"]?.let { "columnDefinition = \"$it\"" })
    // Written only when something applies: a mandatory attribute with column AMOUNT gives
    // Column(name = "AMOUNT", nullable = false).
    if (column.isNotEmpty()) add("$p.Column(${column.joinToString(", ")})")
  }

  companion object {
    /**
     * Each call returns a new writer bound to the class's project.
     */
    @JvmStatic
    fun getInstance(psiClass: PsiClass): EntityWriter = EntityWriter(psiClass.project)
  }
}

/** The package of the JPA annotations that the project uses: javax.persistence or jakarta.persistence. */
internal fun persistencePackage(project: Project): String =
  JavaeeType.discover(project, JavaeeClass.create("javax.persistence.Entity")).pkg + ".persistence"
