// Stand-in for the maker's walk from a component to its root.
package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Component

fun Component.pathToRoot(): List<Component> = generateSequence(this) { it.parent }.toList()
