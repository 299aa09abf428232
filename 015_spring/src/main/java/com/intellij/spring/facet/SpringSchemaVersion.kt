package com.intellij.spring.facet

/** The forms of Spring's XML configuration, each with its file template. */
enum class SpringSchemaVersion(val templateName: String) {
  /**
   * templateName is the name of the file template each form is created from.
   */
  SPRING_1_DTD("spring-beans-1.x.xml"),
  SPRING_2_DTD("spring-beans-2.x.xml"),
  SPRING_SCHEMA("spring-beans-schema.xml"),
}
