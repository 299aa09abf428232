// Stand-in for the host's file dialogs: a Swing file chooser; with no display the dialog is cancelled.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import javax.swing.JFileChooser;
import java.io.File;

public final class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static FileChooserFactory getInstance() {
    return INSTANCE;
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
    return filename -> {
      if (ApplicationManager.getApplication().isHeadlessEnvironment()) return null;
      JFileChooser chooser = new JFileChooser(project == null || project.getBasePath() == null ? null : new File(project.getBasePath()));
      chooser.setDialogTitle(descriptor.getTitle());
      chooser.setSelectedFile(new File(filename));
      return chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? new VirtualFileWrapper(chooser.getSelectedFile()) : null;
    };
  }
}
