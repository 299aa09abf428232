// Stand-in for the liquibase-common plugin's changelog node of a preview tree: the file it goes to.
package com.intellij.liquibase.common.gui

data class ChangeLogModel(val fileName: String)
