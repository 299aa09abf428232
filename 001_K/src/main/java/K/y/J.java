package K.y;

import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * A component that input modes are put on.
 */
public class J
extends JComponent {
    /**
     * Takes back the key listener that an input mode put on this component.
     */
    public void f(Object listener) {
        // AWT ignores null or a listener that is not on this component.
        this.removeKeyListener((KeyListener)listener);
    }
}
