/*
 * A Swing dialog that edits the login credentials held by the AbstractModel singleton. The
 * constructor lays out five label and field rows in a GridBagLayout, adds OK and Cancel buttons
 * below them, and then calls init() to fill the fields from the model's current Authentication. OK
 * builds a new Authentication from the field texts, stores it in the model and closes the dialog.
 * Cancel only closes it, so the model keeps its old credentials.
 */
package net.obvaza.mgmt.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.obvaza.mgmt.AbstractModel;
import net.obvaza.mgmt.api.xml.Authentication;

public class LoginDetails extends JDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * Input fields are created in the constructor; init() writes into them and the OK handler
	 * reads them.
	 */
	private JTextField namespace;
	private JTextField username;
	private JPasswordField password;
	private JTextField apikey;
	private JTextField company;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Standalone launch: DISPOSE_ON_CLOSE releases the dialog when its window is closed, and
		// any exception during construction, including one from init(), is printed rather than
		// thrown.
		try {
			LoginDetails dialog = new LoginDetails();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public LoginDetails() {
		// Kept above other windows; the dialog starts at screen position 100,100 with a size of
		// 457 by 220 pixels.
		setAlwaysOnTop(true);
		setBounds(100, 100, 457, 220);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Two columns of 59 and 338 pixels and five 20-pixel rows, one row per credential; with
		// weights 1.0 and 0.0, all extra width goes to column 0.
		gbl_contentPanel.columnWidths = new int[] {59, 338};
		gbl_contentPanel.rowHeights = new int[] {20, 20, 20, 20, 20};
		gbl_contentPanel.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel lblCompany = new JLabel("Company:");
			lblCompany.setFont(new Font("Arial", Font.PLAIN, 14));
			GridBagConstraints gbc_lblCompany = new GridBagConstraints();
			// Every label goes in column 0 and its field in column 1 of the same gridy row; the
			// 5-pixel bottom and right insets space the rows apart and separate each label from
			// its field.
			gbc_lblCompany.anchor = GridBagConstraints.WEST;
			gbc_lblCompany.insets = new Insets(0, 0, 5, 5);
			gbc_lblCompany.gridx = 0;
			gbc_lblCompany.gridy = 0;
			contentPanel.add(lblCompany, gbc_lblCompany);
		}
		{
			company = new JTextField();
			company.setColumns(10);
			GridBagConstraints gbc_company = new GridBagConstraints();
			gbc_company.anchor = GridBagConstraints.NORTH;
			// Fields fill their cell horizontally, so they stretch to the full width of column 1.
			gbc_company.fill = GridBagConstraints.HORIZONTAL;
			gbc_company.insets = new Insets(0, 0, 5, 0);
			gbc_company.gridx = 1;
			gbc_company.gridy = 0;
			contentPanel.add(company, gbc_company);
		}
		{
			JLabel lblUsername = new JLabel("Username");
			lblUsername.setFont(new Font("Arial", Font.PLAIN, 14));
			GridBagConstraints gbc_lblUsername = new GridBagConstraints();
			gbc_lblUsername.anchor = GridBagConstraints.SOUTHWEST;
			gbc_lblUsername.insets = new Insets(0, 0, 5, 5);
			gbc_lblUsername.gridx = 0;
			gbc_lblUsername.gridy = 1;
			contentPanel.add(lblUsername, gbc_lblUsername);
		}
		{
			username = new JTextField();
			username.setColumns(10);
			GridBagConstraints gbc_username = new GridBagConstraints();
			gbc_username.anchor = GridBagConstraints.NORTH;
			gbc_username.fill = GridBagConstraints.HORIZONTAL;
			gbc_username.insets = new Insets(0, 0, 5, 0);
			gbc_username.gridx = 1;
			gbc_username.gridy = 1;
			contentPanel.add(username, gbc_username);
		}
		{
			JLabel lblPassword = new JLabel("Password:");
			lblPassword.setFont(new Font("Arial", Font.PLAIN, 14));
			GridBagConstraints gbc_lblPassword = new GridBagConstraints();
			gbc_lblPassword.anchor = GridBagConstraints.WEST;
			gbc_lblPassword.insets = new Insets(0, 0, 5, 5);
			gbc_lblPassword.gridx = 0;
			gbc_lblPassword.gridy = 2;
			contentPanel.add(lblPassword, gbc_lblPassword);
		}
		{
			password = new JPasswordField();
			password.setColumns(10);
			GridBagConstraints gbc_password = new GridBagConstraints();
			gbc_password.anchor = GridBagConstraints.NORTH;
			gbc_password.fill = GridBagConstraints.HORIZONTAL;
			gbc_password.insets = new Insets(0, 0, 5, 0);
			gbc_password.gridx = 1;
			gbc_password.gridy = 2;
			contentPanel.add(password, gbc_password);
		}
		{
			JLabel lblApiKey = new JLabel("API Key:");
			lblApiKey.setFont(new Font("Arial", Font.PLAIN, 14));
			GridBagConstraints gbc_lblApiKey = new GridBagConstraints();
			gbc_lblApiKey.anchor = GridBagConstraints.WEST;
			gbc_lblApiKey.insets = new Insets(0, 0, 5, 5);
			gbc_lblApiKey.gridx = 0;
			gbc_lblApiKey.gridy = 3;
			contentPanel.add(lblApiKey, gbc_lblApiKey);
		}
		{
			apikey = new JTextField();
			apikey.setColumns(10);
			GridBagConstraints gbc_apikey = new GridBagConstraints();
			gbc_apikey.anchor = GridBagConstraints.NORTH;
			gbc_apikey.fill = GridBagConstraints.HORIZONTAL;
			gbc_apikey.insets = new Insets(0, 0, 5, 0);
			gbc_apikey.gridx = 1;
			gbc_apikey.gridy = 3;
			contentPanel.add(apikey, gbc_apikey);
		}
		{
			JLabel lblNamespace = new JLabel("Namespace:");
			lblNamespace.setFont(new Font("Arial", Font.PLAIN, 14));
			GridBagConstraints gbc_lblNamespace = new GridBagConstraints();
			gbc_lblNamespace.anchor = GridBagConstraints.WEST;
			// The last row gets no bottom inset, since no row follows it.
			gbc_lblNamespace.insets = new Insets(0, 0, 0, 5);
			gbc_lblNamespace.gridx = 0;
			gbc_lblNamespace.gridy = 4;
			contentPanel.add(lblNamespace, gbc_lblNamespace);
		}
		{
			namespace = new JTextField();
			namespace.setColumns(10);
			GridBagConstraints gbc_namespace = new GridBagConstraints();
			gbc_namespace.anchor = GridBagConstraints.NORTH;
			gbc_namespace.fill = GridBagConstraints.HORIZONTAL;
			gbc_namespace.gridx = 1;
			gbc_namespace.gridy = 4;
			contentPanel.add(namespace, gbc_namespace);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						
						// All five fields are read when OK is pressed; an empty field is stored as
						// an empty string.
						String apiKey = apikey.getText(); 
						String companyName = company.getText();
						String userName = username.getText();
						String namespaceName = namespace.getText();
						// The char[] from getPassword becomes a String and is then encoded with
						// the platform default charset into the bytes that Authentication stores.
						byte[] passwordBytes = new String(password.getPassword()).getBytes();
						
						Authentication auth = new Authentication(companyName, userName, apiKey, namespaceName);
						auth.setPassword(passwordBytes);
						// The id is the four values joined with no separator, for example "K" +
						// "C" + "U" + "N" gives "KCUN".
						auth.setId(apiKey + companyName + userName + namespaceName);
						// The model's Authentication is replaced with this new object before the
						// dialog closes, and only OK reaches this step.
						AbstractModel.getInstance().setAuthentication(auth);
						dispose();
						
					}
				});
				buttonPane.add(okButton);
				// Pressing Enter in any field triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// Runs last because it writes into the fields created above.
		init();
	}

	/**
	 * Copies the model's current Authentication into the fields; the password bytes are decoded
	 * with the platform default charset, which is the same charset the OK handler encodes with.
	 */
	private void init() {
		Authentication auth = AbstractModel.getInstance().getAuthentication();
		company.setText(auth.getCompany());
		username.setText(auth.getUsername());
		apikey.setText(auth.getApikey());
		namespace.setText(auth.getNamespace());
		password.setText(new String(auth.getPassword()));
		
	}
}
