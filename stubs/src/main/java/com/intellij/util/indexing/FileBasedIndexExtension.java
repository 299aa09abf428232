// Stand-in for the host's file index declared by a plugin (extension point fileBasedIndex): which files it reads and the
// keys and values its indexer takes from each.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

public abstract class FileBasedIndexExtension<K, V> {
  public abstract ID<K, V> getName();

  public abstract DataIndexer<K, V, FileContent> getIndexer();

  public abstract FileBasedIndex.InputFilter getInputFilter();

  public interface DataIndexer<K, V, Data> {
    Map<K, V> map(Data inputData);
  }

  /** A file handed to an indexer: the file, its text and its PSI. */
  public interface FileContent {
    VirtualFile getFile();

    CharSequence getContentAsText();

    com.intellij.psi.PsiFile getPsiFile();
  }
}
