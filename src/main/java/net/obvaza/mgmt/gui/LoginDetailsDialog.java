/*
 * An SWT modal dialog that edits the same credentials through JFace data binding against the model
 * obtained from ModelFactory. open() builds the shell and its bindings, then runs the event loop
 * until the shell is disposed, and finally returns the result field. Widget-to-model updates are
 * on request, so typing changes nothing in the model until Save calls updateModels. After that,
 * model.save() runs and the shell is disposed. Model-to-widget updates use the default strategy,
 * so the fields show the model's values when the bindings are created.
 */
package net.obvaza.mgmt.gui;

import net.obvaza.mgmt.AbstractModel;
import net.obvaza.mgmt.ModelFactory;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDetailsDialog extends Dialog {

	/**
	 * open() returns this once the shell has been disposed.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Obtained from ModelFactory when the dialog is constructed; every binding observes this
	 * model's authentication properties.
	 */
	private AbstractModel model = ModelFactory.getInstance().getModelInstance();
	private Text text_username;
	private Text text_password;
	private Text text_company;
	private Text text_api_key;
	private Text text_namespace;
	private Text text_url;
	private DataBindingContext m_bindingContext;

	/**
	 * Create the dialog.
	 */
	public LoginDetailsDialog(Shell parent, int style) {
		// The dialog's title text, which createContents copies onto the shell.
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// Widgets and bindings are created again on each call; the loop then blocks the caller and
		// dispatches events until Save or the window trim disposes the shell.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open; the two-column GridLayout fills cells left to right, so the unlabeled Labels below
		// only hold cells to keep each label beside its field.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));
		
		// The first row is a placeholder label next to an empty filler cell.
		Label lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setText("New Label");
		new Label(shell, SWT.NONE);
		
		Label lblCompany = new Label(shell, SWT.NONE);
		lblCompany.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCompany.setText("Company:");
		
		text_company = new Text(shell, SWT.BORDER);
		text_company.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblUsername = new Label(shell, SWT.NONE);
		lblUsername.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsername.setText("Username:");
		
		text_username = new Text(shell, SWT.BORDER);
		text_username.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblPassword = new Label(shell, SWT.NONE);
		lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPassword.setText("Password:");
		
		// SWT.PASSWORD masks the typed characters.
		text_password = new Text(shell, SWT.BORDER | SWT.PASSWORD);
		text_password.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblApiKey = new Label(shell, SWT.NONE);
		lblApiKey.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblApiKey.setText("API Key:");
		
		text_api_key = new Text(shell, SWT.BORDER);
		text_api_key.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// These two empty labels fill one whole row, which leaves a blank row between API key and
		// namespace.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label label_namespace = new Label(shell, SWT.NONE);
		label_namespace.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_namespace.setText("Namespace:");
		
		text_namespace = new Text(shell, SWT.BORDER);
		text_namespace.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblWsUrl = new Label(shell, SWT.NONE);
		lblWsUrl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblWsUrl.setText("WS URL:");
		
		text_url = new Text(shell, SWT.BORDER);
		text_url.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// These three empty cells fill one blank row and the left cell of the next row, so Save
		// lands in the right column.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Button btnSave = new Button(shell, SWT.NONE);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The widget-to-model strategies are on request, so this is the only point where
				// the typed values reach the model; save then persists them, and disposing the
				// button's parent shell ends the loop in open().
				m_bindingContext.updateModels();
				model.save();
				((Button) e.getSource()).getParent().dispose();
			}
		});
		btnSave.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnSave.setText("Save");
		// Bindings are created only after every text widget exists, and the model-to-widget step
		// fills the fields from the model at this point.
		m_bindingContext = initDataBindings();
		// The height follows the contents, so the Save button is in view whatever the widgets' size.
		shell.setSize(shell.computeSize(412, SWT.DEFAULT));
	}
	/**
	 * The text of each widget, observed on SWT.Modify, is bound to a nested bean path such as
	 * "authentication.username" on the model; passing null as the model-to-widget strategy means
	 * the default strategy, which updates the field whenever the model value changes.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue observeTextText_usernameObserveWidget = WidgetProperties.text(SWT.Modify).observe(text_username);
		IObservableValue authenticationusernameModelObserveValue = BeanProperties.value("authentication.username").observe(model);
		bindingContext.bindValue(observeTextText_usernameObserveWidget, authenticationusernameModelObserveValue, new UpdateValueStrategy(UpdateValueStrategy.POLICY_ON_REQUEST), null);
		IObservableValue observeTextText_passwordObserveWidget = WidgetProperties.text(SWT.Modify).observe(text_password);
		IObservableValue authenticationpasswordModelObserveValue = BeanProperties.value("authentication.password").observe(model);
		// The password is stored in the model as bytes, so String2ByteConverter encodes the typed
		// text when Save is pressed.
		UpdateValueStrategy strategy = new UpdateValueStrategy(UpdateValueStrategy.POLICY_ON_REQUEST);
		strategy.setConverter(new String2ByteConverter());
		// Model-to-widget turns the password bytes back into text, so model changes to the password
		// update the field and an untouched password is saved as it was.
		UpdateValueStrategy strategy_1 = new UpdateValueStrategy();
		// Decodes with the platform default charset, which is the same charset String.getBytes
		// uses for encoding.
		strategy_1.setConverter(IConverter.create(byte[].class, String.class, (byte[] bytes) -> new String(bytes)));
		bindingContext.bindValue(observeTextText_passwordObserveWidget, authenticationpasswordModelObserveValue, strategy, strategy_1);
		IObservableValue observeTextText_api_keyObserveWidget = WidgetProperties.text(SWT.Modify).observe(text_api_key);
		IObservableValue authenticationapikeyModelObserveValue = BeanProperties.value("authentication.apikey").observe(model);
		bindingContext.bindValue(observeTextText_api_keyObserveWidget, authenticationapikeyModelObserveValue, new UpdateValueStrategy(UpdateValueStrategy.POLICY_ON_REQUEST), null);
		IObservableValue observeTextText_namespaceObserveWidget = WidgetProperties.text(SWT.Modify).observe(text_namespace);
		IObservableValue authenticationnamespaceModelObserveValue = BeanProperties.value("authentication.namespace").observe(model);
		bindingContext.bindValue(observeTextText_namespaceObserveWidget, authenticationnamespaceModelObserveValue, new UpdateValueStrategy(UpdateValueStrategy.POLICY_ON_REQUEST), null);
		IObservableValue observeTextText_companyObserveWidget = WidgetProperties.text(SWT.Modify).observe(text_company);
		IObservableValue authenticationcompanyModelObserveValue = BeanProperties.value("authentication.company").observe(model);
		bindingContext.bindValue(observeTextText_companyObserveWidget, authenticationcompanyModelObserveValue, new UpdateValueStrategy(UpdateValueStrategy.POLICY_ON_REQUEST), null);
		return bindingContext;
	}
}
