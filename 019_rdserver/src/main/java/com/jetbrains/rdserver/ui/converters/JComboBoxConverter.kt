/*
 * Converts a Swing JComboBox into a remote UI control. An editable box becomes an editor combo
 * box, and a non-editable one becomes a plain selection combo box. Every item is drawn through the
 * box's own cell renderer and turned into a model with toBeModel, so remote rows match local ones.
 * Selections made on the remote side are written back to the Swing selectedIndex between the
 * beforeModelChange and afterModelChange hooks. The companion fills string tables when it loads,
 * resolves each slot on first request and caches the result.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidationOnProperty
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil

import javax.swing.JComboBox
import javax.swing.JList

class JComboBoxConverter<T> : RdConverter<JComboBox<T>> {
  override fun convert(
    component: JComboBox<T>, trackOptions: TrackOptions, lifetime: Lifetime
  ): BeControl {
    // Both builders' results are cast to BeControlWithValidationOnProperty so that enabled and
    // validationResult can be set the same way for either kind. A result of any other type fails
    // here with a ClassCastException.
    val property = (if (!component.isEditable) {
      getNonEditable(component, lifetime, trackOptions)
    }
    else {
      getEditable(component, lifetime, trackOptions)
    }) as BeControlWithValidationOnProperty

    // Copies the enabled state once, before the property tracking below starts.
    property.enabled.set(component.isEnabled)

    ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(
      component, trackOptions, property, lifetime
    )

    // The callback maps one value to an error, another to a warning, and null to passed. Any other
    // value leaves the previous validation result in place.
    ComponentPropertiesTrackerUtil.trackComponentNamedProperty(
      component,
      decodeString(1651350930 - (-19600 and 0xFFFF), -1651219860 - (-2802 and 0xFFFF), 66981666262214L.toInt()),
      trackOptions, lifetime
    ) { newValue ->
      if (newValue == decodeString(1641782820 + (-5035 and 0xFFFF), 1641913890 - (-9958 and 0xFFFF), 71882214534297L.toInt())) {
        property.validationResult.set(ValidationResult(ValidationStates.validationError))
      } else if (newValue == decodeString(1641782820 + (-5038 and 0xFFFF), 1641782820 + (-5841 and 0xFFFF), 71882214534297L.toInt())) {
        property.validationResult.set(ValidationResult(ValidationStates.validationWarning))
      } else if (newValue == null) {
        property.validationResult.set(ValidationResult(ValidationStates.validationPassed))
      }
    }

    // The empty border is applied only when the client property equals Boolean true. A missing
    // property or any other value keeps the control's own border.
    return if (component.getClientProperty(
        decodeString(1651350930 - (-19603 and 0xFFFF), -1651350930 + (-5906 and 0xFFFF), 66981666262214L.toInt())
      ) == true) {
      property.withBorder(BeEmptyBorder())
    } else {
      property
    }
  }

  private fun getEditable(
    component: JComboBox<T>, lifetime: Lifetime, trackOptions: TrackOptions
  ): BeEditorComboBox {
    // The rendered items fill the dropdown, while the control converted from the editor component
    // becomes the combo box's editing field.
    val list = convertEditableItems(component, trackOptions, lifetime)
    val model = component.editor.editorComponent.toBeModel(trackOptions, lifetime)
    val combobox = BeEditorComboBox(model)
    combobox.values.addAll(list)
    combobox.validationStyle.set(ValidationStyle.Border)

    // Index changes from the remote side are pushed to Swing without checking modelChangeTrack,
    // unlike the non-editable path.
    combobox.selectedIndex.change.advise(lifetime) {
      editableIndexChanged(trackOptions, component, it)
    }

    return combobox
  }

  private fun getNonEditable(
    component: JComboBox<T>, lifetime: Lifetime, trackOptions: TrackOptions
  ): BeComboBox {
    val list = convertNonEditableItems(component, trackOptions, lifetime)
    // The first choice is the item at selectedIndex. getOrNull covers -1 (no selection), falling
    // back to the first item. For an empty model it falls back to the renderer's output for a null
    // value at index 0.
    val model =
      list.getOrNull(component.selectedIndex) ?: list.firstOrNull() ?: component.renderer
        .getListCellRendererComponent(JList(), null, 0, false, false)
        .toBeModel(trackOptions, lifetime)

    // When the remote selection changes, the chosen item is mapped back to its index. The last
    // lambda passes each item through unchanged.
    val combobox = lifetime.combobox(list, model, "", {
      nonEditableModelChanged(trackOptions, component, list, it)
    }, { it })

    // The data listener is added only when component changes are tracked. bracketIfAlive adds it
    // only while the lifetime is alive and removes it when the lifetime ends, so it does not
    // outlive the control.
    if (trackOptions.componentChangeTrack) {
      val wrapper = JComboBoxConverterGetNonEditableDataListenerClosure(
        combobox, this, component, trackOptions, lifetime
      )

      lifetime.bracketIfAlive({
        component.model.addListDataListener(wrapper)
      }, {
        component.model.removeListDataListener(wrapper)
      })
    }

    return combobox
  }

  private fun <R> convertItems(
    component: JComboBox<T>, itemConverter: (T, Int) -> R
  ): List<R> {
    // Items are read in model order, so result index i matches model index i;
    // nonEditableModelChanged relies on this through indexOf. An empty model yields an empty list.
    val size = component.model.size
    val list = mutableListOf<R>()

    for (i in 0 until size) {
      val item = component.model.getElementAt(i)
      val e = itemConverter(item, i)
      list.add(e)
    }
    return list
  }

  private fun convertEditableItems(
    component: JComboBox<T>, trackOptions: TrackOptions, lifetime: Lifetime
  ): List<BeControl> {
    return convertItems(component) { item, i ->
      editableItemToControl(component, trackOptions, lifetime, item, i)
    }
  }

  internal fun convertNonEditableItems(
    component: JComboBox<T>, trackOptions: TrackOptions, lifetime: Lifetime
  ): List<BeControl> {
    return convertItems(component) { item, i ->
      nonEditableItemToControl(component, trackOptions, lifetime, item, i)
    }
  }

  private fun <E> editableItemToControl(
    component: JComboBox<E>, trackOptions: TrackOptions,
    lifetime: Lifetime,
    item: E,
    i: Int
  ) = component.renderer
    .getListCellRendererComponent(JList(), item, i, false, false)!!
    .toBeModel(TrackOptions(trackOptions.session, false), lifetime)

  private fun <E> nonEditableItemToControl(
    component: JComboBox<E>, trackOptions: TrackOptions,
    lifetime: Lifetime,
    item: E,
    i: Int
  ) = component.renderer
    .getListCellRendererComponent(JList(), item, i, false, false)!!
    .toBeModel(TrackOptions(trackOptions.session, false), lifetime)

  private fun editableIndexChanged(
    trackOptions: TrackOptions,
    component: JComboBox<*>,
    index: Int
  ) {
    // The hooks run before and after the Swing selection is set, so callers can tell remote-driven
    // changes apart.
    trackOptions.beforeModelChange?.invoke()
    component.selectedIndex = index
    trackOptions.afterModelChange?.invoke()
  }

  private fun nonEditableModelChanged(
    trackOptions: TrackOptions,
    component: JComboBox<*>,
    items: List<BeControl>,
    changedItem: BeControl
  ) {
    // Remote selections are ignored unless model changes are tracked.
    if (!trackOptions.modelChangeTrack) return
    trackOptions.beforeModelChange?.invoke()
    // A provider may redirect the update to another JComboBox; a null provider or a non-combo
    // result falls back to the converted component.
    val c = trackOptions.modelChangeComponentProvider?.invoke() as? JComboBox<*> ?: component
    // For items [a, b, c] and a changed item b, the index is 1. An item not in the list gives -1,
    // which clears the Swing selection.
    val index = items.indexOf(changedItem)
    c.selectedIndex = index
    trackOptions.afterModelChange?.invoke()
  }

  companion object {
    /**
     * Applied in turn by character position (j % 7) in unpackStrings.
     */
    private val CHUNK_KEYS = intArrayOf(18, 66, 36, 30, 75, 48, 34)

    /**
     * 256 entries, indexed by the low byte of an entry's first character in decodeString.
     */
    private val ROUND_KEYS = intArrayOf(
      78, 86, 63, 88, 180, 56, 138, 19, 240, 182,
      126, 84, 121, 227, 44, 254, 130, 29, 213, 174,
      108, 49, 59, 51, 171, 43, 50, 187, 2, 199,
      226, 69, 76, 81, 198, 162, 36, 34, 4, 215,
      30, 93, 211, 250, 52, 105, 142, 133, 228, 109,
      131, 32, 6, 115, 233, 246, 219, 170, 20, 236,
      140, 40, 224, 128, 31, 241, 225, 127, 67, 98,
      204, 38, 216, 159, 114, 123, 18, 22, 54, 192,
      185, 223, 238, 12, 33, 242, 255, 243, 164, 136,
      5, 26, 124, 72, 14, 217, 175, 106, 53, 160,
      118, 189, 163, 0, 143, 137, 101, 229, 252, 244,
      111, 25, 57, 27, 153, 149, 156, 48, 102, 94,
      196, 176, 245, 90, 1, 41, 190, 161, 203, 210,
      85, 154, 202, 61, 186, 172, 179, 117, 181, 28,
      207, 157, 83, 35, 103, 110, 113, 62, 147, 73,
      165, 24, 16, 82, 239, 17, 39, 231, 87, 221,
      183, 194, 8, 125, 11, 134, 75, 7, 95, 3,
      214, 251, 146, 129, 104, 21, 169, 42, 200, 168,
      145, 99, 37, 68, 100, 191, 206, 132, 92, 253,
      80, 64, 122, 97, 248, 107, 195, 205, 230, 197,
      135, 70, 155, 148, 173, 144, 74, 220, 247, 112,
      65, 150, 188, 66, 208, 23, 141, 234, 45, 232,
      10, 139, 89, 47, 152, 46, 151, 120, 209, 177,
      178, 167, 218, 212, 58, 166, 119, 13, 193, 77,
      222, 237, 79, 184, 201, 158, 116, 235, 249, 96,
      60, 71, 91, 9, 55, 15
    )

    // Encoded string table, each entry decoded lazily on first use.
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(11).also { strings ->
      val count = unpackStrings("", 9, 107, strings, 0)
      unpackStrings("", 2, 63, strings, count)
    }

    /**
     * Per-slot cache of resolved strings, the same size as the packed table.
     */
    private val decodedStrings = arrayOfNulls<String>(11)

    // Splits length-prefixed chunks out of the packed data, unmasking each one.
    private fun unpackStrings(data: String, firstLength: Int, mask: Int, into: Array<String?>, start: Int): Int {
      var count = start
      // The first chunk's length is passed in; each later chunk's length is the character just
      // before it. The returned next free slot lets the second call append after the first.
      var pos = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (mask xor CHUNK_KEYS[j % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        pos += length
        if (pos >= data.length) break
        length = data[pos].code
        pos++
      }
      return count
    }

    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // The slot comes from index, seed and a constant, masked to 16 bits. It must fall in 0..10,
      // or the array access throws.
      val slot = (index xor seed xor 0x66e7) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The round value is looked up from the low byte of the entry's first character.
      val round = ROUND_KEYS[chars[0].code and 0xff]
      val mixed = key xor seed
      // Two keys come from the low and high bytes of key xor seed, less round, wrapped into
      // 0..255. For example, a low byte of 16 with a round of 40 gives -24, which wraps to 232.
      var evenKey = (mixed and 0xff) - round
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - round
      if (oddKey < 0) oddKey += 256
      // Even and odd positions each keep their own key. After each character, that key is rotated
      // right by 3 within 8 bits and xored with the output character. Each result therefore
      // depends on the earlier characters of the same parity, so the loop must run in order.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interned and cached, so later calls for this slot return at once.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
