// Stand-in for the host's data keys of edit providers.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.CopyProvider;
import com.intellij.ide.CutProvider;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.PasteProvider;

/**
 * Final and standalone in this stub, whereas IntelliJ's PlatformDataKeys extends
 * PlatformCoreDataKeys and so offers those keys too.
 */
public final class PlatformDataKeys {
  public static final DataKey<Object> SELECTED_ITEM = PlatformCoreDataKeys.SELECTED_ITEM;
  public static final DataKey<com.intellij.openapi.wm.StatusBar> STATUS_BAR = DataKey.create("STATUS_BAR");
  public static final DataKey<com.intellij.openapi.fileEditor.FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
  public static final DataKey<com.intellij.openapi.vfs.VirtualFile[]> VIRTUAL_FILE_ARRAY = CommonDataKeys.VIRTUAL_FILE_ARRAY;
  public static final DataKey<DeleteProvider> DELETE_ELEMENT_PROVIDER = DataKey.create("deleteElementProvider");
  public static final DataKey<CopyProvider> COPY_PROVIDER = DataKey.create("copyProvider");
  public static final DataKey<CutProvider> CUT_PROVIDER = DataKey.create("cutProvider");
  public static final DataKey<PasteProvider> PASTE_PROVIDER = DataKey.create("pasteProvider");

  private PlatformDataKeys() {
  }
}
