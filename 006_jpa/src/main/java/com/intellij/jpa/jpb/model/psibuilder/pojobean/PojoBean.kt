package com.intellij.jpa.jpb.model.psibuilder.pojobean

import com.intellij.jpa.jpb.model.core.util.Fqn
import com.intellij.jpa.jpb.model.psibuilder.common.PsiMemberInsertionPlace
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifier
import com.intellij.psi.impl.source.PsiClassImpl

/** A field to write: its name, type and annotations. */
class FieldModel(val name: String, val type: Fqn) {
  val annotations = mutableListOf<String>()
}

/** Builds a field: `field("id", Fqn("Long", null)) { annotation("javax.persistence.Id") }`. */
fun field(name: String, type: Fqn, init: FieldModel.() -> Unit = {}): FieldModel = FieldModel(name, type).apply(init)

fun FieldModel.annotation(fqn: String) {
  annotations += fqn
}

/** How the class's properties are written: the fields' visibility, and whether they have getters and setters. */
data class PojoBeanConfiguration(val fieldModifier: String, val accessors: Boolean) {
  companion object {
    /** The way the class's own fields are written: private fields with getters when its first field is so. */
    @JvmStatic
    fun guessForPsiClass(psiClass: PsiClass): PojoBeanConfiguration {
      // Only instance fields count; with none, private fields with accessors are assumed.
      val first = psiClass.fields.firstOrNull { !it.hasModifierProperty(PsiModifier.STATIC) }
        ?: return PojoBeanConfiguration(PsiModifier.PRIVATE, true)
      // A package-private field gives an empty modifier.
      val modifier = listOf(PsiModifier.PRIVATE, PsiModifier.PROTECTED, PsiModifier.PUBLIC).firstOrNull { first.hasModifierProperty(it) } ?: ""
      // Getters are looked up in this class only, without superclasses, by "get" or "is" plus the
      // capitalized field name.
      val accessors = psiClass.findMethodsByName("get" + StringUtil.capitalize(first.name), false).isNotEmpty() ||
                      psiClass.findMethodsByName("is" + StringUtil.capitalize(first.name), false).isNotEmpty()
      return PojoBeanConfiguration(modifier, accessors)
    }
  }
}

/** Writes the properties of Java classes. */
class PojoBeanWriter private constructor() {
  /** Adds the field [field] to [psiClass] at [place], with a getter and a setter when [configuration] has them. */
  fun addAttribute(configuration: PojoBeanConfiguration, psiClass: PsiClass, field: FieldModel, place: PsiMemberInsertionPlace): PsiField {
    val factory = JavaPsiFacade.getInstance(psiClass.project).elementFactory
    // Each annotation is written as "@fqn " ahead of the modifier, e.g. "@javax.persistence.Id
    // private java.lang.Long id;".
    val annotations = field.annotations.joinToString("") { "@$it " }
    // An empty modifier writes no stray space before the type.
    val modifier = if (configuration.fieldModifier.isEmpty()) "" else configuration.fieldModifier + " "
    val psiField = factory.createFieldFromText("$annotations$modifier${field.type.fullName} ${field.name};", psiClass)
    val added = insert(psiClass, psiField, place) as PsiField
    // The getter and setter always go at the end of the class, whatever the place.
    if (configuration.accessors) {
      val capitalized = StringUtil.capitalize(field.name)
      psiClass.add(factory.createMethodFromText("public ${field.type.fullName} get$capitalized() { return ${field.name}; }", psiClass))
      psiClass.add(factory.createMethodFromText("public void set$capitalized(${field.type.fullName} ${field.name}) { this.${field.name} = ${field.name}; }", psiClass))
    }
    return added
  }

  private fun insert(psiClass: PsiClass, member: PsiElement, place: PsiMemberInsertionPlace): PsiElement {
    // Direct insertion into the member list needs PsiClassImpl; any other class gets the member at
    // the end.
    val impl = psiClass as? PsiClassImpl ?: return psiClass.add(member)
    val anchor = place.after ?: place.before ?: return psiClass.add(member)
    // An anchor that is not a member of this class falls back to the end.
    val index = impl.members.indexOf(anchor)
    if (index < 0) return psiClass.add(member)
    // After an anchor means one past its index; before means at its index.
    impl.members.add(if (place.after != null) index + 1 else index, impl.adopt(member))
    impl.changed()
    return member
  }

  companion object {
    /** The writer of [element]'s language, or null for another than Java. */
    @JvmStatic
    fun getInstance(element: PsiElement): PojoBeanWriter? = if (element.language == JavaLanguage.INSTANCE) PojoBeanWriter() else null
  }
}
