/*
 * Lets the user choose a template directory and a target directory, and copies both into the
 * shared TemplateProjectModel only once they pass validation. Each path gets one
 * LocationContainer, which holds a text field, a Browse button and a help link. Every edit in
 * either field calls updatePageState. That method checks the template first and the target second,
 * sets at most one error message, and marks the page complete. Only a complete page writes the
 * paths back to the model through savePaths. The link under the template field opens a picker over
 * the predefined projects, and its choice goes into that field.
 */
package ro.evvono.dvt.wizards.templates;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.wizards.util.PredefinedProjectsUtils;
import ro.evvono.dvt.wizards.util.QuickPredefinedTemplateProjectSelection;

/**
 * Needs createControl to run before any text edit, because updatePageState reads both containers
 * without a null check.
 */
public class TemplateProjectPathsPage extends WizardPage {

	private final TemplateProjectModel fModel;

	/**
	 * Name of the environment variable that must point to an existing folder before the
	 * predefined-project picker opens.
	 */
	private final static String DVT_PREDEFINED_PROJECTS = "DVT_PREDEFINED_PROJECTS";
	private LocationContainer fTemplateLocation;
	private LocationContainer fTargetLocation;

	protected TemplateProjectPathsPage(TemplateProjectModel model) {
		super("NewTemplateProjectPathsPage");
		fModel = model;
		setTitle("Template and target directories");
		setDescription("The template directory will be parametrized and placed in the target directory");
		setImageDescriptor(DVTImages.NEW_TEMPLATE_DVT_PROJECT_WIZ);
		setPageComplete(false);
	}

	/**
	 * One labelled row: a group with a path field, a Browse button and a wrapping link whose text
	 * may carry an anchor.
	 */
	private final class LocationContainer extends Composite {
		final Text fDirectoryText;

		/**
		 * The field is filled from path before the modify listener is attached, so the initial
		 * text does not run validation while the second container still does not exist.
		 */
		public LocationContainer(Composite parent, String info, String path, String comment) {
			super(parent, SWT.NONE);
			setLayout(new FillLayout());

			Composite composite = new Composite(this, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));

			{
				Group group = new Group(composite, SWT.NONE);
				group.setLayout(new GridLayout(2, false));
				group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				group.setFont(parent.getFont());
				group.setText(info);

				fDirectoryText = new Text(group, SWT.BORDER);
				fDirectoryText.setFont(parent.getFont());
				GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
				fDirectoryText.setLayoutData(gridData);
				if ((path != null) && (!path.isEmpty())) {
					fDirectoryText.setText(path);
				}
				// Each keystroke, browse choice or picker choice changes the text and so
				// revalidates the whole page.
				fDirectoryText.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						updatePageState();
					}
				});
				Button directoryButton = new Button(group, SWT.PUSH);
				directoryButton.setFont(parent.getFont());
				directoryButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				directoryButton.setText("Browse...");
				directoryButton.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// The dialog starts in the directory shared through DVTFileUtils, and a
						// successful pick updates it, so later browse dialogs open where the last
						// one ended.
						String filterPath = DVTFileUtils.getInstance().getLastDirectory();
						
						DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
						directoryDialog.setFilterPath(filterPath);

						String selectedDirectory = directoryDialog.open();

						// A null result means the dialog was cancelled, so the field and the
						// remembered directory stay unchanged.
						if (selectedDirectory != null) {
							fDirectoryText.setText(selectedDirectory);
							DVTFileUtils.getInstance().setLastDirectory(selectedDirectory);
						}
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}
				});

				Link infoLabel = new Link(group, SWT.WRAP);
				infoLabel.setFont(parent.getFont());
				infoLabel.setText(comment);
				DVTUiUtils.setPlatformLinkColor(infoLabel);
				GridData infoLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
				infoLabelGridData.horizontalSpan = 3;
				infoLabel.setLayoutData(infoLabelGridData);
				// Only the template row's comment has an anchor, but every container attaches this
				// handler, which always writes into its own field.
				infoLabel.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						// An unset or blank variable, or a folder that does not exist, stops the
						// handler with an error message before any project list is built.
						String systemVarPath = System.getenv(DVT_PREDEFINED_PROJECTS);
						if (systemVarPath == null || systemVarPath.trim().isEmpty()) {
							setErrorMessage("Environment variable DVT_PREDEFINED_PROJECTS is not set!");
							return;
						}
						
						File projectDir = new File(systemVarPath);
						if (!projectDir.exists()) {
							setErrorMessage("The folder " + systemVarPath + " does not exist!");
							return;
						}
						
						// The map is rebuilt on every click and replaces the previous one held in
						// fProjects.
						fProjects = PredefinedProjectsUtils.getPredefinedProjects(true);
						
						QuickPredefinedTemplateProjectSelection sel = new QuickPredefinedTemplateProjectSelection(fProjects);
						String projectPath = sel.openCustom();
						
						// A null path means the picker returned no choice, and the field is left
						// as it was.
						if (projectPath == null) {
							return;
						}
						
						File projectFile = new File(projectPath);
						// A returned path that no longer exists on disk is silently ignored.
						if (projectFile.exists()) {
							fDirectoryText.setText(projectPath);
						}
					}
					
					// Default selection behaves the same as a normal click on the link.
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				
				
			}
		}

		/**
		 * Trims surrounding whitespace and then applies system-variable replacement, so the model
		 * and the validation both see the resolved path rather than the raw text.
		 */
		public String getDirectory() {
			return DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(fDirectoryText.getText().trim());
		}
	}

	/**
	 * Both containers span the two-column grid with a 20-pixel top indent. Validation runs once
	 * before setControl, so paths preset in the model show as complete or as an error right away.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setFont(parent.getFont());

		fTemplateLocation = new LocationContainer(composite, "Template Directory", fModel.getTemplatePath(),
				"Specify the template directory or select from <a>Predefined Project Templates</a>.");
		fTemplateLocation.setFont(parent.getFont());
		GridData templateLocationGridData = new GridData(GridData.FILL_HORIZONTAL);
		templateLocationGridData.horizontalSpan = 2;
		templateLocationGridData.verticalIndent = 20;
		fTemplateLocation.setLayoutData(templateLocationGridData);

		fTargetLocation = new LocationContainer(composite, "Target Directory", fModel.getTargetPath(),
				"Specify where the processed template directory will be placed.");
		fTargetLocation.setFont(parent.getFont());
		GridData targetLocationGridData = new GridData(GridData.FILL_HORIZONTAL);
		targetLocationGridData.horizontalSpan = 2;
		targetLocationGridData.verticalIndent = 20;
		fTargetLocation.setLayoutData(targetLocationGridData);

		updatePageState();
		setControl(composite);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.dvt.help.project_template_wizard");

	}

	/**
	 * The target is checked only when the template passes, so the template's error wins. For
	 * example, an empty template field shows "Invalid template location!" even when the target is
	 * also bad. The template must be an existing, readable directory. The target must be an
	 * existing, writable directory, and it is never created here.
	 */
	private void updatePageState() {
		boolean pageComplete = true;
		File path;

		String template = fTemplateLocation.getDirectory();
		if (template.length() < 1) {
			setErrorMessage("Invalid template location!");
			pageComplete = false;
		} else {
			path = new File(template);
			if (!path.exists()) {
				setErrorMessage("Invalid template location!");
				pageComplete = false;
			} else if (!path.canRead()) {
				setErrorMessage("You don't have permision to read template directory!");
				pageComplete = false;
			} else if (!path.isDirectory()) {
				setErrorMessage("Template location is not a directory!");
				pageComplete = false;
			}
		}

		if (pageComplete) {
			String target = fTargetLocation.getDirectory();
			if (target.length() < 1) {
				setErrorMessage("Invalid target location!");
				pageComplete = false;
			} else {
				path = new File(target);
				if (!path.exists()) {
					setErrorMessage("Invalid target location!");
					pageComplete = false;
				} else if (!path.canWrite()) {
					setErrorMessage("You don't have permision to write target directory!");
					pageComplete = false;
				} else if (!path.isDirectory()) {
					setErrorMessage("Target location is not a directory!");
					pageComplete = false;
				}
			}
		}

		// Messages are cleared and the model updated only on success, so the model never holds a
		// half-validated pair.
		if (pageComplete) {
			setErrorMessage(null);
			setMessage(null);
			savePaths();
		}
		setPageComplete(pageComplete);
	}

	/**
	 * Insertion-ordered map of predefined project descriptions to their paths, filled by the link
	 * handler and passed to the picker.
	 */
	private Map<IProjectDescription, String> fProjects = new LinkedHashMap<>();
	
	
	
	private void savePaths() {
		fModel.setTemplatePath(fTemplateLocation.getDirectory());
		fModel.setTargetPath(fTargetLocation.getDirectory());
	}
}
