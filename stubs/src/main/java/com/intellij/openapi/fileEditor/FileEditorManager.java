// Stand-in for the host's editor manager of a project: the editor last opened is the selected one.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class FileEditorManager {
  private Editor selected;
  private final List<VirtualFile> openFiles = new CopyOnWriteArrayList<>();

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public Editor getSelectedTextEditor() {
    return selected;
  }

  /** The tab of the selected editor, or null. */
  public FileEditor getSelectedEditor() {
    Editor editor = selected;
    // Each call makes a new object; the host returns the open one.
    return editor == null ? null : new TextEditor() {
      @Override
      public Editor getEditor() {
        return editor;
      }

      @Override
      public VirtualFile getFile() {
        PsiFile file = editor instanceof EditorImpl impl ? impl.getFile() : null;
        return file == null ? null : file.getVirtualFile();
      }

      @Override
      public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
        return editor.getUserData(key);
      }

      @Override
      public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
        editor.putUserData(key, value);
      }
    };
  }

  /** Opens an editor of [file] and selects it. */
  public Editor openTextEditor(PsiFile file) {
    selected = new EditorImpl(file);
    return selected;
  }

  public void openFile(VirtualFile file, boolean focusEditor) {
    // Only records the file; the host also selects its editor.
    if (!openFiles.contains(file)) openFiles.add(file);
  }

  public VirtualFile[] getOpenFiles() {
    return openFiles.toArray(new VirtualFile[0]);
  }

  /** Opens an editor of the file of [descriptor]; null when the file is not in the project. */
  public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    PsiFile file = com.intellij.psi.impl.source.PsiManagerImpl.getInstance(descriptor.getProject()).findFile(descriptor.getFile().getPath());
    return file == null ? null : openTextEditor(file);
  }
}
