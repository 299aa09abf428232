/*
 * Key listener for a uN owner that re-sends the newer of the stored mouse events t and Y with the
 * key's current modifiers. A modifier change therefore reaches mouseDragged or mouseMoved without
 * the mouse moving. On release it may also call owner.K_22(), and once uN.K_23 is false it removes
 * itself from owner.Z.
 */
package K.y;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

class OwnerKeyListener
implements KeyListener {
    private final uN owner;

    OwnerKeyListener(uN owner) {
        this.owner = owner;
    }

    private void syncMouseEvents(KeyEvent keyEvent) {
        // Replays only when the masked modifier state differs from uN.w(owner) and both t and Y
        // exist.
        if (this.owner.K() && (keyEvent.getModifiers() & this.owner.K_10()) != 0 != uN.w(this.owner) && this.owner.t != null && this.owner.Y != null) {
            // When Y is newer than t, Y is replayed as a drag unless J is at least as new. The
            // copy is stamped one unit later than Y.
            if (this.owner.t.getWhen() < this.owner.Y.getWhen()) {
                if (this.owner.J != null && this.owner.J.getWhen() >= this.owner.Y.getWhen()) {
                    return;
                }
                MouseEvent mouseEvent = new MouseEvent(this.owner.Y.getComponent(), this.owner.Y.getID(), this.owner.Y.getWhen() + 1L, keyEvent.getModifiersEx(), this.owner.Y.getX(), this.owner.Y.getY(), 0, false);
                this.owner.mouseDragged(mouseEvent);
                if (!CO.o_2) {
                    return;
                }
            }
            // Otherwise t is replayed as a move, skipped when J is at least as new as t.
            if (this.owner.J == null || this.owner.J.getWhen() < this.owner.t.getWhen()) {
                MouseEvent mouseEvent = new MouseEvent(this.owner.t.getComponent(), this.owner.t.getID(), this.owner.t.getWhen() + 1L, keyEvent.getModifiersEx(), this.owner.t.getX(), this.owner.t.getY(), 0, false);
                this.owner.mouseMoved(mouseEvent);
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        this.syncMouseEvents(keyEvent);
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        this.syncMouseEvents(keyEvent);
        // A K_24 value of 0 turns off this key-code match.
        if (!uN.C(this.owner) && uN.K_23(this.owner) && uN.K_24(this.owner) != 0 && keyEvent.getKeyCode() == uN.K_24(this.owner)) {
            this.owner.K_22();
        }
        if (!uN.K_23(this.owner)) {
            this.owner.Z.removeKeyListener(this);
            uN.K(this.owner, null);
        }
    }
}
