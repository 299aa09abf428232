// Stand-in for the host's shared starter-wizard types: a library's links and the wizard's settings.
package com.intellij.ide.starters.shared

enum class LibraryLinkType { REFERENCE, GUIDE, WEBSITE }

class LibraryLink(val type: LibraryLinkType, val url: String, val title: String? = null)

/** The settings of a starter wizard; the dependency editor uses none. */
class StarterWizardSettings
