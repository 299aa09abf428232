/*
 * Each method writes one info line to the IDE log. The line names the event, its arguments and the
 * project's name, and null arguments print as "null".
 */
package com.intellij.spring

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

/** Usage events of the Spring support: written to the log, nothing is sent. */
object SpringFeatureUsagesCollector {
  private val LOG = logger<SpringFeatureUsagesCollector>()

  fun beanCreatedEvent(project: Project, displayName: String?, templateName: String, langId: String?) {
    LOG.info("spring usage: bean.created template=$templateName display=$displayName lang=$langId project=${project.name}")
  }

  fun beanGeneratedEvent(project: Project, displayName: String?, templateName: String, langId: String?) {
    LOG.info("spring usage: bean.generated template=$templateName display=$displayName lang=$langId project=${project.name}")
  }

  /**
   * Unlike the two bean events, this one records where the request came from, the container, and
   * the file type rather than a language id.
   */
  fun beanFromUnresolvedReferenceEvent(project: Project, source: String, templateName: String, container: String, fileType: String?) {
    LOG.info("spring usage: bean.from.unresolved source=$source template=$templateName container=$container file=$fileType project=${project.name}")
  }
}
