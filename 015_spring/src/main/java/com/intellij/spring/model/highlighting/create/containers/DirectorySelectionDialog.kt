/*
 * Builds a modal dialog that asks the user for a source root and a package, and returns them as a
 * VirtualFile and a slash-separated directory path. The constructor fills the root combo box in
 * the given order and works out a default package from the context file's directory relative to
 * the default root. It then preselects the matching root and only afterwards calls init(), which
 * builds the panel from the already created fields. Callers read the two getters once the dialog
 * has closed.
 */
package com.intellij.spring.model.highlighting.create.containers

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.refactoring.ui.PackageNameReferenceEditorCombo
import com.intellij.spring.SpringBundle
import com.intellij.spring.create.SpringComponentContainerProvider
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JPanel

internal class DirectorySelectionDialog(project: Project,
                                        context: SpringComponentContainerProvider.Context,
                                        sourceRoots: List<SourceRootInfo>,
                                        defaultSourceRoot: VirtualFile? = null) : DialogWrapper(project, true) {
    private val sourceRootsComboBox: ComboBox<SourceRootInfo>
    private val packageNameField: PackageNameReferenceEditorCombo

    init {
        title = SpringBundle.message("spring.component.container.custom.package.dialog.title")

        val model = DefaultComboBoxModel<SourceRootInfo>()
        // When the first element is added, DefaultComboBoxModel selects it, so a selection exists
        // even if no root matches below.
        sourceRoots.forEach { model.addElement(it) }

        sourceRootsComboBox = ComboBox()
        sourceRootsComboBox.setModel(model)
        sourceRootsComboBox.setRenderer(DirectorySelectionDialogClosure2())

        val containingFile = context.context?.containingFile
        var defaultPackage = ""
        val containingDirectory = containingFile?.containingDirectory
        if (containingDirectory != null && defaultSourceRoot != null) {
            // A directory at src/main/java/com/foo under the root src/main/java gives "com/foo",
            // which becomes "com.foo". If the directory is not under the root, the result is null
            // and the package stays empty.
            val relativePath =
                VfsUtil.getRelativePath(containingDirectory.virtualFile, defaultSourceRoot)
            if (relativePath != null) {
                defaultPackage = relativePath.replace('/', '.')
            }
        }
        packageNameField = PackageNameReferenceEditorCombo(
            defaultPackage,
            project, "spring.component.package",
            SpringBundle.message("spring.component.container.custom.package.dialog.select.package")
        )

        if (defaultSourceRoot != null) {
            // Roots are compared by path string, and the first match wins.
            for (i in 0 until model.getSize()) {
                val element = model.getElementAt(i)
                if (element.sourceRoot.path == defaultSourceRoot.path) {
                    sourceRootsComboBox.setSelectedIndex(i)
                    break
                }
            }
        } else if (!sourceRoots.isEmpty()) {
            sourceRootsComboBox.setSelectedIndex(0)
        }

        // Must come last, because DialogWrapper.init() calls createCenterPanel, which uses both
        // fields.
        init()
    }

    fun getSelectedSourceRoot(): VirtualFile {
        return (sourceRootsComboBox.getSelectedItem() as SourceRootInfo).sourceRoot
    }

    fun getSelectedDirectory(): String {
        // Turns the dotted package back into a path, so "com.foo" becomes "com/foo".
        return packageNameField.getText().replace('.', '/')
    }

    override fun createCenterPanel(): JComponent {
        val panel = FormBuilder.createFormBuilder()
            .addLabeledComponent(
                SpringBundle.message("spring.component.container.custom.package.dialog.source.root"),
                sourceRootsComboBox
            )
            .addLabeledComponent(
                SpringBundle.message("spring.component.container.custom.package.dialog.package"),
                packageNameField
            )
            .addComponentFillVertically(JPanel(), 0)
            .panel
        // JBUI.size scales the 500 by 100 size for the current screen scaling.
        panel.setPreferredSize(JBUI.size(500, 100))
        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return packageNameField
    }
}
