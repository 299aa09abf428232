/*
 * Swing border that draws a focus outline inset from the component's edges, reserving 5 pixels of
 * insets on each side and leaving the parent's background visible around the stroke.
 */
package com.intellij.ide.f.h.C;

import com.intellij.ide.ui.laf.darcula.DarculaNewUIUtil;
import com.intellij.ide.ui.laf.darcula.DarculaUIUtil;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.border.Border;

class FocusOutlineBorder implements Border {
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // At scale 1, a 100x30 area becomes 96x26 starting at (x+2, y+2).
        Rectangle b = new Rectangle(x, y, width, height);
        // Shrink b by the scaled offset on every side
        int offset = JBUI.scale(2);
        b.x += offset;
        b.y += offset;
        b.width -= 2 * offset;
        b.height -= 2 * offset;
        // Paint the focus outline stroke
        DarculaNewUIUtil.INSTANCE.paintComponentBorder(g, b, DarculaUIUtil.Outline.focus, true, true, JBUI.scale(2), JBUI.scale(10));
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Insets of 5 exceed the 2-pixel shrink, so component content stays clear of the outline.
        return JBUI.insets(5);
    }

    @Override
    public boolean isBorderOpaque() {
        // Returning false tells Swing the border leaves some pixels unpainted.
        return false;
    }
}
