package com.intellij.kubernetes.view.inEditor

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.testFramework.LightVirtualFile
import javax.swing.JComponent

/** Whether a node's content opens in an editor instead of the Services view. */
val showServiceViewContentInEditor: Boolean get() = AdvancedSettings.getBoolean("kubernetes.services.content.in.editor")

/** Whether selecting a node previews its content in an editor. */
val showServiceViewContentPreviewInEditor: Boolean get() = AdvancedSettings.getBoolean("kubernetes.services.content.preview.in.editor")

/** The component that an editor file of a node shows. */
val SERVICE_VIEW_CONTENT: Key<JComponent> = Key.create("kubernetes.service.view.content")

/** Opens the content [component] of a node in an editor named after its presentation. */
fun showContentInEditor(project: Project, component: JComponent, descriptor: ServiceViewDescriptor, presentation: ItemPresentation,
                        id: String, owner: Any, preview: Boolean = false) {
  // Named after the presentable text, else the id; the file has no text, as the component is shown
  // instead.
  val file = LightVirtualFile(presentation.presentableText ?: id, "")
  // The component rides on the file under SERVICE_VIEW_CONTENT, the key that names what an editor
  // file of a node shows. Each call makes a new file.
  file.putUserData(SERVICE_VIEW_CONTENT, component)
  // The focus flag is the inverse of preview, so a preview opens without taking focus.
  FileEditorManager.getInstance(project).openFile(file, !preview)
}
