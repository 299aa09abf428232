/*
 * Turns a Spring Boot application configuration properties file into logical structure elements.
 * Each property becomes a Property holding its key, its value and a smart pointer to its PSI
 * element, and indexed entries are collapsed into one. The resulting list goes to the inherited
 * groupProperties together with the file's module. A file with no module, one not recognised as
 * application configuration, or one with no properties yields an empty list.
 */
package com.intellij.spring.boot.application.structure

import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.module.ModuleUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.spring.boot.model.SpringBootConfigurationFileService

class ApplicationPropertiesLogicalElementsProvider : AbstractApplicationPropertiesLogicalElementsProvider<PropertiesFile>() {

  override fun getElements(parent: PropertiesFile): List<Any> {
    // The module lookup and the configuration-file check both need a PsiFile; an implementation
    // that is not one yields no elements.
    val propertiesFile = parent as? PsiFile ?: return emptyList()
    val module = ModuleUtil.findModuleForPsiElement(propertiesFile) ?: return emptyList()
    if (SpringBootConfigurationFileService.getInstance().isApplicationConfigurationFile(propertiesFile)) {
      val properties = parent.properties
      if (properties.isEmpty()) return emptyList()
      var hasArray = false
      val myProperties = properties.map {
        val myProperty = Property(it.key, it.value, SmartPointerManager.createPointer(it.psiElement))
        // A key ending in "]" marks an indexed entry; the flag lets the grouping pass be skipped
        // when there are none.
        if (myProperty.key?.endsWith("]") == true) {
          hasArray = true
        }
        myProperty
      }
      if (hasArray) {
        // merge indexed keys like "list[0]", "list[1]" into a single "list" property
        val arrayGroupedProperties = myProperties.groupBy { it.key?.substringBefore('[') }.map {
          // A group of one keeps its original Property, so a lone "list[0]" keeps its indexed key.
          if (it.value.size == 1) return@map it.value.first()
          // Values are joined in file order; for example, "a" and "b" become "[a, b]", and
          // navigation goes to the first entry.
          Property(it.key, it.value.joinToString(", ", "[", "]") { p -> p.value.toString() }, it.value.first().psiElementPointer)
        }
        return groupProperties(module, arrayGroupedProperties)
      }
      else {
        return groupProperties(module, myProperties)
      }
    }
    return emptyList()
  }
}
