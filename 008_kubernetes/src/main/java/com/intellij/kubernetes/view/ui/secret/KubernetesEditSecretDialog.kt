package com.intellij.kubernetes.view.ui.secret

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.ui.DialogWrapper
import io.kubernetes.client.openapi.models.V1Secret
import java.awt.BorderLayout
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea

/** One key of a secret and where its value comes from. */
sealed class SecretEntry(val key: String)

/** A value typed in as text. */
class KeyValueEntry(key: String, val value: String) : SecretEntry(key) {
  /**
   * The typed text is stored as its UTF-8 bytes.
   */
  fun getValueBytes(): ByteArray = value.toByteArray(Charsets.UTF_8)
}

/** A value read from a file. */
class FileSecretEntry(key: String, val path: Path) : SecretEntry(key) {
  /**
   * The file is read at each call, not when the entry is made.
   */
  fun fileBytes(): ByteArray = Files.readAllBytes(path)
}

/**
 * Edits the keys of a secret as `key=value` lines, a value `@path` being the contents of that
 * file, and a line starting with a space continuing the value above it on a new line; the
 * entries are read from the text when the dialog is closed with OK.
 */
class KubernetesEditSecretDialog(private val secret: V1Secret, apiModel: KubernetesApiModelInterface) :
  DialogWrapper(apiModel.project) {

  /**
   * Bytes are shown as UTF-8. Each line break in a value is written as "\n " so that reading it
   * back rejoins it: key a, value "x\ny" gives "a=x" then " y".
   */
  val text = JTextArea(secret.data.orEmpty().entries.joinToString("\n") { (key, value) -> key + "=" + String(value, Charsets.UTF_8).replace("\n", "\n ") }, 12, 60)

  init {
    title = KubernetesBundle.message("KubernetesEditSecretDialog.title", secret.metadata?.name)
    init()
  }

  override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).apply { add(JScrollPane(text), BorderLayout.CENTER) }

  /**
   * A line starting with a space joins the one before it, without that space. Lines with no '='
   * are dropped. The key is trimmed but the value is not, and the value is everything after the
   * first '=', so "k=a=b" gives "a=b". "k=@/f" reads the file /f. Duplicate keys are all kept
   * here.
   */
  fun getSecretData(): List<SecretEntry> = text.text.lines().fold(mutableListOf<String>()) { acc, line ->
    if (line.startsWith(" ") && acc.isNotEmpty()) acc[acc.lastIndex] += "\n" + line.substring(1) else acc.add(line)
    acc
  }.filter { '=' in it }.map { line ->
    val key = line.substringBefore('=').trim()
    val value = line.substringAfter('=')
    if (value.startsWith("@")) FileSecretEntry(key, Path.of(value.substring(1))) else KeyValueEntry(key, value)
  }
}
