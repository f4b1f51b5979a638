/*
 * Wizard page that collects three values for a linked folder: the file-system directory it links
 * to (Target), the folder name, and the workspace location inside a project. Every text change
 * reruns updatePageState, which checks all fields and writes them into the shared model through
 * savePaths only when all checks pass. The Location browse button writes the project and location
 * to the model directly. getLocationPath turns a workspace path of the form separator + project +
 * subpath into a project-relative path ending in the folder name.
 */
package ro.evvono.dvt.wizards.linkedresources;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.LocationValidator;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.ui.ContainerSelectionDialog;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;

public class CreateLinkedResourcesFirstPage extends WizardPage  {
	/**
	 * Shared with the rest of the wizard; this page reads its project and paths at start and
	 * writes them back.
	 */
	private CreateLinkedResourcesModel fModel;
	private Text fDirectoryName;
	/**
	 * Workspace path of the parent container, shown read-only and changed only through the browse
	 * dialog.
	 */
	private Text fLocationDir;
	/**
	 * File-system directory the folder will link to.
	 */
	private Text fTargetDir;

	protected CreateLinkedResourcesFirstPage(String pageName, CreateLinkedResourcesModel model) {
		super(pageName);
		fModel = model;

		setTitle("Linked Resource");
		setDescription("Create a new resource linked to a directory in the file system");
		setImageDescriptor(DVTImages.CREATE_LINKED_FOLDER_WIZ);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		Label linksToLabel = new Label(composite, SWT.NONE);
		linksToLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		linksToLabel.setText("Target:");

		fTargetDir = new Text(composite, SWT.BORDER);
		fTargetDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Prefills from the model so that reopening the page keeps earlier input.
		if (fModel.getTargetPath() != null)
			fTargetDir.setText(fModel.getTargetPath());

		fTargetDir.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updatePageState();
			}
		});

		Button linksToDirBrowse = new Button(composite, SWT.NONE);
		linksToDirBrowse.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		linksToDirBrowse.setText("Browse");
		linksToDirBrowse.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String filterPath = DVTFileUtils.getInstance().getLastDirectory();
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setFilterPath(filterPath);
				String selectedDirectory = directoryDialog.open();
				if (selectedDirectory != null) {
					fTargetDir.setText(selectedDirectory);
					// Browsing also names the folder after the chosen directory, so /data/rtl
					// gives rtl; setText fires the name field's listener as well.
					fDirectoryName.setText(new File(selectedDirectory).getName());
					DVTFileUtils.getInstance().setLastDirectory(selectedDirectory);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		Label folderNameLabel = new Label(composite, SWT.NONE);
		folderNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		folderNameLabel.setText("Name:");

		fDirectoryName = new Text(composite, SWT.BORDER);
		fDirectoryName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (fModel.getFolderName() != null)
			fDirectoryName.setText(fModel.getFolderName());

		fDirectoryName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updatePageState();
			}
		});

		new Label(composite, SWT.NONE);

		Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		locationLabel.setText("Location:");

		fLocationDir = new Text(composite, SWT.BORDER);
		fLocationDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Defaults to the project's workspace path, such as /proj on Unix, and is replaced below
		// when the model already holds a location path.
		if (fModel.getIProject() != null)
			fLocationDir.setText(fModel.getIProject().getFullPath().toOSString());

		fLocationDir.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updatePageState();
			}
		});

		// When this page has set it, the model's location path is project-relative and ends in the
		// folder name.
		String targetPath = fModel.getLocationPath();
		if (targetPath != null)
			fLocationDir.setText(fModel.getLocationPath());
		
		// The location can change only through the browse button.
		fLocationDir.setEditable(false);
		fLocationDir.setEnabled(false);

		Button targetDirBrowse = new Button(composite, SWT.NONE);
		targetDirBrowse.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		targetDirBrowse.setText("Browse");

		targetDirBrowse.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the dialog at the container currently shown. For example, location
				// /proj/src/rtl in project proj strips /proj, leaving src/rtl, and the dialog
				// starts at that folder; an empty remainder starts at the project itself.
				IProject iProject = fModel.getIProject();
				IContainer container = iProject;
				String location = fLocationDir.getText();
				if (iProject != null && !location.isEmpty()) {
					String projectPrefix = File.separator + iProject.getName();
					String locationRoot = location;
					if (location.equals(projectPrefix) || location.startsWith(projectPrefix + File.separator))
						locationRoot = location.substring(projectPrefix.length());
					if (locationRoot.startsWith(File.separator))
						locationRoot = locationRoot.substring(1);
					if (!locationRoot.isEmpty())
						container = container.getFolder(Path.fromOSString(locationRoot));
				}

				ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), null,
						container, true, "Select location:", "Select location:");

				dialog.setBlockOnOpen(true);
				dialog.showClosedProjects(false);
				dialog.showLinkedResources(false);
				dialog.showVirtualResources(false);
				dialog.setTitle("Location Selection");
				dialog.open();

				Object[] result = dialog.getResult();

				// Cancelling, or choosing zero or several items, leaves the page and the model
				// unchanged.
				if (result == null || result.length != 1)
					return;

				Object file = result[0];

				if (file instanceof IPath) {
					String relativePath = ((IPath) file).toOSString();
					// The chosen path starts with a separator, so parts[0] is empty and parts[1]
					// is the project segment.
					String[] parts = relativePath.split(Pattern.quote(File.separator));
					String projectPath = File.separator + parts[1];

					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					IProject project = root.getProject(projectPath);

					// The project is stored before setText, so the validation run by the location
					// field's listener already sees the new project.
					fModel.setIProject(project);

					fLocationDir.setText(relativePath);
					fModel.setLocationPath(getLocationPath(relativePath, fDirectoryName.getText()));
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		updatePageState();
		
		setControl(composite);
	}

	/**
	 * Checks the name, then the target directory, workspace overlap, link rules and finally the
	 * location. Each failing check sets the error message, so the message shown comes from the
	 * last check that failed. The page is complete only if no check fails, and only then are the
	 * values saved to the model.
	 */
	private void updatePageState() {
		boolean pageComplete = true;

		// Listeners can fire during createControl before all three fields exist.
		if (fDirectoryName == null || fTargetDir == null || fLocationDir == null) {
			setPageComplete(false);
			return;
		}

		String folderName = fDirectoryName.getText();
		// Converting to the variable form and expanding it back gives the concrete path that the
		// checks below use.
		String linksTo = ResourceFilterUtils.expandDvtEnvVars(ResourceFilterUtils.toDvtEnvVars(fTargetDir.getText()));
		String targetDir = fLocationDir.getText();
		String fullTargetPath = getLocationPath(targetDir, folderName);
		
		IProject iProject = fModel.getIProject();
		
		

		if (folderName.isEmpty()) {
			setErrorMessage("\"Name\" must not be empty!");
			pageComplete = false;
		} else
			if (iProject != null && iProject.getFolder(new org.eclipse.core.runtime.Path(fullTargetPath)).exists()) { 
				setErrorMessage("There is another directory with the same name under this project !");
				pageComplete = false;
			}
		
		
		if (linksTo.isEmpty()) {
			setErrorMessage("\"Target\" directory path must not be empty!");
			pageComplete = false;
		} else {
			File linksToFile = new File(linksTo);
			if (!linksToFile.exists()) {
				setErrorMessage("'" + linksTo + "' is an invalid location!");
				pageComplete = false;
			} else
				if (!linksToFile.canRead()) {
					setErrorMessage("You don't have permission to read '" + linksTo + "' directory!");
					pageComplete = false;
				} else
					if (!linksToFile.isDirectory()) {
						setErrorMessage("'" + linksTo + "' location is not a directory!");
						pageComplete = false;
					}

			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IPath workspacePath = workspace.getRoot().getLocation();

			// The three workspace checks are exclusive: the target equals, contains, or lies
			// inside the workspace root. With workspace /ws, a target of /ws/a fails the third
			// check.
			if (Path.fromOSString(linksTo).equals(workspacePath)) {
				setErrorMessage("'" + linksTo + "' directory overlaps eclipse workspace location!");
				pageComplete = false;
			} else
				if (Path.fromOSString(linksTo).isPrefixOf(workspacePath)) {
					setErrorMessage("'" + linksTo + "' directory is a parent of eclipse workspace location!");
					pageComplete = false;
				} else
					if (workspacePath.isPrefixOf(Path.fromOSString(linksTo))) {
						setErrorMessage("'" + linksTo + "' directory is inside the eclipse workspace location!");
						pageComplete = false;
					} else 
						if (iProject != null && iProject.getLocation().toOSString().startsWith(linksTo)) {
							setErrorMessage("'" + linksTo + "' directory overlaps the location of the project that contains the linked resource!");
							pageComplete = false;
							
						}
			
			// fullTargetPath is empty only when there is no project, because getLocationPath
			// returns "" in that case.
			if (iProject != null 	&& !fullTargetPath.isEmpty()) {
				IFolder linkedFolder =  iProject.getFolder(new org.eclipse.core.runtime.Path(fullTargetPath));
				org.eclipse.core.runtime.Path linkTarget = new org.eclipse.core.runtime.Path(linksTo);
				
				// Hands the remaining link rules to the workspace's own validator and shows its
				// message unchanged.
				LocationValidator lv = new LocationValidator((Workspace) ResourcesPlugin.getWorkspace());

				IStatus status = lv.validateLinkLocation(linkedFolder, linkTarget);

				if (!status.isOK()) {
					setErrorMessage(status.getMessage());
					pageComplete = false;
				}
			}
		}

		// Checked last, so an empty location's message replaces any earlier one.
		if (targetDir.isEmpty()) {
			setErrorMessage("\"Location\" path must not be empty!");
			pageComplete = false;
		}
		if (pageComplete) {
			setErrorMessage(null);
			setMessage(null);
			savePaths();
		}

		setPageComplete(pageComplete);
	}

	/**
	 * Stores the target in the variable form from toDvtEnvVars, not the expanded path that
	 * validation checked.
	 */
	private void savePaths() {
		fModel.setDirectoryName(fDirectoryName.getText());
		fModel.setTargetPath(ResourceFilterUtils.toDvtEnvVars(fTargetDir.getText()));
		fModel.setLocationPath(getLocationPath(fLocationDir.getText(), fDirectoryName.getText()));
	}

	/**
	 * Turns a workspace path into a project-relative path ending in folderName. With project proj
	 * on Unix, /proj/src and rtl give src/rtl, and /proj gives rtl. Returns an empty string when
	 * the model has no project, whatever the input.
	 */
	private String getLocationPath(String path, String folderName) {
		IProject iProject = fModel.getIProject();
		
		if (iProject == null)
			return "";

		String projectName = iProject.getName();
		// Only a leading separator plus project name, as a whole segment, is removed.
		String projectPrefix = File.separator + projectName;
		if (path.equals(projectPrefix) || path.startsWith(projectPrefix + File.separator))
			path = path.substring(projectPrefix.length());
		// Also drops the leading separator from a path naming another project, so /other/x with
		// rtl gives other/x/rtl.
		if (path.startsWith(File.separator))
			path = path.substring(File.separator.length());
		if (path.isEmpty())
			return folderName;
		return path + File.separator + folderName;

	}
}
