package K.y;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;

/**
 * Input mode on a view: follows the mouse and the state of its modifier keys, and finishes when its
 * key is released while no button is down.
 */
public class uN
extends MouseAdapter {
    /** The last move. */
    MouseEvent t;
    /** The last drag. */
    MouseEvent Y;
    /** The last press or release. */
    MouseEvent J;
    /** The view that holds the key listener. */
    Component Z;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final int mask;
    private final int key;
    private K.y.J view;
    private Object keyListener;
    private boolean active;
    private boolean modifiers;
    private boolean pressed;

    /**
     * @param mask the modifiers (old-style masks) whose state the mode follows
     * @param key the key code that finishes the mode, 0 for none
     */
    public uN(int mask, int key) {
        this.mask = mask;
        this.key = key;
        this.changes.addPropertyChangeListener(new ChangeHandler(this));
    }

    /**
     * Puts the mode on a view, or takes it off with null; the view it replaces gives back the key
     * listener and the mode finishes.
     */
    public void f(K.y.J view) {
        K.y.J old = this.view;
        if (old != null) {
            old.removeMouseListener(this);
            old.removeMouseMotionListener(this);
        }
        this.view = view;
        // PropertyChangeSupport fires nothing when the old and new view are the same non-null
        // view.
        this.changes.firePropertyChange("view", old, view);
        if (view != null) {
            // A new key listener on every call, kept so that K(uN) can hand it out for removal.
            OwnerKeyListener listener = new OwnerKeyListener(this);
            this.keyListener = listener;
            this.Z = view;
            view.addKeyListener(listener);
            view.addMouseListener(this);
            view.addMouseMotionListener(this);
            // With null, active keeps its value, and K_23 still reports false because view is
            // null.
            this.active = true;
        }
    }

    public boolean K() {
        return this.active;
    }

    public int K_10() {
        return this.mask;
    }

    /**
     * Finishes the mode.
     */
    public void K_22() {
        this.active = false;
        // Clearing pressed means a later activation does not start with a button counted as down.
        this.pressed = false;
    }

    /**
     * Whether the masked modifiers were down at the last mouse event.
     */
    static boolean w(uN mode) {
        return mode.modifiers;
    }

    /**
     * Whether a mouse button is down.
     */
    static boolean C(uN mode) {
        return mode.pressed;
    }

    /**
     * Whether the mode is active on a view.
     */
    static boolean K_23(uN mode) {
        // Both checks are needed, because f(null) leaves active set and K_22 leaves the view in
        // place.
        return mode.active && mode.view != null;
    }

    static int K_24(uN mode) {
        return mode.key;
    }

    /**
     * The key listener the mode put on its view.
     */
    static Object K(uN mode) {
        return mode.keyListener;
    }

    static void K(uN mode, Object keyListener) {
        mode.keyListener = keyListener;
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // Presses and releases share J, so it holds whichever came last.
        this.J = mouseEvent;
        this.pressed = true;
        this.follow(mouseEvent);
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        this.J = mouseEvent;
        // Tracks no button identity: with two buttons down, releasing one already clears pressed.
        this.pressed = false;
        this.follow(mouseEvent);
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {
        this.t = mouseEvent;
        this.follow(mouseEvent);
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
        this.Y = mouseEvent;
        this.follow(mouseEvent);
    }

    private void follow(MouseEvent mouseEvent) {
        // Any masked modifier sets this, so a Shift-or-Ctrl mask is true with either key down.
        this.modifiers = (mouseEvent.getModifiers() & this.mask) != 0;
    }
}
