/*
 * Shows a resizable dialog that lets the user turn one problem marker into a waiver entry,
 * pre-filled from the marker's message and resource location. createDialogArea reads the marker,
 * fills the name, severity, match and description fields, and lists waiver files from
 * CompileWaiversUtil's tree in a read-only combo. Selecting a combo entry updates its tooltip and
 * the title-area message, and disables OK for read-only files. On OK, okPressed copies the widget
 * values into a map, readable afterwards through getDialogData, and records the chosen file as the
 * last selected one. The map stays null if the dialog is cancelled.
 */
package ro.evvono.dvt.ui.problems;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.model.compilewaivers.CompileWaiversTreeNode;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.ui.Utils;

public class CreateWaiverFromProblemDialog extends TitleAreaDialog {

	/**
	 * Shown in the title area by checkOptionTags, chosen by the tag text in the selected combo
	 * entry.
	 */
	private static final String CREATED_FILE_MESSAGE = "The selected file doesn't exist and will be created"; //$NON-NLS-1$
	private static final String DEFAULT_INFO_MESSAGE = "The waiver will be written to the selected file"; //$NON-NLS-1$
	private static final String READ_ONLY_FILE_MESSAGE = "No permissions to write in the selected file"; //$NON-NLS-1$

	private IMarker fMarker;
	private Text fTextName;

	private Button fBtnError;
	private Button fBtnWarning;
	private Button fBtnDisabled;

	private Button fBtnUsePath;
	private Text fTextPath;
	private Button fBtnUseMessage;
	private Text fTextMessage;
	private Combo fComboView;

	private Text fTextDescription;

	/**
	 * Filled only in okPressed, so it stays null until OK is pressed.
	 */
	private Map<String, Object> fDialogData;

	/**
	 * The marker is stored after the Shell constructor runs, but before open(), so
	 * createDialogArea can read it.
	 */
	public CreateWaiverFromProblemDialog(IMarker marker) {
		this(Utils.getActiveShell());
		fMarker = marker;
	}

	public CreateWaiverFromProblemDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Create waiver from problem"); //$NON-NLS-1$
		super.configureShell(newShell);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The OK button and fComboView exist only after super.createContents has built the dialog
		// area and button bar, so the message and OK state are checked here rather than in
		// createDialogArea.
		Control contents = super.createContents(parent);
		setTitle("Create waiver from problem"); //$NON-NLS-1$

		setMessage(DEFAULT_INFO_MESSAGE, IMessageProvider.INFORMATION);
		checkOptionTags(fComboView.getText(), getButton(IDialogConstants.OK_ID));

		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Stay empty if the marker attributes cannot be read, so the name, path and message fields
		// start blank.
		String markerMessage = ""; //$NON-NLS-1$
		String markerPath = ""; //$NON-NLS-1$

		try {
			markerMessage = (String) fMarker.getAttribute(IMarker.MESSAGE);
			markerPath = fMarker.getResource().getLocation().toOSString();
		} catch (CoreException e1) {
			// ignore
		}

		Composite comp1 = (Composite) super.createDialogArea(parent);
		comp1.setLayout(new GridLayout(1, true));

		GridData comp1LD = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp1LD.widthHint = 500;
		comp1.setLayoutData(comp1LD);

		Group groupNameSeverity = new Group(comp1, SWT.SHADOW_ETCHED_IN);
		groupNameSeverity.setLayout(new GridLayout(2, false));
		groupNameSeverity.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label label = new Label(groupNameSeverity, SWT.NONE);
		label.setText("Name: "); //$NON-NLS-1$
		fTextName = new Text(groupNameSeverity, SWT.BORDER);
		fTextName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The name is the message text before the first colon: "X: y" gives "X". A message with no
		// colon, or one starting with a colon, gives an empty name because indexOf must be greater
		// than 0.
		fTextName.setText(markerMessage.indexOf(":") > 0 ? markerMessage.substring(0, markerMessage.indexOf(":")) : "");
		label = new Label(groupNameSeverity, SWT.NONE);
		label.setText("New severity: "); //$NON-NLS-1$
		Composite compSeverity = new Composite(groupNameSeverity, SWT.NONE);
		compSeverity.setLayout(new GridLayout(3, false));
		compSeverity.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fBtnDisabled = new Button(compSeverity, SWT.RADIO);
		fBtnDisabled.setText("DISABLED"); //$NON-NLS-1$
		// DISABLED is preselected, so a waiver defaults to DISABLED unless the user picks another
		// radio button.
		fBtnDisabled.setSelection(true);
		fBtnError = new Button(compSeverity, SWT.RADIO);
		fBtnError.setText("ERROR"); //$NON-NLS-1$
		fBtnWarning = new Button(compSeverity, SWT.RADIO);
		fBtnWarning.setText("WARNING"); //$NON-NLS-1$

		Group groupTargetFile = new Group(comp1, SWT.SHADOW_ETCHED_IN);
		groupTargetFile.setText("Waiver File"); //$NON-NLS-1$
		groupTargetFile.setLayout(new GridLayout(1, false));
		groupTargetFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		fComboView = new Combo(groupTargetFile, SWT.READ_ONLY);
		fComboView.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Adds every named node of the waiver tree in depth-first order, with each item's absolute
		// file path stored as widget data keyed by the item text.
		compileWaiversFilesList(CompileWaiversUtil.getInstance().getCompileWaiversTreeRoot());

		String lastSelectedFile = CompileWaiversUtil.getInstance().getLastSelectedFile();
		// Finds the item whose stored path equals the last selected file. With no match, the loop
		// runs to the end and index stays on the last item, so that item is selected. For example,
		// with three items and no match, index ends at 2.
		int index = -1;
		for (String filePath : fComboView.getItems()) {
			index++;
			if (fComboView.getData(filePath).equals(lastSelectedFile))
				break;
		}
		fComboView.select(index);
		// The tooltip shows the full path behind the short display name.
		fComboView.setToolTipText((String) fComboView.getData(fComboView.getItem(index)));

		fComboView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo) e.widget;
				String text = combo.getText();
				Button okButton = getButton(IDialogConstants.OK_ID);
				fComboView
						.setToolTipText((String) fComboView.getData(fComboView.getItem(fComboView.getSelectionIndex())));
				// Enables or disables OK and sets the title message from the tags in the new
				// entry's text.
				checkOptionTags(text, okButton);
			}
		});

		Group groupMatch = new Group(comp1, SWT.SHADOW_ETCHED_IN);
		groupMatch.setText("Match"); //$NON-NLS-1$
		groupMatch.setLayout(new GridLayout(2, false));
		groupMatch.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		fBtnUsePath = new Button(groupMatch, SWT.CHECK);
		fBtnUsePath.setText("Path"); //$NON-NLS-1$
		fBtnUsePath.setSelection(true);
		fTextPath = new Text(groupMatch, SWT.BORDER);
		fTextPath.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fTextPath.setText(markerPath);

		fBtnUseMessage = new Button(groupMatch, SWT.CHECK);
		fBtnUseMessage.setText("Message"); //$NON-NLS-1$
		fBtnUseMessage.setSelection(true);
		fTextMessage = new Text(groupMatch, SWT.BORDER);
		fTextMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fTextMessage.setText(markerMessage);

		fBtnUsePath.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fTextPath.setEnabled(fBtnUsePath.getSelection());
				// Refreshes the title-area message whenever a match checkbox changes.
				handleMessage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fBtnUseMessage.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fTextMessage.setEnabled(fBtnUseMessage.getSelection());
				handleMessage();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		Group groupDescription = new Group(comp1, SWT.SHADOW_ETCHED_IN);
		groupDescription.setText("Description"); //$NON-NLS-1$
		groupDescription.setLayout(new GridLayout(1, false));
		groupDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fTextDescription = new Text(groupDescription, SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		fTextDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three line breaks give the description box a few empty lines in its initial layout.
		fTextDescription.setText("\n\n\n"); //$NON-NLS-1$

		return comp1;
	}

	private void checkOptionTags(String text, Button okButton) {
		// The read-only tag wins over the others: the error message is shown and OK stays disabled
		// until a writable entry is picked.
		if (text.contains(" [readonly]")) { //$NON-NLS-1$
			setMessage(READ_ONLY_FILE_MESSAGE, IMessageProvider.ERROR);
			okButton.setEnabled(false);
			return;
		}
		okButton.setEnabled(true);
		if (text.contains(" [file will be created]")) { //$NON-NLS-1$
			setMessage(CREATED_FILE_MESSAGE, IMessageProvider.WARNING);
		} else {
			setMessage(DEFAULT_INFO_MESSAGE, IMessageProvider.INFORMATION);
		}
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	@Override
	protected void okPressed() {

		try {
			// Widget values are read before super.okPressed closes the dialog and disposes the
			// widgets.
			setDialogData();
			String fileAbsolutePath = (String) fComboView
					.getData(fComboView.getItem(fComboView.getSelectionIndex()));
			CompileWaiversUtil.getInstance().setLastSelectedFile(fileAbsolutePath);
		} catch (CoreException e) {
		}

		super.okPressed();
	}

	private void handleMessage() {
		// With both Path and Message unchecked, the waiver has no match criteria, so the message
		// warns that it will match all problems.
		if (!fBtnUsePath.getSelection() && !fBtnUseMessage.getSelection()) {
			setMessage("The current data will match all problems", IMessageProvider.WARNING); //$NON-NLS-1$
		} else {
			setMessage("The waiver will be written to the .dvt/waivers.xml", IMessageProvider.INFORMATION); //$NON-NLS-1$
		}
	}

	private void setDialogData() throws CoreException {
		String originalMessage = (String) fMarker.getAttribute(IMarker.MESSAGE);
		String goodMessage = fTextMessage.getText();
		// Unix systems
		if (originalMessage.contains("\n") && !originalMessage.contains("\r\n")) { //$NON-NLS-1$ //$NON-NLS-2$
			goodMessage = goodMessage.replaceAll("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Map<String, Object> map = new HashMap<>();
		map.put("name", fTextName.getText()); //$NON-NLS-1$
		map.put("usePath", fBtnUsePath.getSelection()); //$NON-NLS-1$
		map.put("path", fTextPath.getText()); //$NON-NLS-1$
		map.put("useMessage", fBtnUseMessage.getSelection()); //$NON-NLS-1$
		map.put("message", goodMessage); //$NON-NLS-1$
		// ERROR takes precedence over WARNING. If neither radio button is selected, the severity
		// is DISABLED.
		map.put("severity", fBtnError.getSelection() ? "ERROR" //$NON-NLS-1$ //$NON-NLS-2$
				: fBtnWarning.getSelection() ? "WARNING" : "DISABLED"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("description", fTextDescription.getText()); //$NON-NLS-1$
		// Stores the absolute path kept as item data, not the display text shown in the combo.
		map.put("location", fComboView.getData(fComboView.getItem(fComboView.getSelectionIndex()))); //$NON-NLS-1$
		fDialogData = map;
	}

	public Map<String, Object> getDialogData() {
		return fDialogData;
	}

	/**
	 * Recursively adds the waiver files of a node tree to the combo, keeping each
	 * file's absolute path as the item data
	 * 
	 * @param node the root of the tree to process
	 */
	private void compileWaiversFilesList(CompileWaiversTreeNode node) {
		String fileName = node.getUiEntryName();
		// Nodes with a null or empty display name add no item but are still descended into.
		// Because data is keyed by item text, a repeated name adds a second item, and the later
		// node's path replaces the earlier one's.
		if (fileName != null && !"".equals(fileName)) { //$NON-NLS-1$
			fComboView.add(fileName);
			fComboView.setData(fileName, node.getFileAbsolutePath());
		}

		for (CompileWaiversTreeNode child : node.getChildren()) {
			compileWaiversFilesList(child);
		}
	}

}
