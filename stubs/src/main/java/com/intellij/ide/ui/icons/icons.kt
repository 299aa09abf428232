// Stand-in for the host's serializable icon ids: an icon by reference.
package com.intellij.ide.ui.icons

import javax.swing.Icon

data class IconId(val icon: Icon)

fun Icon.rpcId(): IconId = IconId(this)
