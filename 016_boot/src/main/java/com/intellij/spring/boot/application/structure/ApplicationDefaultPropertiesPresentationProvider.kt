/*
 * Gives the logical-structure node for application default properties its name, taken from the
 * Spring Boot API bundle, and the Spring Boot icon, the same for every element, null included.
 */
package com.intellij.spring.boot.application.structure

import com.intellij.ide.presentation.PresentationProvider
import com.intellij.spring.boot.SpringBootApiBundle
import com.intellij.spring.boot.SpringBootApiIcons
import javax.swing.Icon

internal class ApplicationDefaultPropertiesPresentationProvider : PresentationProvider<ApplicationDefaultPropertiesElementsProvider>() {
  override fun getName(t: ApplicationDefaultPropertiesElementsProvider?): String = SpringBootApiBundle.message("logical.spring.default.properties")

  override fun getIcon(t: ApplicationDefaultPropertiesElementsProvider?): Icon = SpringBootApiIcons.SpringBoot
}
