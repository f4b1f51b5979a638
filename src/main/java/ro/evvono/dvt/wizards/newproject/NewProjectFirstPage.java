/*
 * Wizard page that collects a project directory and name and lets the user pick language natures.
 * It detects whether the directory already holds an Eclipse .project to import, or a tool project
 * whose name and natures can prefill the page. Editing the directory cancels and reschedules a
 * background job that inspects it. That job applies its result on the UI thread only if the text
 * is unchanged, then reruns validation. updatePageComplete runs the validation chain, and each
 * outcome goes through setPageComplete, which copies location, name, description and natures into
 * the shared wizard model before calling the wizard's canFinish. setWizard must run before
 * createControl, because every setPageComplete call writes into the model it binds.
 */
package ro.evvono.dvt.wizards.newproject;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AlteraAutoconfigUtils;
import ro.evvono.dvt.buildconfig.AutoconfigCompilationRootInfo;
import ro.evvono.dvt.buildconfig.XilinxAutoconfigUtils;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.resourcefilters.NewProjectResourceFiltersWrapper;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class NewProjectFirstPage extends WizardPage {

	/**
	 * Help text installed as a quick tooltip on both the directory text field and the Browse
	 * button.
	 */
	private final static String DIR_HELP = "If the directory doesn't exist, it will be created.\n"
			+ "\n"
			+ "DVT doesn't copy any files or directories.\n"
			+ "A project corresponds to a directory on the disk and it shows its content as is.\n"
			+ "Any directory content changes done in DVT are visible outside.\n"
			+ "Any directory content changes done outside are visible in DVT upon refresh.\n"
			+ "Refresh must be explicitly triggered, unless Eclipse is configured to do it automatically.";

	/**
	 * Owning wizard and its model, both bound in setWizard; createControl already calls
	 * setPageComplete, which writes into fModel, so a page not yet attached to its wizard would
	 * fail on a null model.
	 */
	private NewProjectWizard fWizard;
	private NewProjectModel fModel;

	/**
	 * Description parsed from a .project file found in the chosen directory; reset to null at the
	 * start of every validation pass and set again only when such a file exists, so a non-null
	 * value means the page is importing an existing project.
	 */
	private IProjectDescription fDescription;

	/**
	 * Raw directory text as typed or browsed; it is trimmed and passed through the DVT
	 * environment-variable helpers only when getLocationPath turns it into a path.
	 */
	private String fDirectoryString = "";
	/**
	 * Mirrors the name text field through its modify listener; it is also overwritten with the
	 * .project name on import and with the name of a detected tool project.
	 */
	private String fProjectName = "";

	private Label fDirectoryLabel;
	private Text fDirectoryText;
	private Button fDirectoryButton;

	private Label fProjectNameLabel;
	private Text fProjectNameText;
	/**
	 * The Custom check box; while it is cleared the name field stays disabled and follows the last
	 * segment of the directory path.
	 */
	private Button fProjectNameEdit;

	private Group fNaturesGroup;
	private CheckboxTableViewer fNaturesViewer;
	private LocationGroup fLocationGroup;

	/**
	 * Nature IDs from the viewer plus ones added automatically: the base C++ nature, natures from
	 * an imported .project and natures from a detected tool project. It is cleared on every
	 * directory edit.
	 */
	private Set<String> fSelectedNatures = new HashSet<String>();

	/**
	 * Result of the background directory inspection, written both by the job thread and by its
	 * UI-thread callback; null when nothing was inspected, inspection failed or the directory text
	 * changed meanwhile.
	 */
	private AutoconfigCompilationRootInfo directoryInfo;
	/**
	 * Information messages built when a tool project is detected, shown by updatePageComplete at
	 * the end of a successful pass.
	 */
	private String xilinxProjectMessage;
	private String quartusProjectMessage;

	protected NewProjectFirstPage() {
		super("NewProjectFirstPage"); //$NON-NLS-1$
		setTitle("Project Location");
		setDescription("Specify project location");
		setImageDescriptor(DVTImages.NEW_PROJECT_WIZ);
	}

	@Override
	public void setPageComplete(final boolean complete) {
		// The inputs are pushed into the model before the completeness flag changes, so after each
		// validation pass the model holds exactly what the page showed at that moment.
		saveDataToModel();
		super.setPageComplete(complete);
		fWizard.canFinish();
	}

	@Override
  public boolean isPageComplete() {
		return super.isPageComplete();
	}

	/**
	 * This page has no successor; returning null ends the wizard.
	 *
	 * @return always <code>null</code>
	 */
	@Override
	public IWizardPage getNextPage() {
			return null;
	}

	@Override
	public void setWizard(final IWizard newWizard) {
		super.setWizard(newWizard);
		// The cast requires this page to be added only to a NewProjectWizard; any other wizard
		// type throws ClassCastException here.
		fWizard = (NewProjectWizard) getWizard();
		fModel = fWizard.fModel;
	}


	private void setNaturesGroupVisible(final boolean visible) {
		// Enables or disables the group and all its children recursively; nothing is actually
		// hidden despite the method name.
		Utils.setEnabledRecursive(fNaturesGroup, visible);
	}

	/**
	 * Transfers data from the page to the model.
	 */
	protected void saveDataToModel() {
		final IPath projectPath = getLocationPath();

		fModel.setLocation(projectPath);
		fModel.setName(fProjectName);
		fModel.setProjectDescription(fDescription);

		// Natures come from the .project only when it already carries a DVT nature; a .project
		// without one stores the viewer selection instead, e.g. an imported plain project gets
		// whatever natures the user checked.
		if ((fDescription != null) && DVTNature.hasAnyDVTNature(fDescription)) {
			fModel.setNatures(fDescription.getNatureIds());
		} else {
			fModel.setNatures(fSelectedNatures.toArray(new String[fSelectedNatures.size()]));
		}

	}

	/**
	 * Label provider for the Natures Eclipse Table
	 */
	private static final LabelProvider NATURES_LABEL_PROVIDER = new LabelProvider() {
		@Override
    public String getText(final Object element) {
			// Elements that are not nature contributors fall back to the default LabelProvider
			// text, which is the element's toString.
			if ((element != null) && (element instanceof INatureContributor)) {
				return ((INatureContributor) element).getName();
			}

			return super.getText(element);
		}
	};


	/**
	 * Creates the controls for this wizard page.
	 * @param parent The parent composite to contain this page's control
	 */
	@Override
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		// Must run before any dialog-unit conversion so font metrics are taken from the parent.
		initializeDialogUnits(parent);

		// Projects location group
		fLocationGroup = new LocationGroup(composite);
		fLocationGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// Projects natures group
		fNaturesGroup = new Group(composite, SWT.NONE);
		fNaturesGroup.setText("Select one or more project language natures");
		fNaturesGroup.setLayout(new GridLayout());
		fNaturesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The checklist shows every registered nature contributor; each check change adds or
		// removes that contributor's nature ID in fSelectedNatures and reruns validation.
		fNaturesViewer = CheckboxTableViewer.newCheckList(fNaturesGroup, SWT.BORDER);
		fNaturesViewer.setContentProvider(ArrayContentProvider.getInstance());
		fNaturesViewer.setLabelProvider(NATURES_LABEL_PROVIDER);
		fNaturesViewer.setInput(NatureContributors.getContributors());
		fNaturesViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fNaturesViewer.addCheckStateListener(event -> {
			final Object element = event.getElement();
			if (!(element instanceof INatureContributor natureContributor)) {
				return;
			}
			if (event.getChecked()) {
				fSelectedNatures.add(natureContributor.getLanguageKind().NATURE_ID);
			} else {
				fSelectedNatures.remove(natureContributor.getLanguageKind().NATURE_ID);
			}
			// The C++ extension nature needs the base C++ nature, so checking the extension also
			// checks and adds the base; unchecking the base while the extension stays checked
			// re-adds it within the same event.
			if (fSelectedNatures.contains("ro.evvono.dvt.cdt.cppextnature") &&
			    !fSelectedNatures.contains("ro.evvono.dvt.cdt.cppnature")) {

				fNaturesViewer.setChecked(NatureContributors.getContributor(LanguageKind.CPP), true);
				fSelectedNatures.add("ro.evvono.dvt.cdt.cppnature");
			}
			updatePageComplete();
		});

		final Label fNaturesInfo = new Label(fNaturesGroup, SWT.NONE);
		fNaturesInfo.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		fNaturesInfo.setText("Source files are compiled only if the project has the corresponding language enabled.\nA specific license will be checked-out for each of the selected languages.");

		// initially the natures group is disabled
		setNaturesGroupVisible(false);

		// Predefined projects selection
		final Link exampleProjLink = new Link(composite, SWT.NONE);
		exampleProjLink.setText("You can also choose from <a>Predefined Projects</a>.");
		DVTUiUtils.setPlatformLinkColor(exampleProjLink);
		exampleProjLink.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		// Opens the predefined-projects wizard from the workbench new-wizard registry in its own
		// dialog; if that id is not registered nothing happens, and a failure to create the wizard
		// is only logged.
		exampleProjLink.addListener(SWT.Selection, event -> {
      String fRemoteWizardID = "ro.evvono.dvt.wizards.PredefinedProjectsWizard"; //$NON-NLS-1$

		  IWizardDescriptor descriptor= PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(fRemoteWizardID);

		  // try to create the wizard
		  try {
		    if (descriptor != null) {
          final IWizard wizard = descriptor.createWizard();
          final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

          if (shell != null) {
            final WizardDialog wd = new WizardDialog(shell, wizard);
            wd.setTitle(wizard.getWindowTitle());
            // A return code of Window.OK means the predefined-projects wizard finished, so this wizard's
            // dialog is closed too.
            final int answer = wd.open();
            if (answer == Window.OK) {
              fWizard.getShell().close();
            }
          }
		    }
      } catch (final CoreException e) {
        DVTLogger.INSTANCE.logError(e);
      }
		});

		Dialog.applyDialogFont(parent);
		setControl(composite);
		// The page starts incomplete; the first validation pass runs only after the directory,
		// name or natures change.
		setPageComplete(false);
	}

  /**
	 * Gets the location path
	 * @return the location path from the directory text field
	 */
	private IPath getLocationPath() {
		// Converts the trimmed text to DVT environment-variable form and expands it again before
		// building an OS path; validation, the model and the background job all use this single
		// conversion.
		return Path.fromOSString(ResourceFilterUtils
		    .expandDvtEnvVars(ResourceFilterUtils.toDvtEnvVars(fDirectoryString.trim())));
	}

	/**
	 * Calculates if the current input in the page is complete, and updates the user message.
	 */
	private void updatePageComplete() {
		// Each pass starts from a clean state: messages are cleared, the name field's enablement
		// is recomputed from the Custom box, the description is dropped and the natures group is
		// disabled. Every failing check below sets its message and returns after
		// setPageComplete(false), so the first failure decides what the user sees.
		setMessage(null);
		setErrorMessage(null);

		fProjectNameEdit.setEnabled(true);
		fProjectNameText.setEnabled(fProjectNameEdit.isEnabled() && fProjectNameEdit.getSelection());

		IPath projectPath = getLocationPath();

		final String location = projectPath.toOSString();
		final File directory = new File(location);
		String name = fProjectName;

		fDescription = null;
		setNaturesGroupVisible(false);

		try {

			// Project path validations
			if (location.length() == 0) {
				setMessage("Enter a location for the project.", ERROR);
				setPageComplete(false);
				return;
			} else if (ResourcesPlugin.getWorkspace().validateName(location, IResource.FOLDER).equals(Status.OK_STATUS)) {
				setMessage("Invalid location.", ERROR);
				setPageComplete(false);
				return;
			}

			// For a missing directory, the code walks up to the nearest existing ancestor and
			// requires it to be writable; e.g. for /a/b/c where only /a exists, /a must be
			// writable. If no ancestor exists at all, this check passes.
			if (!directory.exists()) {

				// the directory would be created in the nearest existing parent, which must be writable
				File parent = directory.getParentFile();
				while (parent != null) {
					if (parent.exists()) {
						break;
					}
					parent = parent.getParentFile();
				}

				if ((parent != null) && !parent.canWrite()) {
					setMessage("Location is marked as read-only!", ERROR);
					setPageComplete(false);
					return;
				}
			} else if (!directory.canWrite()) {
				setMessage("Location is marked as read-only!", ERROR);
				setPageComplete(false);
				return;
			} else if (!directory.isDirectory()) {
				setMessage("Location is a file (expecting a directory)!", ERROR);
				setPageComplete(false);
				return;
			}

			// A directory that does not exist yet cannot hold a .project, so the name and natures
			// must be supplied here; the warning is set, but validation continues into the
			// workspace checks below.
			if (!directory.exists()) {

				if (fProjectNameText.isEnabled() && (name.length() == 0)) {
					setMessage("Enter a name for the project.", ERROR);
					setPageComplete(false);
					return;
				} else {
					setNaturesGroupVisible(true);
					if (!validateSelectedNatures()) {
						setPageComplete(false);
						return;
					}
					setMessage("Existing source directory not found, it will be created!", WARNING);
				}
			}

			// check whether location is empty or does not contain a .project
			// file
			File dotProjectFile = null;

			// Only an existing directory is searched for a .project file; if none is found, the
			// page treats the location as a new project.
			if (directory.isDirectory()) {
				dotProjectFile = ro.evvono.dvt.utils.Utils.getProjectFileFromDirectory(directory);
			}

			if (dotProjectFile != null) {
				fDescription = ro.evvono.dvt.utils.Utils.getProjectDescription(dotProjectFile);
			}

			final IWorkspace workspace = ResourcesPlugin.getWorkspace();
			final IPath workspacePath = workspace.getRoot().getLocation();
			// The directory must not equal, contain or lie inside the workspace root; e.g. with
			// workspace /home/u/ws, both /home/u and /home/u/ws/p are rejected. These three checks
			// use the raw directory text, not the expanded path.
			if (Path.fromOSString(fDirectoryString).equals(workspacePath)) {
				setMessage("Project path overlaps eclipse workspace location!", ERROR);
				setPageComplete(false);
				return;
			}

			if (Path.fromOSString(fDirectoryString).isPrefixOf(workspacePath)) {
				setMessage("Project path is a parent of eclipse workspace location!", ERROR);
				setPageComplete(false);
				return;
			}

			if (workspacePath.isPrefixOf(Path.fromOSString(fDirectoryString))) {
				setMessage("Project path is inside the eclipse workspace location!", ERROR);
				setPageComplete(false);
				return;
			}

			boolean caseSensitive = true;
			// macOS is always treated as case-insensitive; elsewhere the code compares
			// java.io.File "A" with "a", and File.compareTo follows the platform's filename case
			// rules, returning 0 on Windows.
			if ("macosx".equals(Platform.getOS())) {
				caseSensitive = false;
			} else {
				final File upper = new File("A");
				final File lower = new File("a");
				caseSensitive = (lower.compareTo(upper) != 0);
			}

			// Changes the path to lower case on case insensitive OS (i:e.
			// win32, macosx)
			if (!caseSensitive) {
				projectPath = new Path(projectPath.toOSString().toLowerCase());
			}

			// Import branch: the workspace project is looked up by the .project name rather than
			// the name field, and the name field is then locked to that name.
			if (fDescription != null) {

				final IProject project = workspace.getRoot().getProject(fDescription.getName());
				IStatus nameStatus = workspace.validateName(project.getName(), IResource.PROJECT);
				if (!nameStatus.isOK()) {
					setErrorMessage(nameStatus.getMessage());
					setPageComplete(false);
					return;
				}

				IStatus locationStatus = workspace.validateProjectLocation(project, projectPath);
				if (!locationStatus.isOK()) {
					setErrorMessage(locationStatus.getMessage());
					setPageComplete(false);
					return;
				}

				// A project with the same name already exists in the workspace
				if (project.exists()) {
					setErrorMessage("There is another project with the same name in the current workspace! "
							+ "Please try to rename or remove the existing project before importing this one.");
					// lock the name to the one from the .project file
					fProjectNameText.setEnabled(false);
					fProjectNameEdit.setSelection(false);
					fProjectNameEdit.setEnabled(false);
					fProjectName = fDescription.getName();
	        fProjectNameText.setText(fProjectName);

					setPageComplete(false);
					return;
				}

				// ok
				setMessage("Existing project '" + fDescription.getName() + "' will be imported!",
						INFORMATION);
				fProjectNameText.setEnabled(false);
				fProjectNameEdit.setSelection(false);
				fProjectNameEdit.setEnabled(false);
				fProjectName = fDescription.getName();
        fProjectNameText.setText(fProjectName);

        // Check marks are rebuilt in two steps: the earlier selection is restored first, then
        // every .project nature that maps to a contributor is checked and added. Natures with no
        // contributor never enter fSelectedNatures.
        fNaturesViewer.setAllChecked(false);
        if (!fSelectedNatures.isEmpty()) {
          for (final String nature : fSelectedNatures) {
            final INatureContributor contributor = NatureContributors.getContributor(LanguageKind.from(nature));
            if (contributor != null) {
              fNaturesViewer.setChecked(contributor, true);
            }
          }
        }

				Arrays.asList(fDescription.getNatureIds()).stream().forEach(nature -> {
					INatureContributor contributor = NatureContributors.getContributor(LanguageKind.from(nature));
					if (contributor != null) {
						fNaturesViewer.setChecked(contributor, true);
						fSelectedNatures.add(nature);
					}
				});

				// When the .project has no DVT nature the user must pick at least one here, and
				// saveDataToModel will then store this selection instead of the file's natures.
				if (!DVTNature.hasAnyDVTNature(fDescription)) {
					// enable nature selection
					setNaturesGroupVisible(true);
					if (!validateSelectedNatures()) {
						setPageComplete(false);
						return;
					}
				}

				setPageComplete(true);
				return; // existing project, true
			}

			// no existing in project description

			if (fProjectNameText.isEnabled() && (name.length() == 0)) {
				setMessage("Enter a name for the project.", ERROR);
				setPageComplete(false);
				return;
			}

			// the entered project name not valid
			IStatus nameStatus = workspace.validateName(name, IResource.PROJECT);
			if (!nameStatus.isOK()) {
				setErrorMessage(nameStatus.getMessage());
				setPageComplete(false);
				return;
			}

			// A workspace handle can be obtained for a project that does not exist; exists() is
			// what tells whether the name is already taken.
			final IProject handle = workspace.getRoot().getProject(name);

			IStatus locationStatus = workspace.validateProjectLocation(handle, projectPath);
			if (!locationStatus.isOK()) {
				setErrorMessage(locationStatus.getMessage());
				setPageComplete(false);
				return;
			}

			if (handle.exists()) {
				setErrorMessage("There is another project with the same name in the current workspace! "
						+ "You can change the name of this project by clicking on the \"Custom\" check box below.");
				setPageComplete(false);
				return;
			}

			// This is the new-project branch, so at least one valid nature combination is required
			// before the page can complete.
			setNaturesGroupVisible(true);
			// new project, check natures also
			// (ok)
			if (!validateSelectedNatures()) {
				setPageComplete(false);
				return;
			}

		} catch (final Exception e) {
			// Any unexpected failure during validation is logged, and the page stays incomplete.
			DVTLogger.INSTANCE.logError(e);
			setPageComplete(false);
			return;
		}

		setPageComplete(true);
		setErrorMessage(null);

		// A successful pass ends either with no message or with the detected tool project's
		// information message. If directoryInfo is set but matches none of the three project
		// kinds, the message set earlier in the pass stays.
		if (directoryInfo == null) {
			setMessage(null);
		} else if (directoryInfo.isQuartusProject) {
			setMessage(quartusProjectMessage, INFORMATION);
		}
		else if (directoryInfo.isVivadoProject || directoryInfo.isISEProject) {
			setMessage(xilinxProjectMessage, INFORMATION);
		}
	}

	/**
	 * Requires at least one nature, and allows the power-format nature only together with Verilog
	 * or VHDL. On failure it sets only the message and leaves completeness to the caller.
	 */
	private boolean validateSelectedNatures() {
		if (fSelectedNatures.isEmpty()) {
			setMessage("You must specify at least one nature for this project!", ERROR);
			return false;
		}

		if (fSelectedNatures.contains("ro.evvono.dvt.pfnature") &&
				!fSelectedNatures.contains("ro.evvono.vlogdt.VlogNature") &&
				!fSelectedNatures.contains("ro.evvono.vhdldt.VhdlNature")
				) {
			setMessage("You must specify at least one of Verilog or VHDL along with Power Format!", ERROR);
			return false;
		}

		return true;
	}

	private void clearWizardProjectInfo() {
		// Runs on every directory edit so that check marks, natures and detection results from the
		// previous directory do not carry over.
		fNaturesViewer.setAllChecked(false);
		fSelectedNatures.clear();
		directoryInfo = null;
	}

	private void updateAlteraProjectInformation() {
		// Requires a non-null directoryInfo. The name is copied only when project info is present,
		// while Verilog and VHDL are always checked and added.
		final AlteraAutoconfigUtils.QuartusProjectInfo quartusProjectInfo = directoryInfo.quartusProjectInfo;
		if (quartusProjectInfo != null) {
			fProjectNameText.setText(quartusProjectInfo.projectName);
			fProjectName = quartusProjectInfo.projectName;
		}
		fNaturesViewer.setChecked(NatureContributors.getContributor(LanguageKind.VLOG), true);
		fNaturesViewer.setChecked(NatureContributors.getContributor(LanguageKind.VHDL), true);
		fSelectedNatures.addAll(Arrays.asList(LanguageKind.VLOG.NATURE_ID, LanguageKind.VHDL.NATURE_ID));
	}

	private void updateXilinxProjectInformation(final XilinxAutoconfigUtils.XilinxProjectInfo xilinxProjectInfo) {
		// The name is taken only when the detected project has one. Every detected nature is added
		// to fSelectedNatures, but only those that map to a contributor get a check mark.
		if (xilinxProjectInfo.projectName != null) {
			fProjectNameText.setText(xilinxProjectInfo.projectName);
			fProjectName = xilinxProjectInfo.projectName;
		}
		if (xilinxProjectInfo.dvtNatures == null) {
			return;
		}
		for (final String dvtNature : xilinxProjectInfo.dvtNatures) {
			final INatureContributor contributor = NatureContributors.getContributor(LanguageKind.from(dvtNature));
			if (contributor != null) {
				fNaturesViewer.setChecked(contributor, true);
			}
		}
		fSelectedNatures.addAll(Arrays.asList(xilinxProjectInfo.dvtNatures));
	}

	/**
	 * Directory and project name controls, with a background check of the chosen directory
	 *
	 */
	private class LocationGroup extends Composite {

		/**
		 * Runs off the UI thread: it inspects the directory and then posts the result to the UI
		 * thread. The text captured at the start lets the callback drop a result for a directory
		 * the user has since replaced.
		 */
		private Job fValidateJob = new Job("Validate New Project Wizard path") {

			@Override
			public IStatus run(final IProgressMonitor pm) {
				try {
					final String currentText = fDirectoryString;
					IPath locationPath = getLocationPath();
					directoryInfo = AutoconfigCompilationRootInfo.computeInfoForDirectory(locationPath.toFile(), null);
					// A job cancelled by a newer edit after the inspection finished does not post
					// its result to the page.
					if (pm.isCanceled()) {
						return Status.OK_STATUS;
					}
					DVTUiUtils.getActiveWorkbenchShell().getDisplay().asyncExec(() -> {
            // did the user already change the directory in the meantime?
            if (!currentText.equals(fDirectoryString)) {
              directoryInfo = null;
              return;
            }
            if (directoryInfo != null) {
              // At most one project kind is applied per result, checked in the order shown; the
              // detected name and natures are added on top of the cleared selection.
              if (directoryInfo.isQuartusProject) {
                quartusProjectMessage = "Intel(Altera) Quartus project '" + directoryInfo.quartusProjectInfo.projectName + "' found!";
                updateAlteraProjectInformation();
              }
              else if (directoryInfo.isVivadoProject) {
                final XilinxAutoconfigUtils.XilinxProjectInfo xilinxProjectInfo = directoryInfo.vivadoProjectInfo;
                xilinxProjectMessage = "Xilinx " + xilinxProjectInfo.projectType.getXilinxTool() + " project '" + xilinxProjectInfo.projectName + "' found!";
                updateXilinxProjectInformation(xilinxProjectInfo);
              }
              else if (directoryInfo.isISEProject) {
                final XilinxAutoconfigUtils.XilinxProjectInfo xilinxProjectInfo = directoryInfo.iseProjectInfo;
                xilinxProjectMessage = "Xilinx " + xilinxProjectInfo.projectType.getXilinxTool() + " project '" + xilinxProjectInfo.projectName + "' found!";
                updateXilinxProjectInformation(xilinxProjectInfo);
              }
            }
            // Validation reruns even when nothing was detected, so the final message reflects the
            // current directoryInfo.
            updatePageComplete();
          });
				} catch (Exception ex) {
				  // On failure the detection result is dropped and the error is logged; the job
				  // still reports OK, so the platform shows no error dialog.
				  directoryInfo = null;
		      DVTLogger.INSTANCE.logError(ex);
				}
				return Status.OK_STATUS;
			}
		};

		public LocationGroup(final Composite parent) {
			super(parent, SWT.NONE);

			// Three columns: a label, a stretching field, and then the Browse button or the Custom
			// box.
			final GridLayout layout = new GridLayout(3, false);
			layout.marginHeight = 0;
			setLayout(layout);

			fDirectoryLabel = new Label(this, SWT.NONE);
			fDirectoryLabel.setText("Directory:");
			fDirectoryLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

			fDirectoryText = new Text(this, SWT.BORDER);

			final GridData directoryTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			fDirectoryText.setLayoutData(directoryTextGridData);
			// Each edit cancels the pending inspection, clears the old selection and reschedules
			// the job 500 ms later, so inspection runs only once typing pauses. Validation still
			// runs immediately on every edit.
			fDirectoryText.addModifyListener(e -> {
				fValidateJob.cancel();
				fDirectoryString = fDirectoryText.getText();

				final IPath locationPath = getLocationPath();

				String location = locationPath.lastSegment();

				if (location == null) {
					location = "";
				}

				// Without Custom, the name follows the last path segment, e.g. /work/cpu_core
				// gives cpu_core, and an empty path gives an empty name.
				if (!fProjectNameEdit.getSelection()) {
					fProjectNameText.setText(location);
				}

				clearWizardProjectInfo();

				fValidateJob.setUser(false);
				// As a system job it is not shown in the progress views.
				fValidateJob.setSystem(true);
				fValidateJob.schedule(500);

				updatePageComplete();
			});

			fDirectoryButton = new Button(this, SWT.PUSH);
			fDirectoryButton.setText("Browse...");
			fDirectoryButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			fDirectoryButton.addSelectionListener(new SelectionListener() {
				@Override
        public void widgetSelected(final SelectionEvent e) {
					final String filterPath = DVTFileUtils.getInstance().getLastDirectory();
					final DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					directoryDialog.setFilterPath(filterPath);
					final String selectedDirectory = directoryDialog.open();

					// A cancelled dialog returns null and leaves the field untouched. setText
					// fires the modify listener, which already updates fDirectoryString and
					// schedules validation.
					if (selectedDirectory != null) {
						fDirectoryText.setText(selectedDirectory);
						fDirectoryString = selectedDirectory;
						DVTFileUtils.getInstance().setLastDirectory(selectedDirectory);
					}
				}

				@Override
        public void widgetDefaultSelected(final SelectionEvent e) {
					// Do nothing
				}
			});

			DVTUiUtils.installQuickTooltip(fDirectoryButton, DIR_HELP);
			DVTUiUtils.installQuickTooltip(fDirectoryText, DIR_HELP);

			fProjectNameLabel = new Label(this, SWT.NONE);
			fProjectNameLabel.setText("Project Name:");
			fProjectNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			fProjectNameText = new Text(this, SWT.BORDER);
			fProjectNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			fProjectNameText.setEnabled(false);
			fProjectNameText.addModifyListener(e -> {
				fProjectName = fProjectNameText.getText();
				// Name changes made while the field is disabled, such as the setText calls inside
				// updatePageComplete, update fProjectName without starting another validation
				// pass.
				if (fProjectNameText.isEnabled()) {
					updatePageComplete();
				}
			});

			fProjectNameEdit = new Button(this, SWT.CHECK);
			fProjectNameEdit.setText("Custom");
			fProjectNameEdit.setSelection(false);
			fProjectNameEdit.addSelectionListener(new SelectionListener() {
				@Override
        public void widgetSelected(final SelectionEvent e) {
					// Turning Custom on only enables the field; turning it off restores the
					// path-derived name and revalidates.
					fProjectNameText.setEnabled(fProjectNameEdit.getSelection());

					if (!fProjectNameEdit.getSelection()) {
						String location = getLocationPath().lastSegment();

						if (location == null) {
							location = "";
						}

						if (!fProjectNameEdit.getSelection()) {
							fProjectNameText.setText(location);
						}

						updatePageComplete();
					}
				}


				@Override
        public void widgetDefaultSelected(final SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

	}

	/**
	 * Computes the resource filters for the project directory and stores them in the model.
	 *
	 */
	protected void checkProjectDirectory() {
		// Uses the .project name stored in the model when importing and the page's name otherwise;
		// the model's description is whatever the last setPageComplete stored.
		final IProjectDescription description = fModel.getProjectDescription();
		final String projectName = (description != null) ? description.getName() : fProjectName;

		final NewProjectResourceFiltersWrapper filtersWrapper =
		    ResourceFilterUtils.checkProjectDirectory(fDirectoryString, projectName);
		fModel.setFilteredPaths(filtersWrapper.getExcludedPaths());
		fModel.setFiltersSelection(filtersWrapper.getFiltersSelection());
	}

}
