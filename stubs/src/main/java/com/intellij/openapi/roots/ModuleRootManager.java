// Stand-in for the host's roots of a module: its source folders by kind and its libraries (Maven coordinates), as the
// start or a test adds them.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LightVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModuleRootManager {
  private static final Key<ModuleRootManager> KEY = Key.create("ModuleRootManager");

  private final Map<String, JpsModuleSourceRootType<?>> sourceRoots = new LinkedHashMap<>();
  private final List<String> libraries = new java.util.concurrent.CopyOnWriteArrayList<>();

  public static synchronized ModuleRootManager getInstance(Module module) {
    ModuleRootManager manager = module.getUserData(KEY);
    if (manager == null) module.putUserData(KEY, manager = new ModuleRootManager());
    return manager;
  }

  public synchronized void addSourceRoot(String path, JpsModuleSourceRootType<?> type) {
    sourceRoots.put(path, type);
  }

  /** The source folders of [type]. */
  public synchronized List<VirtualFile> getSourceRoots(JpsModuleSourceRootType<?> type) {
    List<VirtualFile> result = new ArrayList<>();
    sourceRoots.forEach((path, rootType) -> {
      // Roots are in-memory files made from the path here; the platform returns the folders from
      // its file system.
      if (rootType.equals(type)) result.add(new LightVirtualFile(path, ""));
    });
    return result;
  }

  public synchronized VirtualFile[] getSourceRoots() {
    return sourceRoots.keySet().stream().map(com.intellij.openapi.vfs.LightVirtualDirectory::new).toArray(VirtualFile[]::new);
  }

  public synchronized JpsModuleSourceRootType<?> getSourceRootType(VirtualFile root) {
    return sourceRoots.get(root.getPath());
  }

  /** Adds a library by its Maven coordinates ("group:artifact" or "group:artifact:version"). */
  public void addLibrary(String coordinates) {
    libraries.add(coordinates);
  }

  public List<String> getLibraries() {
    return libraries;
  }
}
