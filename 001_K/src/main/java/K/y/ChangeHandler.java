/*
 * Listens for property changes on a uN owner. When uN.K(owner) is non-null and the old value is a
 * J, it passes that value to the J and resets it. It then always calls owner.K_22().
 */
package K.y;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ChangeHandler
implements PropertyChangeListener {
    private final uN owner;

    ChangeHandler(uN owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (uN.K(this.owner) != null && propertyChangeEvent.getOldValue() instanceof J) {
            ((J)propertyChangeEvent.getOldValue()).f(uN.K(this.owner));
            uN.K(this.owner, null);
        }
        this.owner.K_22();
    }
}
