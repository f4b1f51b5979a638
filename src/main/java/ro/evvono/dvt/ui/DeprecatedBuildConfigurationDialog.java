/*
 * Scans the workspace for projects that still keep older per-nature configuration files under .dvt
 * and lists them per project in an error dialog. runCheck is the entry point. It skips projects
 * that have a .build file (hasBuildConfig) and collects the remaining projects' older files
 * (getDeprecatedFilesInUse). It then stores a single dialog in the static fInstance and opens it
 * later through the display's asyncExec. close clears fInstance so a later runCheck can show the
 * dialog again. The static fDisableForThisSession flag is set by the checkbox on OK or by
 * setDisableForThisSession, and it makes every later runCheck return at once.
 */
package ro.evvono.dvt.ui;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DeprecatedBuildConfigurationDialog extends Dialog {
	/**
	 * Nature ids serve both as keys into CONFIG_FILES_PER_NATURE and as arguments to
	 * project.hasNature, so each one used in runCheck must be a key of that map.
	 */
	public static final String EDT_NATURE = "ro.evvono.edt.enature";
	public static final String VLOGDT_NATURE = "ro.evvono.vlogdt.VlogNature";
	public static final String VHDLDT_NATURE = "ro.evvono.vhdldt.VhdlNature";
	public static final String DVT_PROJECT_SETTINGS_DIR = ".dvt";

	/**
	 * These paths are relative to the project location; getDeprecatedFilesInUse appends them to it
	 * before testing whether the file exists.
	 */
	public static final String DVT_EDT_DEFINES = DVT_PROJECT_SETTINGS_DIR + "/.edt_defines";
	public static final String DVT_EDT_IGNORE_FILES = DVT_PROJECT_SETTINGS_DIR + "/.edt_ignore_files";
	public static final String DVT_EDT_TEST_FILES = DVT_PROJECT_SETTINGS_DIR + "/.edt_test_files";
	public static final String DVT_EDT_TOP_FILES = DVT_PROJECT_SETTINGS_DIR + "/.edt_top_files";
	public static final String DVT_EDT_SPECMAN_PATH = DVT_PROJECT_SETTINGS_DIR + "/.edt_specman_path";

	public static final String DVT_VLOG_DEFINES = DVT_PROJECT_SETTINGS_DIR + "/.vlog_defines";
	public static final String DVT_VLOG_IGNORE_FILES = DVT_PROJECT_SETTINGS_DIR + "/.vlog_ignore_files";
	public static final String DVT_VLOG_TOP_FILES = DVT_PROJECT_SETTINGS_DIR + "/.vlog_top_files";
	public static final String DVT_VLOG_VMM_PROJECT = DVT_PROJECT_SETTINGS_DIR + "/.vlog_vmm_project";
	public static final String DVT_VLOG_UVM_PROJECT = DVT_PROJECT_SETTINGS_DIR + "/.vlog_uvm_project";
	public static final String DVT_VLOG_OVM_PROJECT = DVT_PROJECT_SETTINGS_DIR + "/.vlog_ovm_project";
	public static final String DVT_VLOG_INC_DIR = DVT_PROJECT_SETTINGS_DIR + "/.vlog_inc_dir";

	public static final String DVT_VHDL_IGNORE_FILES = DVT_PROJECT_SETTINGS_DIR + "/.vhdl_ignore_files";
	public static final String DVT_VHDL_TOP_FILES = DVT_PROJECT_SETTINGS_DIR + "/.vhdl_top_files";

	/**
	 * Lists the older files checked for a project with each nature. The list order decides the
	 * order in which files appear in the dialog, and the map is immutable.
	 */
	public static final Map<String, List<String>> CONFIG_FILES_PER_NATURE = new ImmutableMap.Builder<String, List<String>>()
			.put(EDT_NATURE, Arrays.asList(DVT_EDT_DEFINES, DVT_EDT_IGNORE_FILES, DVT_EDT_TEST_FILES, DVT_EDT_TOP_FILES, DVT_EDT_SPECMAN_PATH))
			.put(VLOGDT_NATURE, Arrays.asList(DVT_VLOG_DEFINES, DVT_VLOG_IGNORE_FILES, DVT_VLOG_TOP_FILES, DVT_VLOG_VMM_PROJECT, DVT_VLOG_UVM_PROJECT, DVT_VLOG_OVM_PROJECT, DVT_VLOG_INC_DIR))
			.put(VHDLDT_NATURE, Arrays.asList(DVT_VHDL_IGNORE_FILES, DVT_VHDL_TOP_FILES)).build();

	/**
	 * MessageFormat pattern with {0} as the project name, {1} as the OS path of its location and
	 * {2} as the newline-joined file list. For example, project p at /w/p with .dvt/.vlog_defines
	 * gives "Project p (/w/p) deprecated files: \n.dvt/.vlog_defines".
	 */
	private static final String MESSAGE = "Project {0} ({1}) deprecated files: \n{2}";

	/**
	 * Static, so it lasts as long as the class is loaded; once it is true, runCheck does no
	 * scanning until it is set back to false.
	 */
	private static boolean fDisableForThisSession = false;

	private StyledText fMessagesStyledText;
	private Label fRedLabel;
	private Link fMessageLabel;
	private Text fScriptText;
	private Button fDontShowAgain;
	/**
	 * Maps each project to the relative paths of its older files; runCheck only puts non-empty
	 * lists here.
	 */
	private Map<IProject, List<String>> fDeprecatedFilesMap;

	/**
	 * Holds the one pending or open dialog; it is non-null from creation in runCheck until close,
	 * which stops a second dialog from being stacked.
	 */
	private static DeprecatedBuildConfigurationDialog fInstance;

	/**
	 * Private, so instances come only from runCheck; the parent is the active workbench window's
	 * shell.
	 */
	private DeprecatedBuildConfigurationDialog(Map<IProject, List<String>> deprecatedFilesMap) {
		super(DVTUiUtils.getActiveWorkbenchWindow().getShell());

		fDeprecatedFilesMap = deprecatedFilesMap;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Deprecated Project Configuration");

		newShell.setImage(newShell.getDisplay().getSystemImage(SWT.ICON_ERROR));

		super.configureShell(newShell);
	}

	public static void setDisableForThisSession(boolean value) {
		fDisableForThisSession = value;
	}

	@Override
	protected Control createDialogArea(Composite composite) {
		// Two-column grid: the error icon on the left, then a vertical stack of help link, script
		// hint, file list, red warning and checkbox.
		Composite wrapper = new Composite(composite, SWT.NONE);

		wrapper.setLayout(new GridLayout(2, false));
		GridData wrapperData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints are in character units so the dialog scales with the font: 125 characters
		// wide and 25 lines tall.
		wrapperData.widthHint = convertWidthInCharsToPixels(125);
		wrapperData.heightHint = convertHeightInCharsToPixels(25);

		wrapper.setLayoutData(wrapperData);

		// First column: image label
		Image image = getShell().getDisplay().getSystemImage(SWT.ICON_ERROR);
		Label imageLabel = new Label(wrapper, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		imageLabel.setImage(image);

		// Second column: description message 
		Composite rightWrapper = new Composite(wrapper, SWT.NONE);

		rightWrapper.setLayout(new GridLayout(1, true));
		rightWrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fMessageLabel = new Link(rightWrapper, SWT.WRAP);
		fMessageLabel.setText(
				"The following projects use deprecated configuration files. You should use <a>.dvt/default.build</a> instead.\n");
		DVTUiUtils.setPlatformLinkColor(fMessageLabel);
		fMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		fMessageLabel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DVTUiUtils.openHelpPage("Build_Configurations.html");
			}
		});

		fScriptText = new Text(rightWrapper, SWT.MULTI | SWT.WRAP);
		fScriptText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		fScriptText.setText(
				"You can use the script $DVT_HOME/bin/dvt_migrate_config.sh to generate a .dvt/default.build file. Please consult the script help for details.");
		// Gives the Text the parent's background so it looks like a label while its text can still
		// be selected and copied.
		DVTColorUtil.INSTANCE.setBackground(fScriptText, DVTColorUtil.INSTANCE.getBackground(fScriptText.getParent()),
				true);

		fMessagesStyledText = new StyledText(rightWrapper, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		fMessagesStyledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fMessagesStyledText.setEditable(false);

		StringBuilder text = new StringBuilder();

		// One block per project with a blank line between blocks; the order follows HashMap
		// iteration, so it is not stable between runs.
		for (Map.Entry<IProject, List<String>> entry : fDeprecatedFilesMap.entrySet()) {
			IProject project = entry.getKey();
			List<String> deprecatedFiles = entry.getValue();

			text.append(MessageFormat.format(MESSAGE, project.getName(), project.getLocation().toOSString(),
					DVTStringUtil.join(deprecatedFiles, "\n"))).append("\n\n");
		}

		fMessagesStyledText.setText(text.toString());

		fRedLabel = new Label(rightWrapper, SWT.WRAP);
		fRedLabel.setText("Starting with DVT 3.5 the deprecated configuration files are no longer supported.");

		DVTColorUtil.INSTANCE.setBackground(fRedLabel, DVTColorUtil.INSTANCE.getBackground(rightWrapper));
		DVTColorUtil.INSTANCE.setForeground(fRedLabel, Display.getDefault().getSystemColor(SWT.COLOR_RED));

		// Copies the label's font data, marks the first entry bold and builds a new Font from it
		// for the warning line.
		FontData fD[] = fRedLabel.getFont().getFontData();
		fD[0].setStyle(SWT.BOLD);

		fRedLabel.setFont(new Font(getShell().getDisplay(), fD[0]));

		fRedLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		fDontShowAgain = new Button(rightWrapper, SWT.CHECK);
		fDontShowAgain.setText("Don't show me this message again during this session");

		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only the OK button records the checkbox; closing the dialog any other way leaves the
		// session flag unchanged.
		if (buttonId == OK && fDontShowAgain != null) {
			if (fDontShowAgain.getSelection()) {
				setDisableForThisSession(true);
			}
		}

		super.buttonPressed(buttonId);
	}

	@Override
	public boolean close() {
		// Clearing the static reference here allows the next runCheck to build a new dialog.
		fInstance = null;
		return super.close();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar holds only a default OK button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	public static void runCheck() {
		// Does nothing while the check is disabled or while a dialog created earlier has not yet
		// been closed.
		if (!fDisableForThisSession && fInstance == null) {
			Map<IProject, List<String>> deprecatedFilesMap = new HashMap<>();

			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {

				// Scans only accessible projects whose location exists on disk and that have no
				// .build file. A project with any .build file is exempt even if older files
				// remain.
				if (project.isAccessible() && project.getLocation().toFile().exists() && !hasBuildConfig(project)) {
					try {
						List<String> deprecatedFiles = new ArrayList<>();

						// Files are gathered in nature order EDT, Verilog, VHDL, so a project with
						// several natures lists the files of each.
						deprecatedFiles.addAll(getDeprecatedFilesInUse(project, EDT_NATURE));
						deprecatedFiles.addAll(getDeprecatedFilesInUse(project, VLOGDT_NATURE));
						deprecatedFiles.addAll(getDeprecatedFilesInUse(project, VHDLDT_NATURE));

						if (!deprecatedFiles.isEmpty()) {
							deprecatedFilesMap.put(project, deprecatedFiles);
						}
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}

			if (deprecatedFilesMap.isEmpty()) {
				return;
			}

			// The instance is set before opening is deferred to the display's event loop, so
			// runCheck returns before the dialog shows. A second runCheck in between already sees
			// a non-null fInstance.
			fInstance = new DeprecatedBuildConfigurationDialog(deprecatedFilesMap);

			Utils.getActiveShell().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					fInstance.open();
				}
			});
		}
	}

	/**
	 * Returns the files of this nature's list that exist under the project location, in list
	 * order. It returns an empty list when the project lacks the nature.
	 */
	private static List<String> getDeprecatedFilesInUse(IProject project, String natureId) throws CoreException {
		List<String> result = new ArrayList<>();

		if (!project.hasNature(natureId)) {
			return result;
		}

		for (String configFile : CONFIG_FILES_PER_NATURE.get(natureId)) {
			if (project.getLocation().append(configFile).toFile().exists()) {
				result.add(configFile);
			}
		}

		return result;
	}

	/**
	 * The FilenameFilter acts only as a visitor: the listed names are ignored and the
	 * AtomicBoolean records whether any regular file in .dvt ends with ".build". If .dvt is
	 * missing, list does not call the filter and the result is false; .dvt/default.build makes it
	 * true.
	 */
	private static boolean hasBuildConfig(IProject project) {
		File dotDVT = project.getLocation().append(".dvt").toFile();

		final AtomicBoolean hasBuildConfig = new AtomicBoolean();

		dotDVT.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				File candidate = new File(dir, name);

				// Directories are skipped, so a directory named x.build does not count as a build
				// configuration.
				if (candidate.isDirectory()) {
					return false;
				}

				if (candidate.getName().endsWith(".build") && candidate.isFile()) {
					hasBuildConfig.set(true);
					return false;
				}

				return true;
			}
		});
		return hasBuildConfig.get();
	}
}
