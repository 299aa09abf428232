// Stand-in for the host's editors of one client in a project (a per-client service): the editor it opened last is its
// selected one.
package com.intellij.openapi.fileEditor

class ClientFileEditorManager : FileEditorManager()
