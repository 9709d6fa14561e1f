/*
 * A read-only dialog that shows text in a scrolling monospaced area; callers fill it through
 * getTextArea.
 */
package net.obvaza.mgmt.gui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog that shows a raw text, such as an entity's XML
 */
public class RawViewDialog extends JDialog {

	private final JTextArea textArea = new JTextArea();

	public RawViewDialog() {
		setTitle("Raw XML");
		setBounds(150, 150, 600, 400);
		// Closing disposes the dialog and frees its resources instead of hiding it for reuse.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	public JTextArea getTextArea() {
		return textArea;
	}
}
