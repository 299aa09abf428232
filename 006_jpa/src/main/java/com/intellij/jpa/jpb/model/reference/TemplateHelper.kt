package com.intellij.jpa.jpb.model.reference

import com.intellij.jpa.jpb.model.model.EnumType
import com.intellij.jpa.jpb.model.model.SourceLanguage
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiMember
import org.jetbrains.uast.UClass

/** What the code of a class's language (and its code generators, such as Lombok) already gives a class, and how code is added to it. */
class TemplateHelper private constructor() {
  /** Whether the class gets a no-arg constructor without writing one (Lombok's @NoArgsConstructor). */
  fun isDontNeedNoArgConstructor(aClass: UClass): Boolean = aClass.javaPsi.hasAnnotation("lombok.NoArgsConstructor")

  /** Creates the enum [enumType], with no constants yet, in [directory]. */
  fun createEnumClass(directory: PsiDirectory, enumType: EnumType, language: SourceLanguage?): PsiFile {
    // An empty package name writes no package line.
    val text = enumType.packageName.let { if (it.isEmpty()) "" else "package $it;\n\n" } + "public enum ${enumType.className} {\n}\n"
    // The file name comes from the class name, so it matches the public enum inside.
    return directory.add(PsiFileFactory.getInstance(directory.project).createFileFromText("${enumType.className}.java", text)) as PsiFile
  }

  /** Adds the line comment [text] as the last member of [psiClass]. */
  fun addCommentToEndOfClass(psiClass: PsiClass, text: String) {
    psiClass.add(JavaPsiFacade.getInstance(psiClass.project).elementFactory.createCommentFromText("// $text", psiClass))
  }

  /** Adds [member] to [psiClass]; returns the member added. */
  fun addFieldToClass(psiClass: PsiClass, member: PsiMember): PsiMember? = psiClass.add(member) as? PsiMember

  companion object {
    /** The helper of [psiClass]'s language; Java is the one language here. */
    @JvmStatic
    fun getInstance(psiClass: PsiClass): TemplateHelper? = TemplateHelper()

    /** The helper of [language] in [project]. */
    @JvmStatic
    fun getInstance(project: Project, language: Language): TemplateHelper? = TemplateHelper()
  }
}
