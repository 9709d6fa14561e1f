/*
 * A menu action labelled "Login" that opens a new, packed LoginDetails window each time it fires;
 * the window is disposed when closed.
 */
package net.obvaza.mgmt.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class LoginAction extends AbstractAction {
	
	public LoginAction() {
		 putValue(NAME, "Login");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		LoginDetails dt = new LoginDetails();
		dt.setDefaultCloseOperation(LoginDetails.DISPOSE_ON_CLOSE);
		dt.pack();
		dt.setVisible(true);
	}

}
