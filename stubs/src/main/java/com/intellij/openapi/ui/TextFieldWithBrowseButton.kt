// Stand-in for the host's text field with a browse button: the text field alone, as no file chooser is shown here.
package com.intellij.openapi.ui

import javax.swing.JTextField

class TextFieldWithBrowseButton(val browseDialogTitle: String?) : JTextField()
