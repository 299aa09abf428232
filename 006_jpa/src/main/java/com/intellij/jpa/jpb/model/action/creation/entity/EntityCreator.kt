package com.intellij.jpa.jpb.model.action.creation.entity

import com.intellij.jpa.jpb.model.backend.ed.EntityWriter
import com.intellij.jpa.jpb.model.backend.ed.persistencePackage
import com.intellij.jpa.jpb.model.config.JpaPluginProjectConfig
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityModel
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.search.GlobalSearchScope

/** Creates the Java class of a persistent class of the model, with its mapping annotations and attributes. */
@Service(Service.Level.PROJECT)
class EntityCreator(private val project: Project) {
  /** The created file ([entity]) and all files that the creation changed. */
  class EntityCreateResult(val entity: PsiJavaFile, val affectedFiles: Collection<PsiFile>)

  /**
   * Creates the class of [model] in [directory]: an @Entity with its @Table (an @Embeddable or @MappedSuperclass when the
   * model is one) and its attributes. Null when a class of that name exists. The mapping is written as annotations, also
   * when an orm.xml ([configXml]) is given.
   */
  fun create(configXml: com.intellij.psi.xml.XmlFile?, model: EntityModel, directory: PsiDirectory, language: SourceLanguage): EntityCreateResult? {
    /**
     * A class of that name anywhere in the project or its libraries stops the creation, and
     * nothing is written.
     */
    if (findClass(project, model.fqn) != null) return null
    val p = persistencePackage(project)
    /**
     * Embeddable wins when the model is both embeddable and a mapped superclass.
     */
    val kind = if (model.isEmbeddable) "Embeddable" else if (model.isMappedSuperclass) "MappedSuperclass" else "Entity"
    val annotations = listOfNotNull(
      "@$p.$kind",
      model.table?.takeIf { kind == "Entity" }?.let { "@$p.Table(name = \"$it\"" + (model.schema?.let { s -> ", schema = \"$s\"" } ?: "") + ")" },
      model.idClassFqn?.let { "@$p.IdClass($it.class)" })
    /**
     * Each annotation stands on its own line above the declaration; the superclass is named by its
     * full name.
     */
    val header = annotations.joinToString("\n") + "\npublic class ${model.className}" + (model.parent?.let { " extends ${it.fqn}" } ?: "")
    /**
     * Only embeddables are made serializable here.
     */
    val file = createClassFile(project, directory, model.packageName, model.className, header, model.isEmbeddable)
    /**
     * The text declares exactly one class, so single() holds.
     */
    val psiClass = file.classes.single()
    /**
     * The full names in the annotations become imports.
     */
    JavaCodeStyleManager.getInstance(project).shortenClassReferences(psiClass.modifierList!!)
    EntityWriter.getInstance(psiClass).addAttributes(model, psiClass, model.attributes, null)
    /**
     * The new file is the only file reported as changed.
     */
    return EntityCreateResult(file, listOf(file))
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): EntityCreator = project.getService(EntityCreator::class.java)
  }
}

/** Creates the id classes named by @IdClass: plain serializable classes with a field for each id attribute. */
object IdClassCreator {
  /** Creates the id class of [model] in [directory] with its id attributes; null when it has none or it exists. */
  fun create(model: EntityModel, directory: PsiDirectory, language: SourceLanguage): PsiJavaFile? =
    model.idClassFqn?.let { createIdClass(directory, it, model.idAttributes) }

  /** Creates the id class [fqn] with [attributes] next to [entityClass]; null when it exists. */
  fun createForExistingClass(entityClass: PsiClass, fqn: String, attributes: List<EntityAttribute>): PsiJavaFile? =
    createIdClass(entityClass.containingFile.containingDirectory, fqn, attributes)

  private fun createIdClass(directory: PsiDirectory, fqn: String, attributes: List<EntityAttribute>): PsiJavaFile? {
    val project = directory.project
    // An existing class leaves everything as it is and gives null.
    if (findClass(project, fqn) != null) return null
    val name = fqn.substringAfterLast('.')
    // A name without a dot goes into the default package.
    val file = createClassFile(project, directory, fqn.substringBeforeLast('.', ""), name, "public class $name", true)
    val psiClass = file.classes.single()
    val factory = JavaPsiFacade.getInstance(project).elementFactory
    // Fields keep the full type names; they are not shortened to imports.
    attributes.forEach { psiClass.add(factory.createFieldFromText("private ${it.type.fqn} ${it.name};", psiClass)) }
    return file
  }
}

private fun findClass(project: Project, fqn: String): PsiClass? = JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project))

/** Adds the file of the class declared by [header] to [directory]; a [serializable] class gets a serialVersionUID when the settings ask for it. */
private fun createClassFile(project: Project, directory: PsiDirectory, packageName: String?, name: String, header: String,
                            serializable: Boolean): PsiJavaFile {
  // serialVersionUID is added only to serializable classes, and only when the project settings ask
  // for it.
  val serialVersionUID = serializable && JpaPluginProjectConfig.getInstance(project).state.generateSerialVersionUID
  // For package a.b, name K and a serializable class this gives "package a.b;", a blank line, then
  // "public class K implements java.io.Serializable {", its body and "}".
  val text = (if (packageName.isNullOrEmpty()) "" else "package $packageName;\n\n") + header +
             (if (serializable) " implements java.io.Serializable" else "") + " {\n" +
             (if (serialVersionUID) "  private static final long serialVersionUID = 1L;\n" else "") + "}\n"
  // The returned file is the copy added to the folder, not the in-memory one.
  return directory.add(PsiFileFactory.getInstance(project).createFileFromText("$name.java", text)) as PsiJavaFile
}
