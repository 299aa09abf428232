// Stand-in for the host's embedded browser (a renderer, not rebuilt): its panel only, which a client shows itself.
package com.intellij.ui.jcef

import javax.swing.JPanel

class JBCefBrowser {
  class MyPanel : JPanel()

  val component: MyPanel = MyPanel()
}
