package ro.evvono.dvt.ui.preferences.language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Provides a preference page containing a Table widget with columns, and a
 * number of operations to interact with it.
 */
public abstract class TablePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The table viewer
	 */
	protected TableViewer fTableViewer;

	/**
	 * List containing the table symbols
	 */
	protected List<TableSymbol> fTableSymbols;

	/**
	 * Array of the column names
	 */
	protected String[] fColumnNames;

	/**
	 * Array of the column widths
	 */
	protected Integer[] fColumnWidths;

	/**
	 * Config info type
	 */
	protected String fType;

	/**
	 * Label provider for the TableViewer
	 */
	static class TableViewerLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			return ((TableSymbol) element).getColumnText(columnIndex);
		}
	}
	
	
	/**
	 * Dialog for adding or editing one row. When editing, the original symbol leaves fTableSymbols
	 * while the dialog is open. Cancel puts it back. Ok adds the symbol built by getSymbol() in
	 * its place, so an edit replaces the row rather than changing it in place.
	 */
	public class SymbolDialog extends TitleAreaDialog {

		/**
		 * The sybol being edited.
		 */
		private TableSymbol fSymbol;

		/**
		 * Are we editing a symbol or creating a new one?
		 */
		private boolean fEditing;

		/**
		 * What text to prepend to the dialog title: <code>new</code> or
		 * <code>edit</code>
		 */
		private String fTitlePrepend;

		/**
		 * Creates a new dialog to edit an existing entry.
		 * 
		 * @param parentShell
		 *            parent for the dialog
		 * @param symbol
		 *            table symbol to edit
		 */
		public SymbolDialog(Shell parentShell, TableSymbol symbol) {
			super(parentShell);
			fSymbol = symbol;
			// Only this constructor sets fEditing; the other leaves it false and fSymbol null.
			fEditing = true;
			fTitlePrepend = "Edit "; //$NON-NLS-1$
			setHelpAvailable(false);
		}

		/**
		 * Creates a new dialog to create a new table symbol.
		 * 
		 * @param parentShell
		 *            parent for the dialog
		 */
		public SymbolDialog(Shell parentShell) {
			super(parentShell);
			fTitlePrepend = "New "; //$NON-NLS-1$
			setHelpAvailable(false);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell
					.setText(fTitlePrepend + getSymbolDialogTitle());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void create() {
			super.create();
			// A new entry opens with empty fields, so the dialog starts with an error message
			// naming fType.
			if (!fEditing) {
				setMessage(fType + " cannot be an empty field.", IMessageProvider.ERROR);
			} else {
				// Paired with cancelPressed, which adds the original back; on Ok it stays out.
				fTableSymbols.remove(getTableSymbol());
				initializeControls(getTableSymbol());
			}
			
			// Only the height is fitted to the subclass controls; the width is kept.
			resizeShellHeight(getShell());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			createControls(composite, this);
			return composite;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			
			// Runs after the base class has created Ok and Cancel, so getOkButton() returns a
			// button from here on.
			buttonsCreated(this);
		}

		/**
		 * The user has pressed Ok. Adds the symbol from the editing area, if any.
		 */
		@Override
		protected void okPressed() {
			TableSymbol newSymbol = getSymbol();

			if (newSymbol != null) {
				fTableSymbols.add(newSymbol);
				fTableViewer.setSelection(new StructuredSelection(newSymbol), true);
			}

			// Runs even when getSymbol() returned null, so the list is re-sorted and redrawn
			// either way.
			refreshViewer();

			super.okPressed();
		}

		/**
		 * The user has pressed cancel. Store back the original symbol, if editing.
		 */
		@Override
		protected void cancelPressed() {
			if (fEditing) {
				fTableSymbols.add(getTableSymbol());
			}
			super.cancelPressed();
		}

		/**
		 * The dialog was closed without a button. Store back the original symbol, if editing.
		 */
		@Override
		protected void handleShellCloseEvent() {
			if (fEditing) {
				fTableSymbols.add(getTableSymbol());
			}
			super.handleShellCloseEvent();
		}
		
		/**
		 * Returns the Ok button.
		 * 
		 * @return ok button
		 */
		public Button getOkButton() {
			return getButton(IDialogConstants.OK_ID);
		}

		/**
		 * @return the tableSybol
		 */
		public TableSymbol getTableSymbol() {
			return fSymbol;
		}
	}

	/**
	 * Provider for the TableViewer
	 */
	public class TableViewerContentProvider implements IStructuredContentProvider {

		/**
		 * {@inheritDoc}
		 */
		public void dispose() {
			if (fTableSymbols != null) {
				fTableSymbols = null;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The input must be an ArrayList of TableSymbol. It becomes fTableSymbols itself, so
			// changes made through either one show after a refresh.
			fTableSymbols = (ArrayList<TableSymbol>) newInput;
			refreshViewer();
		}

		/**
		 * {@inheritDoc}
		 */
		public Object[] getElements(Object inputElement) {
			if (fTableSymbols == null) {
				// With no input the table shows no rows.
				return new TableSymbol[0];
			} else {
				return fTableSymbols.toArray();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {

		//Composite to host all the page elements.
		final Composite composite= new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		createTableDescription(composite);
		
		//Setting up the viewer.
		fTableViewer = createTableViewer(composite);
		// Display order comes from this sorter, not from fTableSymbols. It compares label text,
		// and the label provider inherits getText, which uses toString(). Rows therefore sort by
		// "TableSymbol [fSymbolInfo=[...]]", i.e. by their column values in order.
		fTableViewer.setSorter(new ViewerSorter());
		fTableViewer.getControl().setFont(JFaceResources.getDialogFont());
		GridData gd = new GridData(GridData.FILL_BOTH);
		fTableViewer.getControl().setLayoutData(gd);

		// Table editing buttons
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		buttonComposite.setLayout(gl);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false,
				false));

		// Add button for adding a new table symbol
		final Button addButton = new Button(buttonComposite, SWT.PUSH);

		addButton.setText("Add...");
		addButton.setFont(parent.getFont());
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				(new SymbolDialog(getShell())).open();
			}
		});

		final Button removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setEnabled(false);
		removeButton.setText("Remove");
		removeButton.setFont(parent.getFont());
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fTableViewer
						.getSelection();

				if (selection.size() < 1) {
					return;
				}

				Iterator iter = selection.iterator();

				while (iter.hasNext()) {
					TableSymbol symbol = (TableSymbol) iter.next();

					@SuppressWarnings("unchecked")
					ArrayList<TableSymbol> input = (ArrayList<TableSymbol>) fTableViewer.getInput();
					input.remove(symbol);
					refreshViewer();
				}
			}
		});

		final Button editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setEnabled(false);
		editButton.setText("Edit...");
		editButton.setFont(parent.getFont());
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		editButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fTableViewer
						.getSelection();

				// Edit needs exactly one row; SWT.SINGLE already limits the table to one.
				if (selection.size() != 1) {
					return;
				}

				TableSymbol symbol = (TableSymbol) selection.getFirstElement();
				( new SymbolDialog(getShell(), symbol)).open();

			}

		});
		
		
		//Listener to know when the selection inside the TableViewer changes.
		fTableViewer.addSelectionChangedListener(event -> {
				IStructuredSelection selection = (IStructuredSelection) fTableViewer
						.getSelection();

				// Both buttons follow the selection. They start disabled because nothing is
				// selected when the page is built.
				if (selection.size() < 1) {
					removeButton.setEnabled(false);
					editButton.setEnabled(false);
					return;
				} 
				
				removeButton.setEnabled(true);
				editButton.setEnabled(true);
			});


		Composite customComposite = new Composite(composite, SWT.NONE);
		createCustomContents(customComposite);
		// Runs last, after the viewer and the custom controls exist, so subclasses can set the
		// input and fill their controls.
		initGUI();
		return composite;
	}

	/**
	 * Creates the description control for the top of the Table preference page. By default this is empty. Subclasses can override this method.
	 * @param composite composite to host the description.
	 */
	protected void createTableDescription(Composite composite) {
		//empty
	}

	/**
	 * Re-sorts the Table and refreshes the viewer data from the Table model.
	 */
	private void refreshViewer() {
		if (fTableSymbols != null) {
			// The list is null before an input is set and after dispose. compareTo sorts it by
			// column 0, descending.
			Collections.sort(fTableSymbols);
		}
		fTableViewer.refresh();
	}

	/**
	 * Creates a TableViewer that displays the columns of {@link #fColumnNames}
	 * 
	 * @param parent
	 *            parent parent Composite for the TableViewer
	 * @return the table viewer
	 */
	protected TableViewer createTableViewer(Composite parent) {
		final TableViewer viewer = new TableViewer(parent, SWT.SINGLE
				| SWT.BORDER);
		viewer.setLabelProvider(new TableViewerLabelProvider());
		viewer.setContentProvider(new TableViewerContentProvider());

		viewer.getTable().setHeaderVisible(true);

		// fColumnNames must be set before createContents, since the columns are built from it.
		for (int i = 0; i < fColumnNames.length; i++) {
			TableColumn col = new TableColumn(viewer.getTable(), SWT.LEFT, i);

			col.setText(fColumnNames[i]);
			// When set, fColumnWidths needs at least as many entries as fColumnNames; when null,
			// every column is 100 pixels wide.
			if (fColumnWidths != null) {
				col.setWidth(fColumnWidths[i]);
			} else {
				col.setWidth(100);
			}
		}
		return viewer;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench) {

	}
	
	/**
	 * Resize the height of a shell to fit all the content of the page.
	 * 
	 * @param shell
	 *            shell to resize.
	 */
	protected void resizeShellHeight(final Shell shell) {
		final int initialWidth = shell.getSize().x;

		// pack() takes the preferred size. The width is then restored, e.g. a 500x200 shell that
		// packs to 420x310 ends up 500x310.
		shell.pack();
		shell.setSize(initialWidth, shell.getSize().y);
	}

	/**
	 * Loads the current pairs in the table editing area.
	 */
	protected abstract void initGUI();

	/**
	 * Returns the title for the symbol dialog.
	 * @return string representing the title.
	 */
	protected abstract String getSymbolDialogTitle();

	/**
	 * Resets the controls so they display only the default values
	 * for them.
	 * @param tableSymbol tableSymbol to pe passed to controls.
	 * 
	 */
	protected abstract void initializeControls(TableSymbol tableSymbol);

	/**
	 * Creates the controls for setting the available entries
	 * using default configuration values.
	 * 
	 * @param composite
	 *            parent for the controls.
	 * @param dialog
	 *            current parent dialog area.
	 */
	protected abstract void createControls(Composite composite, SymbolDialog dialog);

	/**
	 * Returns a table symbol as specified in editing area.
	 * @return table symbol with the data specified by user
	 * on the table fields.
	 */
	protected abstract TableSymbol getSymbol();

	/**
	 * Creates the custom controls for the Table preference page.
	 * @param customComposite custom composite to host the controls.
	 */
	protected abstract void createCustomContents(Composite customComposite);

	/**
	 * Handles what happens in the symbol dialog.
	 * @param symbolDialog Dialog which content
	 * calls the method.
	 */
	protected abstract void buttonsCreated(SymbolDialog symbolDialog);
	

	
}
