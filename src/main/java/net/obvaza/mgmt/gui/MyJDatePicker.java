/*
 * A Swing panel with a from and a to date picker separated by a dash label. Each picker's action
 * listener copies its selected GregorianCalendar into the from date or to date of the
 * AbstractModel singleton. The getters expose both pickers so callers can read or set them
 * directly.
 */
package net.obvaza.mgmt.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.obvaza.mgmt.AbstractModel;
import net.sourceforge.jdatepicker.JDateComponentFactory;
import net.sourceforge.jdatepicker.JDatePicker;

public class MyJDatePicker extends JPanel {

	private JDatePicker fromPicker;
	private JDatePicker toPicker ;
	private final AbstractModel model = AbstractModel.getInstance();
	/**
	 * Create the panel.
	 */
	public MyJDatePicker() {
		// Zero gaps keep the two pickers and the dash packed tightly together.
		FlowLayout flowLayout = (FlowLayout) getLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		
		fromPicker= JDateComponentFactory.createJDatePicker();
		add((JComponent) fromPicker);
		fromPicker.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The picker model's value is cast to GregorianCalendar before it is passed to the
				// model.
				GregorianCalendar fromdate = (GregorianCalendar)fromPicker.getModel().getValue();
				model.setFromDate(fromdate);
			}
		});
		
		JLabel lblNewLabel = new JLabel(" - ");
		add(lblNewLabel);
		
		toPicker = JDateComponentFactory.createJDatePicker();
		add((JComponent) toPicker);
		toPicker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GregorianCalendar todate = (GregorianCalendar)toPicker.getModel().getValue();
				model.setToDate(todate);
			}
		});
	// Sized to its preferred size only after all three components have been added.
	this.setSize(this.getPreferredSize());
	}
	public JDatePicker getFromPicker() {
		return fromPicker;
	}
	public JDatePicker getToPicker() {
		return toPicker;
	}
}
