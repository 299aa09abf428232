/*
 * Collects the on-screen regions of Lux frontend panels and backend controls within a component
 * tree and fills them over that tree in translucent colors taken from the registry. paintLuxAreas
 * walks the tree in pre-order and passes each showing JComponent, together with its chain of
 * parents, to AreaPainter.handleComponent. That method adds or subtracts visible bounds in two
 * shared Area fields and an outline path, depending on which kind of highlighted ancestor is
 * nearest. Trees, tables and lists that have no highlighted ancestor have their cell renderers
 * inspected instead. paint must run only after every component has been handled. Registry keys and
 * a client-property key come from a cached string decoder in the companion object.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * Paints over [root] the areas of the remote (Lux) panels and of the backend controls that it shows, each in the
 * color the registry gives for it.
 */
internal fun paintLuxAreas(root: Component, g: Graphics2D) {
  // One painter collects the regions for the whole traversal, so the shapes are filled in a single
  // pass at the end.
  val painter = AreaPainter(root, g)
  for (component in UIUtil.uiTraverser(root).preOrderDfsTraversal()) {
    if (component !is JComponent || !component.isShowing) continue
    // The parent chain starts with the component itself, which is why handleComponent skips its
    // first element.
    painter.handleComponent(component, JBIterable.from(generateSequence<Component>(component) { it.parent }.asIterable()))
  }
  painter.paint()
}

private class AreaPainter(val drawComponent: Component, val g: Graphics2D) {
  /**
   * Union of backend-control regions in drawComponent coordinates, filled with the backend color.
   */
  private val beControlShape = Area()
  /**
   * Union of Lux panel regions that are not covered by nested plain components or backend
   * controls.
   */
  private val luxControlShape = Area()
  /**
   * Outlines of Lux panels nested directly inside a backend control, drawn opaque on top of the
   * fills.
   */
  private val beControlLine = GeneralPath()

  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // Null when no ancestor is of either kind; the nullable extension checks then return false.
    val nearestHighlightedParent = parents.skip(1).find { it.isLuxControl() || it.isBeControl() }
    val isBeControl = component.isBeControl()
    val isLuxControl = component.isLuxControl()
    val isParentBeControl = nearestHighlightedParent.isBeControl()
    val isParentLuxControl = nearestHighlightedParent.isLuxControl()
    // A component of the same kind as its nearest highlighted ancestor lies inside bounds that
    // were already added, so it changes nothing.
    if (isBeControl && isParentBeControl) {
      return
    }
    if (isLuxControl && isParentLuxControl) {
      return
    }
    if (isBeControl) {
      val bounds = component.visibleBounds(drawComponent)
      beControlShape.add(Area(bounds))
      // A backend control inside a Lux panel is cut out of the Lux area so it shows only the
      // backend color. For example, a panel spanning x 0..100 with a control at 20..40 leaves Lux
      // area at 0..20 and 40..100.
      if (!isParentLuxControl) return
      luxControlShape.subtract(Area(bounds))
    }
    else if (isLuxControl) {
      val bounds = component.visibleBounds(drawComponent)
      luxControlShape.add(Area(bounds))
      // A Lux panel inside a backend control is cut out of the backend area and also outlined.
      if (!isParentBeControl) return
      beControlLine.append(bounds, false)
      beControlShape.subtract(Area(bounds))
    }
    else if(isParentLuxControl) {
      val bounds = component.visibleBounds(drawComponent)
      luxControlShape.subtract(Area(bounds))
      beControlShape.subtract(Area(bounds))
    }
    else if(!isParentBeControl) {
      handleRenderersIfNeeded(component)
    }
  }

  fun handleRenderersIfNeeded(component: JComponent) {
    // The registry flag chooses between inspecting every cell and inspecting only the first row or
    // item.
    val preciseHighlighting = Registry.get(decodeString(-985515330 - 32338, -985515330 - 37075, 81410119553014L.toInt())).asBoolean()
    when (component) {
      is JTree -> {
        for (i in 0 until component.rowCount) {
          val nodeValue = component.getPathForRow(i).lastPathComponent
          val rendererComponent = component.cellRenderer.getTreeCellRendererComponent(component, nodeValue, false, false, true, i, false)
          // The renderer is given the row's bounds so that layout and the coordinate shift in
          // handleRenderer place its children at the row's position.
          rendererComponent.bounds = component.getRowBounds(i)
          handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)
          if(!preciseHighlighting) break
        }
      }
      is JTable -> {
        for (row in 0 until component.rowCount) {
          for (column in 0 until component.columnCount) {
            val nodeValue = component.getValueAt(row, column)
            val rendererComponent = component.getCellRenderer(row, column).getTableCellRendererComponent(component, nodeValue, false, false, row, column)
            rendererComponent.bounds = component.getCellRect(row, column, false)
            handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)
          }
          // Without precise highlighting, only the first row is handled, though every column of
          // that row is.
          if(!preciseHighlighting) break
        }
      }
      is JList<*> -> {
        val size = component.model.size
        for (i in 0 until size) {
          val nodeValue = component.model.getElementAt(i)
          @Suppress("UNCHECKED_CAST")
          val cellRenderer = component.cellRenderer as ListCellRenderer<Any?>
          val rendererComponent = cellRenderer.getListCellRendererComponent(component, nodeValue, i, false, false)
          rendererComponent.bounds = component.getCellBounds(i, i)
          handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)
          if(!preciseHighlighting) break
        }
      }
    }
  }

  fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
    val traverser = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal()
    // A lazy pre-order walk over the renderer's visible children that are Lux panels or backend
    // controls.
    val highLightable = traverser.filter { it.isVisible }.filter { it.isLuxControl() || it.isBeControl() }
    // The per-child path is used only when the cell value is not itself a BeControl; otherwise the
    // else branch colors the whole component.
    if (preciseHighlighting && !nodeValue.isBeControlData()) {
      // The renderer is laid out first so that its children have real bounds before they are
      // converted.
      UIUtil.layoutRecursively(rendererComponent)
      // Cells that fall outside the component's visible rectangle add nothing.
      if (rendererComponent.bounds.intersection(component.visibleRect).isEmpty) return
      highLightable.forEach {
        val shape = when {
          it.isBeControl() -> beControlShape
          it.isLuxControl() -> luxControlShape
          else -> return@forEach
        }
        // The child's bounds are moved into renderer coordinates and clipped to the renderer's own
        // size.
        val componentBounds = SwingUtilities.convertRectangle(it, it.bounds, rendererComponent)
          .intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))
        if (componentBounds.isEmpty) {
          return@forEach
        }
        // The renderer's offset within the owning component is added before converting into
        // drawComponent coordinates.
        componentBounds.x += rendererComponent.x
        componentBounds.y += rendererComponent.y
        val bounds = SwingUtilities.convertRectangle(component, componentBounds, drawComponent)
        shape.add(Area(bounds))
      }
    }
    else {
      val bounds = component.visibleBounds(drawComponent)
      // Colors the component's whole visible area by the kind of the renderer's first
      // highlightable child, or backend when the value is a BeControl. first() may be null, which
      // the nullable checks treat as neither kind.
      val component = highLightable.first()
      when {
        component.isBeControl() -> beControlShape.add(Area(bounds))
        nodeValue.isBeControlData() -> beControlShape.add(Area(bounds))
        component.isLuxControl() -> luxControlShape.add(Area(bounds))
      }
    }
  }

  private fun JComponent.visibleBounds(drawComponent: Component): Rectangle {
    return SwingUtilities.convertRectangle(this, visibleRect, drawComponent)
  }

  /**
   * Lux is filled before backend, so the backend color ends up on top wherever the two areas still
   * overlap.
   */
  fun paint() {
    val salt = 134516741500559L.toInt()
    val luxColor = getColor(Registry.get(decodeString(-1634180760 - 50256, 1634180760 + 46976, salt)),
                            Registry.get(decodeString(-1634180760 - 50253, 1634180760 + 55125, salt)))
    val beColor = getColor(Registry.get(decodeString(-1634180760 - 50254, 1634180760 + 31067, salt)),
                           Registry.get(decodeString(-1634180760 - 50251, 1634180760 + 25490, salt)))
    if (!luxControlShape.isEmpty) {
      g.color = luxColor
      g.fill(luxControlShape)
    }
    if (!beControlShape.isEmpty) {
      g.color = beColor
      g.fill(beControlShape)
    }
    // The outline uses the backend color at full alpha so that it stands out against the
    // translucent fills.
    g.color = UIUtil.toAlpha(beColor, 255)
    g.draw(beControlLine)
  }

  private fun Component?.isBeControl(): Boolean {
    // && binds tighter than ||, so a BeControlsAccessibleJPanel counts whatever its client
    // properties are.
    return this is JComponent && getClientProperty(decodeString(-1690934070 - 58081, 1690934070 + 39858, 125183720813178L.toInt())) != null || this is BeControlsAccessibleJPanel
  }

  private fun Component?.isLuxControl(): Boolean {
    return this is LuxFrontendPanel
  }

  private fun Any?.isBeControlData(): Boolean {
    return this is BeControl
  }

  private fun getColor(color: RegistryValue, alpha: RegistryValue): Color {
    // asColor falls back to magenta when the registry value is not a color; the alpha comes from a
    // second registry value.
    val mainColor = color.asColor(JBColor.MAGENTA)!!
    return UIUtil.toAlpha(mainColor, alpha.asInteger())
  }

  private companion object {
    // XOR masks cycled over the characters of each packed chunk
    private val CHUNK_MASKS = intArrayOf(83, 42, 11, 25, 117, 107, 115)

    // Maps the first character of an encoded string to the seed shift used for its keys
    private val SEED_TABLE = intArrayOf(
      99, 81, 233, 43, 9, 166, 247, 19, 129, 107,
      145, 98, 121, 181, 135, 139, 186, 215, 246, 1,
      237, 95, 193, 85, 146, 4, 198, 18, 80, 144,
      54, 151, 82, 250, 150, 62, 227, 157, 66, 8,
      245, 79, 200, 100, 222, 123, 204, 148, 167, 58,
      149, 177, 202, 183, 201, 61, 172, 48, 108, 228,
      46, 141, 239, 171, 180, 16, 126, 53, 74, 37,
      56, 73, 219, 87, 44, 65, 205, 70, 131, 168,
      97, 223, 248, 55, 235, 203, 152, 88, 138, 143,
      75, 12, 114, 34, 162, 23, 115, 154, 29, 40,
      236, 27, 76, 117, 94, 89, 52, 77, 59, 51,
      165, 195, 163, 196, 218, 112, 230, 93, 110, 224,
      15, 213, 36, 25, 134, 113, 71, 173, 252, 254,
      128, 189, 210, 194, 101, 2, 156, 21, 6, 103,
      33, 217, 170, 179, 155, 184, 92, 118, 188, 242,
      96, 174, 130, 49, 20, 3, 39, 42, 45, 122,
      72, 47, 68, 178, 140, 185, 161, 232, 211, 251,
      199, 83, 31, 125, 192, 63, 84, 26, 35, 164,
      220, 64, 142, 182, 32, 14, 60, 159, 41, 86,
      133, 91, 253, 90, 225, 190, 207, 13, 116, 22,
      127, 208, 28, 238, 169, 109, 249, 30, 191, 240,
      10, 158, 187, 147, 160, 136, 11, 214, 197, 234,
      231, 5, 153, 24, 17, 106, 0, 206, 221, 243,
      132, 212, 255, 124, 244, 209, 119, 102, 175, 7,
      137, 67, 226, 241, 111, 105, 69, 50, 38, 120,
      216, 78, 229, 104, 176, 57
    )

    /**
     * Both arrays are indexed by string slot, and decodedStrings is filled lazily by decodeString.
     */
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(15)
      val count = unpackStrings("", 13, 116, strings, 0)
      // The second call continues filling slots from where the first call stopped.
      unpackStrings("", 17, 48, strings, count)
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(15)
    }

    // Splits a packed string into length-prefixed chunks, unmasks each one and stores it from `start` on
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var chunkLength = firstLength
      // Starting at -1 means the first chunk, whose length is passed in, has no length character
      // to skip. Each later chunk is preceded by one character that gives its length.
      var offset = -1
      while (true) {
        offset++
        val chars = packed.substring(offset, offset + chunkLength).toCharArray()
        var index = 0
        do {
          // Each character is XORed with the key combined with a mask chosen by its position
          // modulo 7.
          chars[index] = (chars[index].code xor (key xor CHUNK_MASKS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        target[count++] = String(chars).intern()
        offset += chunkLength
        // Returns the next free slot, which the caller uses as the start for further strings.
        if (offset >= packed.length) return count
        chunkLength = packed[offset].code
      }
    }

    // Decodes an encrypted string once and caches the result
    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      // The slot index is the low 16 bits of id, salt and a fixed constant XORed together.
      val index = (id xor salt xor 0x739e) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the first encrypted character picks the shift that is subtracted from
        // both starting keys.
        val shift = SEED_TABLE[chars[0].code and 0xff]
        val mixed = seed xor salt
        // Even positions start from the low byte of seed xor salt, and odd positions start from
        // the next byte. For example, with mixed 0x1234 and shift 0x10, evenKey is 0x24 and oddKey
        // is 0x02.
        var evenKey = (mixed and 0xff) - shift
        // A negative difference is wrapped back into the range 0..255.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within a byte and XORed with the character just
            // decoded, so each key depends on the previous decoded character of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded text is interned and cached, so later calls with the same index skip the
        // decoding.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
