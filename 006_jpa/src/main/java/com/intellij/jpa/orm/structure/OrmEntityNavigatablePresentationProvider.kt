/*
 * Supplies the structure-view presentation of ORM entities: the name, icon, colored label, click
 * handling, type string and attribute map. Association attributes are handed to a nested attribute
 * provider, and other entities get entity-specific text. The colored label and handleClick must
 * agree on fragment order, because the click finds the table link by its index in the list that
 * getColoredText builds.
 */
package com.intellij.jpa.orm.structure

import com.intellij.database.view.DbNavigationUtils
import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.logical.impl.mappers.LogicalModelMapperProvider
import com.intellij.ide.structureView.logical.model.LogicalModelPresentationProvider
import com.intellij.ide.util.treeView.PresentableNodeDescriptor
import com.intellij.jpa.jpb.model.JpaIcons
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.structuretw.OrmEntityAssociationAttribute
import com.intellij.jpa.orm.model.JpaOrmEntity
import com.intellij.jpa.util.getDbTable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.SimpleTextAttributes.GRAYED_ATTRIBUTES
import com.intellij.ui.SimpleTextAttributes.LINK_ATTRIBUTES
import com.intellij.ui.SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
import com.intellij.ui.SimpleTextAttributes.SIMPLE_CELL_ATTRIBUTES
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.CompletableFuture
import javax.swing.Icon

internal class OrmEntityNavigatablePresentationProvider() :
  LogicalModelPresentationProvider<OrmEntity>(),
  LogicalModelMapperProvider<OrmEntity> {

  /**
   * Receives every OrmEntityAssociationAttribute passed to this provider, so each override checks
   * for that type before any entity-specific logic runs.
   */
  private val associationPresentationProvider = OrmEntityAttributeLogicalModelNavigatablePresentationProvider()

  override fun getName(t: OrmEntity): String {
    if (t is OrmEntityAssociationAttribute) {
      return associationPresentationProvider.getName(t)
    }

    return t.name
  }

  override fun getIcon(t: OrmEntity): Icon {
    if (t is OrmEntityAssociationAttribute) {
      return associationPresentationProvider.getIcon(t)
    }

    // A mapped superclass takes precedence over an embeddable when both flags are set. Any other
    // entity, including one that is not a JpaOrmEntity, gets the generic persistence icon.
    if (t is JpaOrmEntity) {
      if (t.isMappedSuperclass) {
        return JpaIcons.MappedSuperclass
      } else if (t.isEmbeddable) {
        return JpaIcons.Embeddable
      }
    }

    return AllIcons.Javaee.PersistenceEntity
  }

  override fun getColoredText(t: OrmEntity): MutableList<PresentableNodeDescriptor.ColoredFragment> {
    if (t is OrmEntityAssociationAttribute) {
      return associationPresentationProvider.getColoredText(t)
    }

    // For a mapped superclass Base mapped to table base, the fragments are Base,
    // @MappedSuperclass, the maps text and base, which puts the table at index 3.
    val result = mutableListOf<PresentableNodeDescriptor.ColoredFragment>()
    result.add(PresentableNodeDescriptor.ColoredFragment(t.name, REGULAR_BOLD_ATTRIBUTES))

    if (t is JpaOrmEntity) {
      if (t.isMappedSuperclass) {
        result.add(PresentableNodeDescriptor.ColoredFragment(" @MappedSuperclass", GRAYED_ATTRIBUTES))
      } else if (t.isEmbeddable) {
        result.add(PresentableNodeDescriptor.ColoredFragment(" @Embeddable", GRAYED_ATTRIBUTES))
      }
    }

    // A resolved database table is shown as a link. Otherwise the framework's mapping provider may
    // still name a table, which is shown only underlined. If neither yields a name, the label ends
    // after the name or suffix.
    val table = t.getDbTable()
    if (table != null) {
      result.add(PresentableNodeDescriptor.ColoredFragment(" ${JpaModelBundle.message("logical.orm.attribute.maps")} ", SIMPLE_CELL_ATTRIBUTES))
      result.add(PresentableNodeDescriptor.ColoredFragment(table.name, LINK_ATTRIBUTES))
    } else {
      OrmMappingProvider.findForFramework(t.ormFramework)
        ?.let { it.getTableName(t) }
        ?.let { tableName ->
          result.add(PresentableNodeDescriptor.ColoredFragment(" ${JpaModelBundle.message("logical.orm.attribute.maps")} ", SIMPLE_CELL_ATTRIBUTES))
          result.add(PresentableNodeDescriptor.ColoredFragment(tableName, SimpleTextAttributes(SimpleTextAttributes.STYLE_UNDERLINE, SIMPLE_CELL_ATTRIBUTES.fgColor, SIMPLE_CELL_ATTRIBUTES.bgColor)))
        }
    }

    return result
  }

  override fun handleClick(t: OrmEntity, fragmentIndex: Int): CompletableFuture<Boolean> {
    if (t is OrmEntityAssociationAttribute) {
      return associationPresentationProvider.handleClick(t, fragmentIndex)
    }

    // The table link follows the name, the annotation suffix of a mapped superclass or embeddable,
    // and the mapping text. Other indexes are reported as unhandled.
    val hasSuffix = t is JpaOrmEntity && (t.isMappedSuperclass || t.isEmbeddable)
    if (fragmentIndex != (if (hasSuffix) 3 else 2)) {
      return CompletableFuture.completedFuture(false)
    }

    // The future is completed on the UI thread after a non-blocking read action looks up the
    // table. Callers therefore get true only when navigateToDatabaseView was called.
    val future: CompletableFuture<Boolean> = CompletableFuture()

    // The table is resolved again here rather than reused from the label, so a name that came only
    // from the mapping provider yields false when no database table is found.
    ReadAction.nonBlocking { t.getDbTable() }
      .finishOnUiThread(ModalityState.any()) { table ->
        if (table != null) {
          DbNavigationUtils.navigateToDatabaseView(table, true)
        }
        future.complete(table != null)
      }
      .submit(AppExecutorUtil.getAppExecutorService())

    return future
  }

  /**
   * Association attributes use the delegate's type, and every other entity is typed by its ORM
   * framework name followed by Entity.
   */
  override fun type(t: OrmEntity): String = when (t) {
    is OrmEntityAssociationAttribute -> associationPresentationProvider.type(t)
    else -> "${t.ormFramework.name} Entity"
  }

  override fun attributes(t: OrmEntity): HashMap<String, Any> {
    if (t is OrmEntityAssociationAttribute) {
      // Extends the delegate's map with the owning entity's name, the class file path and the
      // table name, leaving out each key whose value is null.
      return associationPresentationProvider.attributes(t).also { attr ->
        attr["target-entity"] = t.entity.name
        t.classPsiPointer?.element?.containingFile?.virtualFile?.path?.let {
          attr["file-path"] = it
        }
        t.getDbTable()?.let { it.name?.let { name -> attr["db-table"] = name } }
      }
    }

    // The parent, file-path and db-table keys are present only when the parent name, the PSI
    // element and its virtual file, or the table name resolve.
    return hashMapOf<String, Any>().also { attrs ->
      attrs["name"] = t.name
      t.parent?.let { it.name?.let { parentName -> attrs["parent"] = parentName } }
      t.classPsiPointer?.element?.containingFile?.virtualFile?.path?.let {
        attrs["file-path"] = it
      }
      t.getDbTable()?.let { it.name?.let { name -> attrs["db-table"] =  name } }
    }
  }

}
