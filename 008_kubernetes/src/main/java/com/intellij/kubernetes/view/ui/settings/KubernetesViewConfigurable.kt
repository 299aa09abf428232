/*
 * Binds a settings page to two stores: the global API settings hold the kubectl path and the list
 * of kubeconfig files, and the logs settings hold the download folder and four flags. The
 * checkboxes are keyed by the same names as the map that stored() builds, so isModified can
 * compare values() and stored() directly, and reset can push the stored flags into the boxes by
 * key. The kubeconfig list is edited as one text joined by the platform path separator. Applying a
 * list that differs from the stored one asks each open project's provider to refresh its
 * configuration.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.ProjectManager
import java.awt.GridLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/** The settings page of the cluster views. */
interface KubernetesViewConfigurableInterface : Configurable

/** The kubectl to run, the kubeconfig files to read, and where and how logs are downloaded and shown. */
class KubernetesViewConfigurable : KubernetesViewConfigurableInterface {
  private val kubectlPath = JTextField()
  private val kubeConfigPaths = JTextField()
  private val downloadPath = JTextField()
  /**
   * A linked map keeps insertion order, so the checkboxes appear on the page in this order; its
   * keys must match those of stored(), because apply and reset look them up with getValue, which
   * throws on a missing key.
   */
  private val checkBoxes = linkedMapOf(
    "askWhereToDownload" to JCheckBox(message("KubernetesViewConfigurable.askWhereToDownload")),
    "timestampedLogName" to JCheckBox(message("KubernetesViewConfigurable.timestampedLogName")),
    "dropAnsi" to JCheckBox(message("KubernetesViewConfigurable.dropAnsi")),
    "openEventLogsInEditor" to JCheckBox(message("KubernetesViewConfigurable.openEventLogsInEditor")),
  )

  override fun getDisplayName(): String = message("KubernetesViewConfigurable.displayName")

  /**
   * The grid has two columns: each label sits beside its field, and each checkbox is paired with
   * an empty label to fill its row.
   */
  override fun createComponent(): JComponent = JPanel(GridLayout(0, 2)).apply {
    add(JLabel(message("KubernetesViewConfigurable.kubectlPath"))); add(kubectlPath)
    add(JLabel(message("KubernetesViewConfigurable.kubeConfigPaths"))); add(kubeConfigPaths)
    add(JLabel(message("KubernetesViewConfigurable.downloadPath"))); add(downloadPath)
    checkBoxes.values.forEach { add(it); add(JLabel()) }
  }

  private fun values(): Map<String, Boolean> = checkBoxes.mapValues { it.value.isSelected }

  private fun stored(): Map<String, Boolean> = with(KubernetesLogsSettings.getInstance()) {
    mapOf("askWhereToDownload" to askWhereToDownload, "timestampedLogName" to timestampedLogName, "dropAnsi" to dropAnsi,
          "openEventLogsInEditor" to openEventLogsInEditor)
  }

  override fun isModified(): Boolean {
    val settings = KubernetesApiGlobalSettings.getInstance()
    // The field is compared with the list joined by the path separator, the same form reset
    // writes, so an untouched page is not modified; orEmpty lets a blank folder field match a
    // stored null.
    return kubectlPath.text != settings.kubectlPath || kubeConfigPaths.text != settings.kubeConfigPaths.joinToString(java.io.File.pathSeparator) ||
           downloadPath.text != KubernetesLogsSettings.getInstance().downloadPath.orEmpty() || values() != stored()
  }

  override fun apply() {
    with(KubernetesApiGlobalSettings.getInstance()) {
      kubectlPath = this@KubernetesViewConfigurable.kubectlPath.text
      // Blank segments are dropped, so with ':' as the separator "a::b:" gives [a, b]; when the
      // result equals the stored list, no provider is refreshed.
      val paths = this@KubernetesViewConfigurable.kubeConfigPaths.text.split(java.io.File.pathSeparator).filter { it.isNotBlank() }
      if (paths != kubeConfigPaths) {
        kubeConfigPaths = paths
        // the open projects' views show the contexts of the files now chosen
        ProjectManager.getInstance().openProjects.forEach { KubernetesApiProvider.getInstance(it).refreshConfigurationAsync() }
      }
    }
    with(KubernetesLogsSettings.getInstance()) {
      // A blank folder is stored as null, which reset turns back into an empty field.
      downloadPath = this@KubernetesViewConfigurable.downloadPath.text.ifBlank { null }
      val values = values()
      askWhereToDownload = values.getValue("askWhereToDownload")
      timestampedLogName = values.getValue("timestampedLogName")
      dropAnsi = values.getValue("dropAnsi")
      openEventLogsInEditor = values.getValue("openEventLogsInEditor")
    }
  }

  override fun reset() {
    with(KubernetesApiGlobalSettings.getInstance()) {
      this@KubernetesViewConfigurable.kubectlPath.text = kubectlPath
      this@KubernetesViewConfigurable.kubeConfigPaths.text = kubeConfigPaths.joinToString(java.io.File.pathSeparator)
    }
    downloadPath.text = KubernetesLogsSettings.getInstance().downloadPath.orEmpty()
    stored().forEach { (key, value) -> checkBoxes.getValue(key).isSelected = value }
  }
}
