package com.intellij.re.writer

import com.intellij.jpa.jpb.model.action.creation.entity.EntityCreator
import com.intellij.jpa.jpb.model.backend.ed.EntityWriter
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityAttributeModel
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.model.EnumType
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.jpa.jpb.model.orm.ep.OrmEntityWriter
import com.intellij.jpa.jpb.model.orm.jpa.AbstractJpaOrmProvider
import com.intellij.jpa.jpb.model.psibuilder.common.PsiMemberInsertionPlace
import com.intellij.jpa.jpb.model.reference.TemplateHelper
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.re.JpaReverseEngineeringHelper
import com.intellij.re.msg.ReBundle

internal class JpaReEntityWriter : AbstractJpaOrmProvider, OrmEntityWriter {

  override suspend fun createDatatypeObjects(
          newAttributeModels: List<EntityAttributeModel>,
          entityModels: List<EntityModel>,
          targetDirectory: PsiDirectory,
          language: SourceLanguage
  ) {
    val project = targetDirectory.project
    val psiClassCache = JavaPsiFacade.getInstance(project)
    // Each attribute is checked for both the enum case and the association case.
    for (attribute in newAttributeModels) {
      val entityModel = attribute.type as? EntityModel
      val attrType = attribute.type
      if (attribute.mappingType == EntityAttribute.MappingType.ENUM && attrType is EnumType) {
        // The lookup searches all scope by fully qualified name, so an enum that already exists
        // anywhere in the project or its libraries is never generated again.
        val enumClass = readAction { psiClassCache.findClass(attrType.fqn, GlobalSearchScope.allScope(project)) }
        if (enumClass == null) {
          writeCommandAction(project, ReBundle.message("command.name.create.entity.attributes")) {

            val templateHelper = TemplateHelper.getInstance(project, language.language)
            // If no TemplateHelper exists for the language, the enum is silently not created.
            if (templateHelper != null) {
              templateHelper.createEnumClass(targetDirectory, attrType, language)
            }
          }
        }
      }
      if (attribute.mappingType == EntityAttribute.MappingType.ASSOCIATION &&
          entityModel != null
      ) {
        // An association target without a table name is skipped, since there is nothing to compare
        // or generate from.
        if (entityModel.table.isNullOrBlank()) {
          continue
        }
        // Table names are compared with DbIdentifierHelper, so a target already in the batch being
        // written is not created a second time.
        if (entityModels.any { DbIdentifierHelper.compareIdentifier(it.table, entityModel.table) }) {
          continue
        }
        writeCommandAction(project, ReBundle.message("command.name.create.entity.attributes")) {
          val entityCreateResult = EntityCreator.getInstance(project).create(null, entityModel, targetDirectory, language)
          addTodoComment(entityCreateResult)
        }
      }
    }
  }

  override suspend fun createEntity(
          entityModel: EntityModel, targetDirectory: PsiDirectory, language: SourceLanguage, allowTodoComments: Boolean
  ): List<PsiFile> {
    val project = targetDirectory.project
    val helper = JpaReverseEngineeringHelper.getInstance(project)
    // This runs before EntityCreator is called for the entity itself.
    helper.createEmbeddedIdEntityFromIdAttrIfNeed(entityModel, targetDirectory, language)

    val entityCreateResult = EntityCreator.getInstance(project).create(null, entityModel, targetDirectory, language)
    if (allowTodoComments && entityModel.parent == null && entityModel.attributes.let { it.isEmpty() || it.size == 1 }) {
      addTodoCommentAsync(project, entityCreateResult)
    }

    // A null creation result gives an empty list instead of failing.
    return entityCreateResult?.affectedFiles?.toList() ?: emptyList()
  }


  override fun addAttributes(
    entity: Entity,
    entityClass: PsiClass,
    attributes: List<EntityAttribute>,
    insertionPlace: PsiMemberInsertionPlace?
  ) {
    return EntityWriter.getInstance(entityClass).addAttributes(entity, entityClass, attributes, insertionPlace)
  }


  private fun addTodoComment(entityCreateResult: EntityCreator.EntityCreateResult?) {
    // Only the first class of the created entity is used; if any step in the chain is null,
    // nothing happens.
    val psiClass = entityCreateResult?.entity?.classes?.firstOrNull() ?: return
    val templateHelper = TemplateHelper.getInstance(psiClass) ?: return
    templateHelper.addCommentToEndOfClass(psiClass, JpaModelBundle.message("todo.reverse.engineering"))
  }

  private suspend fun addTodoCommentAsync(project: Project, entityCreateResult: EntityCreator.EntityCreateResult?) {
    // The class is read under a read action, and the comment text is resolved before the write
    // command starts, which runs with an empty command name.
    val psiClass = readAction { entityCreateResult?.entity?.classes?.firstOrNull() } ?: return
    val templateHelper = TemplateHelper.getInstance(psiClass) ?: return
    val commentText = JpaModelBundle.message("todo.reverse.engineering")
    writeCommandAction(project, "") {
      templateHelper.addCommentToEndOfClass(psiClass, commentText)
    }
  }
}
