/*
 * Builds a small SWT window whose client and project combo boxes are tied to a shared application
 * model through JFace data binding. main fetches the model from the factory and then works inside
 * the display's data binding realm: it creates the window, registers a ModelChangeListener2 on the
 * model and opens the window. open builds the widgets and then the bindings, and runs the event
 * loop until the shell is disposed. Disposing the shell saves the model.
 */
package net.obvaza.mgmt.gui;

import net.obvaza.mgmt.AbstractModel;
import net.obvaza.mgmt.ModelFactory;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class briantest {
	private DataBindingContext m_bindingContext;
	protected Shell shlGeneratorui;
	private Text text_clients;
	private Text text_projects;
	private Table table;
	/**
	 * This field is static so that main can set it before any window exists. createContents and
	 * initDataBindings read it, so it must be assigned before open is called.
	 */
	private static AbstractModel model;
	private Combo combo_clients;
	private ComboViewer comboViewer_clients;
	private ComboViewer comboViewer_projects;
	private Combo combo_projects;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
	    
	    //Model is the MVC master and does the central control
	    model = ModelFactory.getInstance().getModelInstance();
	    

	    
		final Display display = Display.getDefault();
		// The whole window runs inside the SWT realm because the observables created in
		// initDataBindings use the default realm and must be accessed on the display thread.
		Realm.runWithDefault(SWTObservables.getRealm(display), new Runnable() {
			public void run() {
				try {
					briantest window = new briantest();
					// The listener is registered before open, since open does not return until the
					// window is closed.
					ModelChangeListener2 changelistener = new ModelChangeListener2(model, window);
					model.addPropertyChangeListener(changelistener);

					window.open();
					
				} catch (Exception e) {
				    //TODO Proper logging
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Open the window.
	 */
	public void open() {
		final Display display = Display.getDefault();
		createContents();
		shlGeneratorui.open();
		shlGeneratorui.layout();
		// readAndDispatch returns false when no event is pending, and sleep then blocks the thread
		// until one arrives, so the loop does not spin.
		while (!shlGeneratorui.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shlGeneratorui = new Shell();
		shlGeneratorui.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
			    // Closing the window is the one place in this class that saves the model.
			    model.save();
			}
		});
		shlGeneratorui.setSize(532, 332);
		shlGeneratorui.setText("GeneratorUI");
		// The grid has four columns of unequal width. Each row below is filled to exactly four
		// cells, with empty labels as spacers; for example, the toolbar spans three cells and the
		// label after it takes the fourth.
		shlGeneratorui.setLayout(new GridLayout(4, false));

		Menu menu = new Menu(shlGeneratorui, SWT.BAR);
		shlGeneratorui.setMenuBar(menu);

		MenuItem mntmFile = new MenuItem(menu, SWT.CASCADE);
		mntmFile.setText("File");

		Menu menu_1 = new Menu(mntmFile);
		mntmFile.setMenu(menu_1);

		MenuItem mntmSettings = new MenuItem(menu_1, SWT.NONE);
		mntmSettings.addSelectionListener(new SelectionAdapter() {
		    @Override
		    public void widgetSelected(SelectionEvent e) {
		        LoginDetailsDialog dialog = new LoginDetailsDialog(shlGeneratorui, SWT.NONE);
		        dialog.open();
		    }
		});
		mntmSettings.setText("Settings");

		ToolBar toolBar = new ToolBar(shlGeneratorui, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

		ToolItem tltmConnect = new ToolItem(toolBar, SWT.NONE);
		tltmConnect.addSelectionListener(new SelectionAdapter() {
		    @Override
		    public void widgetDefaultSelected(SelectionEvent e) {


		    }
		    @Override
		    public void widgetSelected(SelectionEvent e) {
	                // This replaces only the static reference. Bindings created earlier keep
	                // observing the instance they were given when initDataBindings ran.
	                briantest.model = ModelFactory.getInstance().getModelInstance();

		    }
		});
		tltmConnect.setText("Connect");
		new Label(shlGeneratorui, SWT.NONE);

		Label lblSearchClients = new Label(shlGeneratorui, SWT.NONE);
		lblSearchClients.setText("Search Clients");

		text_clients = new Text(shlGeneratorui, SWT.BORDER);


		comboViewer_clients = new ComboViewer(shlGeneratorui, SWT.NONE);
		combo_clients = comboViewer_clients.getCombo();
		combo_clients.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnNewButton = new Button(shlGeneratorui, SWT.NONE);
		btnNewButton.setText("New Button");
		// These four spacer labels make a blank row between the client row (label, text, combo,
		// button) and the project row.
		new Label(shlGeneratorui, SWT.NONE);
		new Label(shlGeneratorui, SWT.NONE);
		new Label(shlGeneratorui, SWT.NONE);
		new Label(shlGeneratorui, SWT.NONE);
		Label lblSearchProjects = new Label(shlGeneratorui, SWT.NONE);
		lblSearchProjects.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSearchProjects.setText("Search Projects");

		text_projects = new Text(shlGeneratorui, SWT.BORDER);
		text_projects.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboViewer_projects = new ComboViewer(shlGeneratorui, SWT.NONE);
		combo_projects = comboViewer_projects.getCombo();
		combo_projects.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnNewButton_1 = new Button(shlGeneratorui, SWT.NONE);
		btnNewButton_1.setText("New Button");
		new Label(shlGeneratorui, SWT.NONE);

		// With a spacer label on each side, the two date fields make up one four-cell row.
		new DateTime(shlGeneratorui, SWT.BORDER);
		new DateTime(shlGeneratorui, SWT.BORDER);
		new Label(shlGeneratorui, SWT.NONE);

		table = new Table(shlGeneratorui, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		// The table spans three columns and grabs spare space in both directions, so it takes
		// whatever the window gains on resizing. The label after it fills the fourth cell.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		new Label(shlGeneratorui, SWT.NONE);

		// This must run last, after both combo viewers exist, because the bindings observe those
		// widgets.
		m_bindingContext = initDataBindings();

	}
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// This is a two-way binding: choosing an entry sets the model's selectedCustomer, and
		// setting that property selects the matching element in the combo.
		IObservableValue observeSingleSelectionComboViewer = ViewerProperties.singleSelection().observe(comboViewer_clients);
		IObservableValue selectedCustomerModelObserveValue = BeanProperties.value("selectedCustomer").observe(model);
		bindingContext.bindValue(observeSingleSelectionComboViewer, selectedCustomerModelObserveValue, null, null);
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// This map watches the name property of every element the content provider has seen, so a
		// customer's label in the combo changes when its name changes.
		IObservableMap observeMaps = BeansObservables.observeMap(listContentProvider.getKnownElements(), Customer.class, "name");
		comboViewer_clients.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		comboViewer_clients.setContentProvider(listContentProvider);
		IObservableList customerModelObserveList = BeanProperties.list("customer").observe(model);
		// The combo's entries come from the model's customer list and follow additions and
		// removals made to that observed list.
		comboViewer_clients.setInput(customerModelObserveList);
		IObservableValue observeSingleSelectionIndexCombo_clientsObserveWidget = WidgetProperties.singleSelectionIndex().observe(combo_clients);
		IObservableValue selectedCustomerIndexModelObserveValue = BeanProperties.value("selectedCustomerIndex").observe(model);
		// The same combo is also bound by position, which keeps selectedCustomerIndex in step with
		// the selected row.
		bindingContext.bindValue(observeSingleSelectionIndexCombo_clientsObserveWidget, selectedCustomerIndexModelObserveValue, null, null);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap observeMap = BeansObservables.observeMap(listContentProvider_1.getKnownElements(), Project.class, "name");
		comboViewer_projects.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		comboViewer_projects.setContentProvider(listContentProvider_1);
		IObservableList filteredProjectsModelObserveList = BeanProperties.list("filteredProjects").observe(model);
		// Project entries come from the model's filteredProjects list and are labelled by each
		// Project's name. No binding is made for the project selection.
		comboViewer_projects.setInput(filteredProjectsModelObserveList);
		return bindingContext;
	}
}
