/*
 * Builds a Swing window that lets the user pick a customer, a project and a date range, lists the
 * matching timesheet entries in a table, and turns chosen entries into a Word document from a
 * .docx template. The constructor lays out every widget in initialize, then custom_init fills the
 * combo boxes, table and template field from the model and registers a model listener. Selections
 * made in the combo boxes are written back into the model. Generate copies the template to a
 * temporary file, replaces tags with values from the sheet, project, customer and current user,
 * and opens the result in the desktop editor. The three set...List methods rebuild their widget
 * from a copy of the given list, filtered by the model's current selections.
 */
package net.obvaza.mgmt.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileFilter;

import net.obvaza.mgmt.AbstractModel;
import net.obvaza.mgmt.api.xml.Customer;
import net.obvaza.mgmt.api.xml.Project;
import net.obvaza.mgmt.api.xml.Timesheet;
import net.obvaza.mgmt.api.xml.TimesheetEntry;
import net.obvaza.mgmt.ooxml.Document;
import net.obvaza.mgmt.ooxml.MappingInfo;
import net.obvaza.mgmt.ooxml.TagMapUtil;

import org.apache.log4j.Logger;

public class GeneratorUI {

	/**
	 * Main window, created in initialize; getFrmGeneratorUi exposes it as the parent for the file
	 * chooser.
	 */
	private JFrame frmGeneratorUi;
	private final Logger logger = Logger.getLogger(GeneratorUI.class);

	/**
	 * Model instance returned by AbstractModel.getInstance(); every list, selection and template
	 * path shown here is read from or written to it.
	 */
	private final AbstractModel model = AbstractModel.getInstance();
	private final ExitAction exitAction = new ExitAction();
	private final LoginAction loginAction = new LoginAction();
	private final ConnectAction connectAction = new ConnectAction();
	private JLabel lblStatus;
	/**
	 * Last constructed window, assigned in the constructor so that getInstance returns the window
	 * built by main instead of creating a second one.
	 */
	private static GeneratorUI self;
	private JComboBox<Customer> listCustomer;
	private final DeleteCacheAction deleteCacheAction = new DeleteCacheAction();
	private JComboBox<Project> listProject;
	/**
	 * Package-visible; setCustomerList reads its checked state, so it must exist before the first
	 * setCustomerList call in custom_init.
	 */
	JCheckBox chckbxIsCustomerFiltered;
	/**
	 * Backed by a TimesheetentryTableModel; Generate and setEntryTableList both cast the table
	 * model to that type.
	 */
	private JTable ts_table;
	/**
	 * Read-only field holding either a local file path or a "ressource:"-prefixed jar resource
	 * name, which Generate reads when it runs.
	 */
	private JTextField textTemplate;
	

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the window on the Swing event thread; any failure during construction
		// is only printed to standard error.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					
					GeneratorUI window = new GeneratorUI();
					window.frmGeneratorUi.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public GeneratorUI() {
		// Assigned before initialize, so a getInstance call made during construction returns this
		// object rather than building another window.
		self = this;		
		initialize();
		// Must follow initialize, because it writes into the combo boxes, table and text field
		// created there.
		custom_init();
	}
	
	/**
	 * Returns the window set by the constructor, and constructs a new one only when none has been
	 * built yet.
	 */
	public static GeneratorUI getInstance() {
		if(self==null)
			self = new GeneratorUI();
		return self;
	}
	
	private void custom_init() {
		// Customers are filled first; the project list and the entry table are then filtered by
		// the model's selected customer and project.
		this.setCustomerList(model.getCustomers());
		this.setProjectList(model.getProjects());
		this.setEntryTableList(model.getTimesheetEntries());
		textTemplate.setText(model.getTemplateFile());
		// Registered after the initial fill, so model changes made while the widgets above are
		// filled do not reach this listener.
		model.addPropertyChangeListener(new ModelChangeListener());
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmGeneratorUi = new JFrame();
		frmGeneratorUi.setTitle("Generator UI");
		frmGeneratorUi.setBounds(100, 100, 954, 575);
		frmGeneratorUi.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JMenuBar menuBar = new JMenuBar();
		frmGeneratorUi.setJMenuBar(menuBar);
		
		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);
		
		JMenuItem mntmLogin = new JMenuItem("Login");
		mntmLogin.setAction(loginAction);
		mnFile.add(mntmLogin);
		
		JSeparator separator = new JSeparator();
		mnFile.add(separator);
		
		
		JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.setAction(exitAction);
		// Extra listener alongside exitAction; it only prints a line to standard output.
		mntmExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("Exit Action performed");
			}
		});
		
		JSeparator separator_1 = new JSeparator();
		mnFile.add(separator_1);
		mnFile.add(mntmExit);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// There are four fixed widths but five weighted columns (0 to 4) plus a trailing
		// Double.MIN_VALUE; columns 3 and 4, each with weight 1.0, share any extra width. Among
		// the rows, only row 4, which holds the table, has weight 1.0, so it takes all extra
		// height.
		gridBagLayout.columnWidths = new int[]{20, 50, 498, 255};
		gridBagLayout.rowHeights = new int[]{23, 20, 20, 37, 0, 0, 0, 18};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		frmGeneratorUi.getContentPane().setLayout(gridBagLayout);
		
		JToolBar toolBar = new JToolBar();
		
		JButton btnConnect = new JButton("Connect");
		btnConnect.setAction(connectAction);
		toolBar.add(btnConnect);
		
		JButton btnDeleteCache = new JButton("Delete Cache");
		btnDeleteCache.setAction(deleteCacheAction);
		toolBar.add(btnDeleteCache);
		GridBagConstraints gbc_toolBar = new GridBagConstraints();
		gbc_toolBar.gridwidth = 5;
		gbc_toolBar.anchor = GridBagConstraints.NORTHWEST;
		gbc_toolBar.insets = new Insets(0, 0, 5, 0);
		gbc_toolBar.gridx = 0;
		gbc_toolBar.gridy = 0;
		frmGeneratorUi.getContentPane().add(toolBar, gbc_toolBar);
		
		chckbxIsCustomerFiltered = new JCheckBox("Customers with projects only");
		// Toggling the filter rebuilds the customer combo from the model; setCustomerList reads
		// the checkbox state itself.
		chckbxIsCustomerFiltered.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GeneratorUI.this.setCustomerList(GeneratorUI.this.model.getCustomers());
			}
		});
		toolBar.add(chckbxIsCustomerFiltered);
		
		JLabel lblCustomer = new JLabel("Customer:");
		GridBagConstraints gbc_lblCustomer = new GridBagConstraints();
		gbc_lblCustomer.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lblCustomer.insets = new Insets(0, 0, 5, 5);
		gbc_lblCustomer.gridx = 1;
		gbc_lblCustomer.gridy = 1;
		frmGeneratorUi.getContentPane().add(lblCustomer, gbc_lblCustomer);
		

		listCustomer = new JComboBox<Customer>();
		listCustomer.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// Reacts only to SELECTED events, not deselections, and only to items with a
				// non-null name; the chosen customer is then stored in the model.
				if(event.getStateChange() == ItemEvent.SELECTED && event.getItem() != null) {
					if(((Customer)event.getItem()).getName()  != null) {
						logger.debug("Customer selection changed to '"+ ((Customer)event.getItem()).getName() + "'");
						model.setSelectedCustomer(((Customer)event.getItem()));
					}
				}
				
			}
		});
		lblCustomer.setLabelFor(listCustomer);
		GridBagConstraints gbc_listCustomer = new GridBagConstraints();
		gbc_listCustomer.gridwidth = 2;
		gbc_listCustomer.anchor = GridBagConstraints.NORTH;
		gbc_listCustomer.fill = GridBagConstraints.HORIZONTAL;
		gbc_listCustomer.insets = new Insets(0, 0, 5, 5);
		gbc_listCustomer.gridx = 2;
		gbc_listCustomer.gridy = 1;
		frmGeneratorUi.getContentPane().add(listCustomer, gbc_listCustomer);
		
		JButton btnRawCustomer = new JButton("Raw XML");
		// Shows the model's selected customer rather than the combo's item, rendering it with
		// toString in a new RawViewDialog.
		btnRawCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Customer c = model.getSelectedCustomer();
				RawViewDialog jd = new RawViewDialog();
				jd.getTextArea().setText(c.toString());
				jd.setVisible(true);
			}
		});
		GridBagConstraints gbc_btnRawCustomer = new GridBagConstraints();
		gbc_btnRawCustomer.anchor = GridBagConstraints.NORTH;
		gbc_btnRawCustomer.insets = new Insets(0, 0, 5, 0);
		gbc_btnRawCustomer.gridx = 4;
		gbc_btnRawCustomer.gridy = 1;
		frmGeneratorUi.getContentPane().add(btnRawCustomer, gbc_btnRawCustomer);
		
		JLabel lblProject = new JLabel("Project:");
		lblProject.setLabelFor(listProject);
		GridBagConstraints gbc_lblProject = new GridBagConstraints();
		gbc_lblProject.anchor = GridBagConstraints.SOUTHWEST;
		gbc_lblProject.insets = new Insets(0, 0, 5, 5);
		gbc_lblProject.gridx = 1;
		gbc_lblProject.gridy = 2;
		frmGeneratorUi.getContentPane().add(lblProject, gbc_lblProject);
		
		listProject = new JComboBox<Project>();
		// Mirrors the customer listener: only SELECTED events for projects with a non-null name
		// reach model.setSelectedProject.
		listProject.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if(event.getStateChange() == ItemEvent.SELECTED && event.getItem() != null) {
					if(((Project)event.getItem()).getName()  != null) {
						logger.debug("Project selection changed to '"+ ((Project)event.getItem()).getName() + "'");
						model.setSelectedProject(((Project)event.getItem()));
					}
				}
			}
		});
		GridBagConstraints gbc_listProject = new GridBagConstraints();
		gbc_listProject.gridwidth = 2;
		gbc_listProject.anchor = GridBagConstraints.NORTH;
		gbc_listProject.fill = GridBagConstraints.HORIZONTAL;
		gbc_listProject.insets = new Insets(0, 0, 5, 5);
		gbc_listProject.gridx = 2;
		gbc_listProject.gridy = 2;
		frmGeneratorUi.getContentPane().add(listProject, gbc_listProject);
		
		JButton btnRawProject = new JButton("Raw XML");
		// Like the customer button, it reads the selection from the model and shows its toString
		// in a new dialog.
		btnRawProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Project p = model.getSelectedProject();
				RawViewDialog jd = new RawViewDialog();
				jd.getTextArea().setText(p.toString());
				jd.setVisible(true);
			}
		});
		GridBagConstraints gbc_btnRawProject = new GridBagConstraints();
		gbc_btnRawProject.insets = new Insets(0, 0, 5, 0);
		gbc_btnRawProject.gridx = 4;
		gbc_btnRawProject.gridy = 2;
		frmGeneratorUi.getContentPane().add(btnRawProject, gbc_btnRawProject);
		
		JLabel lblRange = new JLabel("Range:");
		GridBagConstraints gbc_lblRange = new GridBagConstraints();
		gbc_lblRange.anchor = GridBagConstraints.WEST;
		gbc_lblRange.insets = new Insets(0, 0, 5, 5);
		gbc_lblRange.gridx = 1;
		gbc_lblRange.gridy = 3;
		frmGeneratorUi.getContentPane().add(lblRange, gbc_lblRange);
		
		MyJDatePicker myJDatePicker = new MyJDatePicker();
		GridBagConstraints gbc_myJDatePicker = new GridBagConstraints();
		gbc_myJDatePicker.gridwidth = 2;
		gbc_myJDatePicker.insets = new Insets(0, 0, 5, 5);
		gbc_myJDatePicker.fill = GridBagConstraints.BOTH;
		gbc_myJDatePicker.gridx = 2;
		gbc_myJDatePicker.gridy = 3;
		frmGeneratorUi.getContentPane().add(myJDatePicker, gbc_myJDatePicker);
		
		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.gridwidth = 2;
		gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 2;
		gbc_scrollPane.gridy = 4;
		frmGeneratorUi.getContentPane().add(scrollPane, gbc_scrollPane);
		
		ts_table = new JTable();
		scrollPane.setViewportView(ts_table);
		// The custom table model must be installed before custom_init calls setEntryTableList,
		// which casts to it.
		ts_table.setModel(new TimesheetentryTableModel());
		
	
		
		JButton btnChooseTemplate = new JButton("Choose Template");
		// Lets the user pick a template; only an approved choice changes the text field and the
		// model.
		btnChooseTemplate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JFileChooser fc = new JFileChooser();
				fc.setFileFilter(new FileFilter() {

					@Override
					public String getDescription() {
						return "Microsoft Word 2013 (.docx)";
					}

					@Override
					public boolean accept(File file) {
					    // allow directories & filter for only docx extension
						if(file.getName().toLowerCase().endsWith(".docx") || file.isDirectory()) {
							return true;
						}
						return false;
					}
				
				});
				int code = fc.showOpenDialog(getFrmGeneratorUi());
				File f = null;
				// Cancelling leaves the field and the model untouched; an approval stores the
				// path, or an empty string when no file came back, and then persists the model.
				if(code == JFileChooser.APPROVE_OPTION) {
					f = fc.getSelectedFile();
					if(f == null) {
						textTemplate.setText("");
						model.setTemplateFile("");
					} else {
						textTemplate.setText(f.getAbsolutePath());
						model.setTemplateFile(f.getAbsolutePath());
					}
					model.save();
				}
			}	
		});
		
		textTemplate = new JTextField();
		textTemplate.setEditable(false);
		GridBagConstraints gbc_textTemplate = new GridBagConstraints();
		gbc_textTemplate.fill = GridBagConstraints.HORIZONTAL;
		gbc_textTemplate.insets = new Insets(0, 0, 5, 5);
		gbc_textTemplate.gridx = 2;
		gbc_textTemplate.gridy = 5;
		frmGeneratorUi.getContentPane().add(textTemplate, gbc_textTemplate);
		textTemplate.setColumns(10);
		GridBagConstraints gbc_btnChooseTemplate = new GridBagConstraints();
		gbc_btnChooseTemplate.anchor = GridBagConstraints.EAST;
		gbc_btnChooseTemplate.insets = new Insets(0, 0, 5, 5);
		gbc_btnChooseTemplate.gridx = 3;
		gbc_btnChooseTemplate.gridy = 5;
		frmGeneratorUi.getContentPane().add(btnChooseTemplate, gbc_btnChooseTemplate);
		
		JButton btnGenerate = new JButton("Generate");
		btnGenerate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
            	// Builds a sheet from the selected table rows, or from every row when none is
            	// selected. For example, with five rows shown and rows 1 and 3 selected, the sheet
            	// gets two entries; with no selection it gets all five.
            	Timesheet sheet = new Timesheet();
        		TimesheetentryTableModel mymodel = (TimesheetentryTableModel)ts_table.getModel();
        		int[] selected_rows = ts_table.getSelectedRows();
        		if(selected_rows.length > 0) {
        			//add the selected rows to the sheet
        			for(int i=0; i<selected_rows.length; i++) {
        				sheet.addEntry(mymodel.getRowAt(selected_rows[i]));
        			}
        		} else {
            		for(int i=0; i< mymodel.getRowCount(); i++) {
                		sheet.addEntry(mymodel.getRowAt(i));
            		}
        		}
        		/*
        		 * 
        		 * Generate Word Document
        		 * 
        		 */
				if (!Desktop.isDesktopSupported()) {
					logger.error("Desktop operations are not supported by this platform.");
				} else {
					try {
						// Each run makes a new TS_*.docx temp file, and the template is copied
						// into it, so tag replacement edits only the copy.
						Path new_f = Files.createTempFile("TS_", ".docx");
						
						
						/*
						 * Create/Load the template file
						 */
						String filepath = textTemplate.getText();
						// "ressource:" has 10 characters, so substring(10) leaves the resource
						// name: "ressource:CE_Template.docx" yields "CE_Template.docx", which is
						// looked up through the context class loader.
						if (filepath.startsWith("ressource:")) {
							// its a ressource within the jar
							ClassLoader loader = Thread.currentThread().getContextClassLoader();
							String fn = filepath.substring(10);
							logger.debug("Loading from jar '"+ fn +"'.");
							InputStream is = loader.getResourceAsStream(fn);
							int i;
							BufferedOutputStream out = new BufferedOutputStream(
									Files.newOutputStream(new_f));
							// Copies one byte at a time through the buffered stream; out must be
							// flushed and closed before Document opens the temp file.
							while ((i = is.read()) != -1) {
								out.write(i);
							}
							is.close();
							out.flush();
							out.close();
						} else {
							// its a local file
							File f = new File(textTemplate.getText());
							// A missing local template aborts generation, and the empty temp file
							// is deleted first.
							if (f.exists() == false) {
								logger.error("File '" + f.getAbsolutePath() + "' does not exist.");
								Files.delete(new_f);
								return;
							}
							// REPLACE_EXISTING is needed because createTempFile has already
							// created the target; without it, the copy would throw
							// FileAlreadyExistsException.
							Files.copy(f.toPath(), new_f, StandardCopyOption.REPLACE_EXISTING);
						}
						
						/*
						 * Load the template file into the Word Model 
						 */
						Document doc = new Document(new_f.toFile());
						
						//let all fields do the tag mapping
						List<MappingInfo> map = TagMapUtil.getValue(sheet);
						map.addAll(TagMapUtil.getValue(model.getSelectedProject()));
						map.addAll(TagMapUtil.getValue(model.getSelectedCustomer()));
						map.addAll(TagMapUtil.getValue(model.getCurrentUser()));
						doc.replaceWithMap(map);
						
						// Opens the filled temp copy in the platform's registered editor; the copy
						// is left in the temp directory.
						Desktop.getDesktop().edit(new_f.toFile());
					} catch (IOException e) {
						// Any I/O failure in the steps above is only logged, and a temp file
						// created before the failure stays on disk.
						logger.error(e.getMessage(), e);
					}
				}
        		
			}
		});
		GridBagConstraints gbc_btnGenerate = new GridBagConstraints();
		gbc_btnGenerate.insets = new Insets(0, 0, 5, 0);
		gbc_btnGenerate.gridx = 4;
		gbc_btnGenerate.gridy = 5;
		frmGeneratorUi.getContentPane().add(btnGenerate, gbc_btnGenerate);
		
		// Choosing the default entry puts its jar resource path in the text field, and "--" clears
		// it. Unlike the file chooser, this writes only to the field, not to
		// model.setTemplateFile, so the choice is not saved.
		final JComboBox<String> comboTemplate = new JComboBox<String>();
		comboTemplate.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if(event.getStateChange() == ItemEvent.SELECTED) {
					String value = (String) comboTemplate.getSelectedItem();
					if(value.equals("CE Visit Report (Default)")) {
						textTemplate.setText("ressource:CE_Template.docx");
					} else {
						textTemplate.setText("");
					}
				}
			}
		});
		comboTemplate.setModel(new DefaultComboBoxModel<String>(new String[] {"--", "CE Visit Report (Default)"}));
		GridBagConstraints gbc_comboTemplate = new GridBagConstraints();
		gbc_comboTemplate.insets = new Insets(0, 0, 5, 5);
		gbc_comboTemplate.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboTemplate.gridx = 3;
		gbc_comboTemplate.gridy = 6;
		frmGeneratorUi.getContentPane().add(comboTemplate, gbc_comboTemplate);
		
		JPanel panel = new JPanel();
		panel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, new Color(192, 192, 192), new Color(64, 64, 64), null));
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{201, 31};
		gbl_panel.rowHeights = new int[]{14};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		// Starts as offline; getStatusLine exposes this label so other code can change the text.
		lblStatus = new JLabel("Status: Offline");
		GridBagConstraints gbc_lblStatus = new GridBagConstraints();
		gbc_lblStatus.insets = new Insets(0, 0, 0, 5);
		gbc_lblStatus.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblStatus.gridx = 0;
		gbc_lblStatus.gridy = 0;
		panel.add(lblStatus, gbc_lblStatus);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.gridwidth = 5;
		gbc_panel.anchor = GridBagConstraints.SOUTH;
		gbc_panel.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 7;
		frmGeneratorUi.getContentPane().add(panel, gbc_panel);
	}

	public JLabel getStatusLine() {
		return lblStatus;
	}

	public JFrame getFrmGeneratorUi() {
		return frmGeneratorUi;
	}

	/**
	 * Rebuilds the customer combo from a copy of alist, always starting with a placeholder
	 * customer whose id is "-1". When the filter is checked, a customer is kept only if it equals
	 * some project's customer: customers A, B and C with projects for A and C give " --- ", A and
	 * C. Each customer is wrapped in a CustomerDelegator.
	 */
	public void setCustomerList(List<Customer> alist) {
		List<Customer> newlist = new ArrayList<Customer>(alist);
		this.listCustomer.removeAllItems();
		//the first option is always "none"
		Customer dummycustomer = new Customer("-1");
		dummycustomer.setName(" ---  ");
		listCustomer.addItem(new CustomerDelegator(dummycustomer));
		for(Customer c : newlist) {
			if (chckbxIsCustomerFiltered.isSelected()) {
				//only add a customer if there is a project
				List<Project> plist = model.getProjects();
				for(Project p: plist) {
					// A project without a customer matches no customer.
					if(c.equals(p.getCustomer())) {
						listCustomer.addItem(new CustomerDelegator(c));
						// Stops at the first matching project, so a customer with several projects
						// is added only once.
						break;
					}
				}
			} else {
				//add all customers regardless
				listCustomer.addItem(new CustomerDelegator(c));
			}
		}
	}
	
	/**
	 * Rebuilds the project combo behind a placeholder project "-1". It lists the projects whose
	 * customer equals the model's selected customer, or all projects when no customer is selected.
	 */
	public void setProjectList(List<Project> alist) {
		List<Project> newlist = new ArrayList<Project>(alist);
		
		this.listProject.removeAllItems();
		//the first option is always "none"
		ProjectDelegator dummyproject = new ProjectDelegator(new Project("-1"));
		dummyproject.setName("  ---  ");
		listProject.addItem(dummyproject);

		Customer c = model.getSelectedCustomer();
		if(c != null) {
			for (Project p : newlist) {
				// A project without a customer is never listed while a customer is selected.
				if (p.getCustomer() != null) {
					if (p.getCustomer().equals(c)) {
						listProject.addItem(new ProjectDelegator(p));
					}
				}
			}
		} else {
			//display all projects
			Iterator<Project> iter = newlist.iterator();
			while(iter.hasNext()) {
				Project p = iter.next();
				listProject.addItem(new ProjectDelegator(p));
			}
		}
	}
	
	/**
	 * Refills the table from a copy of alist, so the caller's list is never altered. Entries are
	 * filtered in turn by selected customer, selected project, from date and to date. Both date
	 * bounds are inclusive: an entry whose date compares equal to either bound returns 0 and
	 * stays.
	 */
	public void setEntryTableList(List<TimesheetEntry> alist) {
		List<TimesheetEntry> newlist = new ArrayList<TimesheetEntry>(alist);
	
		TimesheetentryTableModel tblmodel = ((TimesheetentryTableModel)ts_table.getModel());
		//clear the old list in table
		tblmodel.removeAll();
		
		Customer customer = model.getSelectedCustomer();
		Project project = model.getSelectedProject();
		GregorianCalendar fromdate = model.getFromDate();
		GregorianCalendar todate = model.getToDate();
		
		if(customer != null) { 
			Iterator<TimesheetEntry> iterator = newlist.iterator();
			while(iterator.hasNext()) {
				TimesheetEntry entry = iterator.next();
				Customer compCustomer = entry.getCustomer();	
				// An entry with no customer survives the customer filter, and only entries with a
				// different customer are removed.
				if(compCustomer != null) {
					if(!entry.getCustomer().equals(customer)) {
						iterator.remove();
					}
				}
			}
		}
		if(project != null) {
			Iterator<TimesheetEntry> it = newlist.iterator();
			while(it.hasNext()) {
				TimesheetEntry entry = it.next();
				// Unlike the customer filter, an entry without a project is removed once a project
				// is selected.
				if(!project.equals(entry.getProject())) {
					it.remove();
				}
			}
		}
		
		if(fromdate != null) {
			Iterator<TimesheetEntry> it = newlist.iterator();
			while(it.hasNext()) {
				TimesheetEntry entry = it.next();
				if(entry.getDate().compareTo(fromdate) < 0) {
					it.remove();
				}
			}
		}
		
		if(todate != null) {
			Iterator<TimesheetEntry> it = newlist.iterator();
			while(it.hasNext()) {
				TimesheetEntry entry = it.next();
				if(entry.getDate().compareTo(todate) > 0) {
					it.remove();
				}
			}
		}
	
		
		for(TimesheetEntry e : newlist) {
			tblmodel.addTimesheetEntry(e);
		}
	}

	public JComboBox<Project> getListProject() {
		return listProject;
	}
}
