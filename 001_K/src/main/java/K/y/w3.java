package K.y;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The commands of a view, as actions.
 */
public class w3 {
    private final KG view;

    public w3(KG view) {
        this.view = view;
    }

    /**
     * The action that brings the view back to the origin of the world.
     */
    public Action K_1(String name) {
        return new OwnerAction(this, name);
    }

    /**
     * The view the event comes from, else this one's.
     */
    Object K(ActionEvent actionEvent) {
        // An action fired from another KG acts on that view, so one action can serve several
        // views.
        return actionEvent.getSource() instanceof KG ? actionEvent.getSource() : this.view;
    }

    /**
     * Runs a command on a view: 0 moves its view point to the origin.
     */
    void f(byte command, Object target) {
        KG view = (KG)target;
        // Other command values move nothing but still repaint.
        if (command == 0) {
            view.f(0.0, 0.0);
        }
        view.K_5();
    }
}
