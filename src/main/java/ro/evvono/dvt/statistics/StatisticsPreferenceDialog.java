/*
 * Dialog for editing project statistics preferences: path filters excluding files or directories
 * from collection, plus three collection checkboxes. The constructor loads the model from the
 * preference file and falls back to defaults when loading fails. createDialogArea builds the
 * widgets, fills them from the model and only then attaches listeners. Every text edit rebuilds
 * the model's paths and revalidates it, showing the first problem and enabling OK only when there
 * is none. okPressed copies the checkboxes into the model and writes it back to the same file.
 */
package ro.evvono.dvt.statistics;

import java.io.File;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTFileUtils;

public class StatisticsPreferenceDialog extends TrayDialog {

	private Text fPathsText;
	private Button fInsertFileButton;
	private Button fInsertDirectoryButton;
	private Button fCollectSystemInfo;
	private Button fCollectMacroExpansionInfo;
	private Button fFullBuild;
	private Text fMessageLabel;
	private File fPrefFile;
	private StatisticsPreferenceModel fSpm;
	private String fNature;

	public StatisticsPreferenceDialog(Shell parentShell, File prefFile, String nature) {
		super(parentShell);
		
		fPrefFile = prefFile;
		fNature = nature;

		// Any load failure, such as a missing or unreadable file, leaves fSpm null, so the finally
		// block substitutes a default model.
		try {
			StatisticsPreferenceParser parser = StatisticsPreferenceParser.newParser(prefFile, true);
			fSpm = parser.load();
		} catch (Exception e) {
			// ignored
		} finally {
			if (fSpm == null) {
				fSpm = new StatisticsPreferenceModel();
			}
		}
		setHelpAvailable(false);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Collect Project Statistics");
	}

	protected boolean isResizable() {
		return true;
	}

	protected Control createDialogArea(Composite parent) {
		Composite ancestor = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(ancestor, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 500;
		gd.widthHint = 630;
		composite.setLayoutData(gd);
		composite.setLayout(new GridLayout());

		createHeaderArea(composite);
		createMainArea(composite);
		createMessageArea(composite);

		// Listeners are attached after filling the text so the initial setText does not run
		// update(); JFace creates the OK button only after the dialog area, so getButton(OK) would
		// not yet exist.
		loadFromModel();
		addListeners();

		return ancestor;
	}

	/**
	 * Writes one path per line, each followed by a newline; the order comes from a HashMap key
	 * set, so it need not match the order of entry.
	 */
	private void loadFromModel() {
		String paths = "";
		for (String path : fSpm.getStrings()) {
			paths += path + "\n";
		}
		fPathsText.setText(paths);
		
		fCollectMacroExpansionInfo.setSelection(fSpm.isCollectMacroExpansionInfo());
		fCollectSystemInfo.setSelection(fSpm.isCollectSystemInfo());
		fFullBuild.setSelection(fSpm.isPerformFullBuild());
		
	}

	private void addListeners() {
		fInsertFileButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen file is appended as a new line, which fires the modify listener and
				// so adds it to the model; the path is remembered as the start of the next dialog.
				FileDialog fd = new FileDialog(getShell());
				fd.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());
				String selection = fd.open();
				if (selection != null && selection.length() != 0) {
					fPathsText.append(selection + "\n");
					DVTFileUtils.getInstance().setLastDirectory(selection);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Double-click or Enter behaves like a normal click.
				widgetSelected(e);
			}
		});
		fInsertDirectoryButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same as the file button, but picks a directory.
				DirectoryDialog fd = new DirectoryDialog(getShell());
				fd.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());
				String selection = fd.open();
				if (selection != null && selection.length() != 0) {
					fPathsText.append(selection + "\n");
					DVTFileUtils.getInstance().setLastDirectory(selection);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		fPathsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The model is cleared and rebuilt from the whole text on every edit: lines are
				// trimmed, blank ones skipped, and repeated lines collapse into one map key.
				fSpm.clear();

				String sources = fPathsText.getText();
				String[] srcs = sources.split("\n");
				for (String src : srcs) {
					if (src.trim().length() > 0) {
						fSpm.addPath(src.trim());
					}
				}

				update();
			}
		});
	}

	/**
	 * A non-empty validation message is shown in red with OK disabled; an empty one sets the label
	 * colour to the parent's default background and enables OK.
	 */
	private void update() {
		fMessageLabel.setText(fSpm.validate());
		if (!"".equals(fSpm.validate())) {
			DVTColorUtil.INSTANCE.setForeground(
					fMessageLabel, PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED));
			getButton(Window.OK).setEnabled(false);
		} else {
			DVTColorUtil.INSTANCE.setForeground(
					fMessageLabel, DVTColorUtil.INSTANCE.getDefaultBackground(fMessageLabel.getParent()));
			getButton(Window.OK).setEnabled(true);
		}
	}

	@Override
	protected void okPressed() {
		// Needed because update() never runs until the first edit, so OK starts enabled even when
		// the loaded paths do not validate; pressing it then leaves the dialog open.
		if (!"".equals(fSpm.validate())) {
			return;
		}

		fSpm.setCollectSystemInfo(fCollectSystemInfo.getSelection());
		fSpm.setCollectMacroExpansionInfo(fCollectMacroExpansionInfo.getSelection());
		fSpm.setPerformFullBuild(fFullBuild.getSelection());

		// Saved before super.okPressed closes the dialog; save errors are only logged, so the
		// dialog closes anyway.
		save();

		super.okPressed();
	}

	private void save() {
		try {
			StatisticsPreferenceParser parser = StatisticsPreferenceParser.newParser(fPrefFile, true);
			parser.save(fSpm);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void createHeaderArea(Composite parent) {
		Label text = new Label(parent, SWT.NONE);
		text.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		text.setText(
				"Specify a list of files or directories you want to exclude from\n" +
				"statistics collection (Path filters). You can also use system variables.\n");
	}

	private void createMessageArea(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		c.setLayout(new FillLayout());

		// A read-only Text rather than a Label, with its background set to match the parent.
		fMessageLabel = new Text(c, SWT.READ_ONLY);
		DVTColorUtil.INSTANCE.setBackground(fMessageLabel,
				DVTColorUtil.INSTANCE.getBackground(fMessageLabel.getParent()));
	}

	private void createMainArea(Composite parent) {
		// The filter group and checkboxes are added directly to the parent's single-column grid.
		Composite c = parent;

		createFiltersGroup(c);
		createGeneralPreferencesArea(c);
	}

	private void createGeneralPreferencesArea(Composite c) {
		fCollectSystemInfo = new Button(c, SWT.CHECK);
		fCollectSystemInfo.setText("Collect system information (OS, CPU, memory, load)");
		// These initial selections are overwritten by loadFromModel.
		fCollectSystemInfo.setSelection(true);
		
		fCollectMacroExpansionInfo = new Button(c, SWT.CHECK);
		fCollectMacroExpansionInfo.setText("Collect macro expansion statistics");
		fCollectMacroExpansionInfo.setSelection(true);

		fFullBuild = new Button(c, SWT.CHECK);
		fFullBuild.setText("Perform a full build before collecting info");
		fFullBuild.setSelection(true);
	}

	private void createFiltersGroup(Composite c) {
		Group g = new Group(c, SWT.NONE);
		g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns put the insert buttons side by side, and the text spans both columns below
		// them.
		g.setLayout(new GridLayout(2, false));
		g.setText("Path filters");

		fInsertFileButton = new Button(g, SWT.PUSH);
		fInsertFileButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fInsertFileButton.setText("Insert File...");
		fInsertDirectoryButton = new Button(g, SWT.PUSH);
		fInsertDirectoryButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fInsertDirectoryButton.setText("Insert Directory...");
		fPathsText = new Text(g, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = 300;
		fPathsText.setLayoutData(gd);
	}
}
