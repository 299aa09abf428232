// Stand-in for the host's word index: the words of each file of a scope are read from the file itself.
package com.intellij.psi.impl.cache;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public final class CacheManager {
  private static final CacheManager INSTANCE = new CacheManager();

  public static CacheManager getInstance(Project project) {
    return INSTANCE;
  }

  /** Hands each file of the scope that holds all the words to the processor; false when the processor stopped. */
  public boolean processVirtualFilesWithAllWords(Collection<String> words, short context, GlobalSearchScope scope, boolean caseSensitively,
                                                 Processor<? super VirtualFile> processor) {
    // Ignores context, which in the host limits matches to code, comments or string literals.
    Collection<VirtualFile> files = scope.getFiles();
    if (files == null) return true;
    for (VirtualFile file : files) {
      Set<String> fileWords;
      try {
        String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        fileWords = Arrays.stream(text.split("[^\\p{L}\\p{N}_]+"))
          .map(word -> caseSensitively ? word : word.toLowerCase()).collect(Collectors.toSet());
      }
      catch (IOException e) {
        continue;
      }
      boolean all = words.stream().allMatch(word -> fileWords.contains(caseSensitively ? word : word.toLowerCase()));
      if (all && !processor.process(file)) return false;
    }
    return true;
  }
}
