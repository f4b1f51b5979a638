package ro.evvono.dvt.resourcefilters;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Warns that a project directory is large or slow to list and lets the user choose the resources
 * to exclude from the project and, where the caller uses it, the DVT filters selection (auto
 * and/or lazy bring-up).
 */
public class ResourceFilterMessageDialog extends MessageDialog {

	private final String fRootPath;
	private final IProject fProject;
	private final boolean fIgnoreSerializedFilters;
	private final boolean fShowFiltersSelection;
	private final Set<String> fPredefinedPaths;

	private ResourceFilterControlGroupIO fResourceControl;
	private NewProjectResourceFiltersWrapper fResult;
	private boolean fCancelled = true;

	/**
	 * @param message why the filters are proposed
	 * @param rootPath the directory whose resources are shown
	 * @param project the project of the directory, or <code>null</code> when it does not exist yet
	 * @param ignoreSerializedFilters do not start from the exclusions the project already has
	 * @param showFiltersSelection show the auto and lazy bring-up choices
	 */
	public ResourceFilterMessageDialog(String message, String rootPath, IProject project, boolean ignoreSerializedFilters,
			boolean showFiltersSelection) {
		this(message, rootPath, project, ignoreSerializedFilters, showFiltersSelection, Collections.emptySet());
	}

	/**
	 * @param predefinedPaths paths shown as excluded to begin with
	 */
	public ResourceFilterMessageDialog(String message, String rootPath, IProject project, boolean ignoreSerializedFilters,
			boolean showFiltersSelection, Set<String> predefinedPaths) {
		// Button 0 is OK and is also the default button. buttonPressed relies on that index.
		super(activeShell(), "Resource Filters", null,
				message + "\nYou can exclude resources from the project to keep it responsive.", MessageDialog.WARNING,
				new String[] { "OK", "Cancel" }, 0);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fRootPath = rootPath;
		fProject = project;
		fIgnoreSerializedFilters = ignoreSerializedFilters;
		fShowFiltersSelection = showFiltersSelection;
		fPredefinedPaths = predefinedPaths;
	}

	private static Shell activeShell() {
		Shell shell = DVTUiUtils.getActiveWorkbenchShell();
		// Falls back to the display's active shell when no workbench shell is found. That may also
		// be null, which leaves the dialog without a parent.
		return shell != null ? shell : Display.getDefault().getActiveShell();
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Starting size of 600 by 400 pixels for the resource controls. The shell is resizable.
		data.heightHint = 400;
		data.widthHint = 600;
		composite.setLayoutData(data);
		fResourceControl = new ResourceFilterControlGroupIO(fRootPath, fProject, fIgnoreSerializedFilters, fPredefinedPaths);
		fResourceControl.createGroup(composite);
		if (!fShowFiltersSelection) {
			// Hidden and excluded from the layout so the checkboxes leave no empty cells. The cast
			// requires their layout data to be GridData.
			hide(fResourceControl.getAutoFilterCheckbox());
			hide(fResourceControl.getFirstLevelFilterCheckbox());
		}
		return composite;
	}

	private static void hide(Control control) {
		control.setVisible(false);
		((GridData) control.getLayoutData()).exclude = true;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == 0) {
			fCancelled = false;
			// Without the selection controls, the result always holds NONE, whatever the
			// checkboxes show.
			ResourceFiltersManager.FiltersSelectionType selection = fShowFiltersSelection
					? ResourceFilterUtils.getFiltersSelection(fResourceControl)
					: ResourceFiltersManager.FiltersSelectionType.NONE;
			// Built before super.buttonPressed closes the dialog, while the controls still exist.
			fResult = new NewProjectResourceFiltersWrapper(fResourceControl.getCheckedPaths(), selection);
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Opens the dialog and waits for the user.
	 *
	 * @return the excluded paths and the filters selection; the excluded paths are
	 *         <code>null</code> when the dialog was cancelled
	 */
	public NewProjectResourceFiltersWrapper openCustom() {
		open();
		// Any close other than OK leaves fCancelled true, which reads as a cancel.
		if (fCancelled || fResult == null) {
			return new NewProjectResourceFiltersWrapper(null, ResourceFiltersManager.FiltersSelectionType.NONE);
		}
		return fResult;
	}

	public boolean isCancelled() {
		return fCancelled;
	}
}
