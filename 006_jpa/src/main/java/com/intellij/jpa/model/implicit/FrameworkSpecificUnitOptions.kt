package com.intellij.jpa.model.implicit

/**
 * Connection settings of the frameworks that configure JPA in their own files, keyed by their dotted names ("*" stands for
 * any one name, such as a data source's), each with the JPA property it sets; and the JPA properties in each provider's
 * notation.
 */
object FrameworkSpecificUnitOptions {
  private const val URL = "javax.persistence.jdbc.url"
  private const val USER = "javax.persistence.jdbc.user"
  private const val PASSWORD = "javax.persistence.jdbc.password"
  private const val DRIVER = "javax.persistence.jdbc.driver"

  /**
   * A linked map keeps this order, and the regex map built from it keeps the same order.
   */
  val allKeyValuesSet: Map<String, String> = linkedMapOf(
    "spring.datasource.url" to URL,
    "spring.datasource.username" to USER,
    "spring.datasource.password" to PASSWORD,
    "spring.datasource.driver-class-name" to DRIVER,
    "quarkus.datasource.jdbc.url" to URL,
    "quarkus.datasource.username" to USER,
    "quarkus.datasource.password" to PASSWORD,
    "datasources.*.url" to URL,
    "datasources.*.username" to USER,
    "datasources.*.password" to PASSWORD,
    "datasources.*.driverClassName" to DRIVER,
  )

  /**
   * Each "*" becomes one dotted-name segment, and the rest is matched literally. The pattern from
   * "datasources.*.url" matches "datasources.main.url" but not "datasources.a.b.url".
   */
  val allKeyValuesRegexSet: Map<Regex, String> =
    allKeyValuesSet.entries.associate { (key, jpaKey) -> Regex(key.split("*").joinToString("[^.]+") { Regex.escape(it) }) to jpaKey }

  /**
   * Every provider map covers all four JPA keys, the driver included, though the Quarkus keys set
   * no driver.
   */
  val jpaToHibernate: Map<String, String> = mapOf(URL to "hibernate.connection.url", USER to "hibernate.connection.username",
                                                  PASSWORD to "hibernate.connection.password", DRIVER to "hibernate.connection.driver_class")
  val jpaToOpenJpa: Map<String, String> = mapOf(URL to "openjpa.ConnectionURL", USER to "openjpa.ConnectionUserName",
                                                PASSWORD to "openjpa.ConnectionPassword", DRIVER to "openjpa.ConnectionDriverName")
  val jpaToToplink: Map<String, String> = mapOf(URL to "toplink.jdbc.url", USER to "toplink.jdbc.user",
                                                PASSWORD to "toplink.jdbc.password", DRIVER to "toplink.jdbc.driver")
  val jpaToEclipseLink: Map<String, String> = mapOf(URL to "eclipselink.jdbc.url", USER to "eclipselink.jdbc.user",
                                                    PASSWORD to "eclipselink.jdbc.password", DRIVER to "eclipselink.jdbc.driver")
}
