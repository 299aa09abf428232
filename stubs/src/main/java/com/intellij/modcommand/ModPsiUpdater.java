// Stand-in for the host's updater that a quick fix edits the file through; here the fix edits the file itself.
package com.intellij.modcommand;

public interface ModPsiUpdater {
}
