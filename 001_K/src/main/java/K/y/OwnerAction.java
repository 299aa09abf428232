/*
 * Swing action with a display name. When fired, it calls owner.f with byte 0 and with owner.K's
 * result for the event.
 */
package K.y;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OwnerAction
extends AbstractAction {
    private final w3 owner;

    OwnerAction(w3 owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.owner.f((byte)0, this.owner.K(actionEvent));
    }
}
