/*
 * Shows a resizable dialog with only an OK button and a two-column table of the variables returned
 * by PredefinedProjectsUtils.getAllEnvVars, listing each name and path sorted by name. Selecting a
 * row lays a read-only Text with all of its text selected over that row's Path cell, so the path
 * can be selected and copied.
 */
package ro.evvono.dvt.wizards.predefinedprojects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.wizards.util.PredefinedProjectsUtils;

public class PredefinedProjectsVariablesDialog extends MessageDialog {

	public PredefinedProjectsVariablesDialog() {
		// The message text is empty and the only button is OK at index 0, which is also the
		// default.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Predefined Projects Locations", 
				null,
				"", 
				MessageDialog.NONE,
				new String[] { IDialogConstants.OK_LABEL, }, 0);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createCustomArea(Composite composite) {
		Table table = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		
		GridData gdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdata.heightHint = 100;
		table.setLayoutData(gdata);
		
		String[] titles = {"Variable Name", "Path"}; 

		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
		}

		//gather all the predefined projects environment variables
		Map<String, String> predefinedProjectsPaths = PredefinedProjectsUtils.getAllEnvVars();
		// Sorting the keys gives a stable alphabetical row order whatever order the map iterates
		// in.
		ArrayList<String> projectNames = new ArrayList<String>(predefinedProjectsPaths.keySet());	
		Collections.sort(projectNames);
		
		for(String projectName: projectNames){
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText("$" + projectName);
			item.setText(0, projectName);
			item.setText(1, predefinedProjectsPaths.get(projectName));
		}

		// Columns are packed after the rows are added so their widths fit the longest name and
		// path.
		for (int i = 0, n = titles.length; i < n; i++) {
			table.getColumn(i).pack();
		}

		// The editor overlay fills the cell width and never gets narrower than 50 pixels.
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.FILL;
		editor.grabHorizontal = true;
		editor.minimumWidth = 50;

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clean up any previous editor control
				Control oldEditor = editor.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();

				// Identify the selected row
				TableItem item = (TableItem) event.item;
				if (item == null)
					return;

				// The control that will be the editor must be a child of the Table
				Text newEditor = new Text(table, SWT.NONE);
				// The text is read-only, selected and focused, so it can be copied at once without
				// changing the table.
				newEditor.setEditable(false);
				newEditor.setText(item.getText(1));
				newEditor.selectAll();
				newEditor.setFocus();
				// Column 1 is Path, so the overlay always covers the path cell of the selected
				// row.
				editor.setEditor(newEditor, item, 1);
			}
		});	

		return table;
	}
	
	@Override
	protected Control createMessageArea(Composite parent) {
		return super.createMessageArea(parent);
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isResizable() {
		// default is false
		return true;
	}
}
