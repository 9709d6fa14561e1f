package net.obvaza.mgmt.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExitAction extends AbstractAction {
    public ExitAction() {
        // populate the "Name" and "ShortDescription" values that many
        // swing visual components will use for display
        putValue(NAME, "Exit");
        putValue(SHORT_DESCRIPTION, "Exit Application");
    }

    // Exit from the application
    public void actionPerformed(ActionEvent e) {
        // Ends the JVM at once with status 0, without any cleanup or cache flush here.
        System.exit(0);
    }
}
