/*
 * Base for lint launch shortcuts. It resolves a selection or editor to a project and collects the
 * launch configurations of the subclass's type and ruleset kind that belong to that project or to
 * no project. It reuses the first one whose attributes match the working copy the subclass builds,
 * or saves that copy as a new configuration. It then opens the lint launch dialog or launches
 * directly, as the LaunchOptions say. The launch path may ask the user to pick a project when
 * neither the selected resource's project nor the last selected project has the Vlog nature.
 */
package ro.evvono.dvt.linter.launch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut2;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.linter.ruleset.DVTRulesetKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;

/**
 * Super class for all Lint launch shortcuts.
 */

public abstract class AbstractLintLaunchShortcut implements ILaunchShortcut2 {

	protected static final String EMPTY_STRING = "";
	
	/**
	 * Pairs the working copy a subclass builds with whether to open the configuration dialog
	 * instead of launching; internalLaunch reads both fields.
	 */
	protected static class LaunchOptions {
		public LaunchOptions(ILaunchConfigurationWorkingCopy launchConfig, boolean showDialog) {
			this.newLaunchConfig = launchConfig;
			this.showConfigurationDialog = showDialog;
		}
		public ILaunchConfigurationWorkingCopy newLaunchConfig;
		public boolean showConfigurationDialog;
	}

	@Override
	public ILaunchConfiguration[] getLaunchConfigurations(ISelection selection) {
		// A null at any step (no resource, no project) ends in an empty array from
		// getMappedConfigurations.
		return getMappedConfigurations(getProjectFrom(getResourceFrom(selection)));
	}

	@Override
	public ILaunchConfiguration[] getLaunchConfigurations(IEditorPart editorpart) {
		return getMappedConfigurations(getProjectFrom(getResourceFrom(editorpart)));
	}

	@Override
	public IResource getLaunchableResource(ISelection selection) {
		// The launchable resource is always the containing project, or null, never the selected
		// file itself.
		return getProjectFrom(getResourceFrom(selection));
	}

	@Override
	public IResource getLaunchableResource(IEditorPart editorpart) {
		return getProjectFrom(getResourceFrom(editorpart));
	}

	@Override
	public void launch(ISelection selection, String mode) {
		IResource resource = getResourceFrom(selection);
		// Unlike the lookup methods above, this path uses getProjectForLaunchFrom, which can fall
		// back to another project or prompt the user.
		launch(getProjectForLaunchFrom(resource), resource, mode); 
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		IResource resource = getResourceFrom(editor);
		launch(getProjectForLaunchFrom(resource), resource, mode); 
	}
	
	/**
	 * Only the first element of a structured selection is considered; a non-resource element
	 * yields null.
	 */
	private IResource getResourceFrom(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof IResource) {
				return (IResource) element;
			}
		}
		return null;
	}

	/**
	 * Returns a resource from the given editor.
	 */
	private IResource getResourceFrom(IEditorPart editorpart) {
		// The resource comes from adapting the editor input; an input that does not adapt to
		// IResource yields null.
		IEditorInput editorInput = editorpart.getEditorInput();
		if (editorInput != null) {
			return editorInput.getAdapter(IResource.class);
		}
		return null;
	}

	/**
	 * Returns the project associated with the given resource or <code>null</code>.
	 */
	private IProject getProjectFrom(IResource resource) {
		if (resource != null) {
			return resource.getProject();
		}
		return null;
	}

	/**
	 * Return the project associated with the given resource.
	 * If the project using {@link #getProjectFrom(IResource)} has the Vlog nature
	 * then we're returning it. Otherwise, we're trying to return the last selected
	 * project from the current workbench. If the project has the Vlog nature,
	 * then we're returning it. Otherwise, we display the project selection dialog.
	 * 
	 * @param resource - the resource for which we're interested in the project
	 * @return the project associated with the given resource, or the selected project.
	 */
	private IProject getProjectForLaunchFrom(IResource resource) {
		
		IProject project = getProjectFrom(resource);
		
		try {
			// A CoreException from hasNature is swallowed so the search falls through to the next
			// candidate.
			if(project != null && project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				return project;
			}
		} catch (CoreException e) {
		}
		
		// Fallback when the resource's project is missing or lacks the Vlog nature.
		project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		
		try {
			// The remembered project may since have been closed or deleted, hence the
			// accessibility check before the nature test.
			if(project != null && project.isAccessible() && project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				return project;
			}
		} catch (CoreException e) {
		}
		
		// May return null if the user cancels, in which case the launch is aborted.
		return Utils.selectProject(new String[] {"ro.evvono.vlogdt.VlogNature"}, "Select a project:", null, null);
	}
	
	/**
	 * Launches for the given project and resource.
	 * */
	public void launch(IProject project, IResource resource, String mode) {
		// A null project, as when the selection dialog is cancelled, launches nothing.
		if (project == null) {
			return;
		}
		internalLaunch(project, resource, mode);
		
	}
	
	private void internalLaunch(IProject    project, IResource resource, String mode){
		try {
			// Subclass options are built first, since the new working copy is the template that
			// existing configurations are compared against.
			LaunchOptions result = getLaunchOptions(project, resource);
			ILaunchConfiguration launchableConfig = null;
			for (ILaunchConfiguration launchConfig : getMappedConfigurations(project)) {
				// Reusing the first equal configuration keeps repeated launches from saving
				// duplicate configurations.
				if (equalConfigurations(launchConfig, result.newLaunchConfig)) {
					launchableConfig = launchConfig;
					break;
				}
			}
			
			
			if (launchableConfig == null) {
				// The working copy is persisted only when no existing configuration matches it.
				launchableConfig = result.newLaunchConfig.doSave();
			}
			
			
			// Either the lint launch group dialog opens on the chosen configuration, or it runs
			// directly in the requested mode without a build.
			if (result.showConfigurationDialog) {
				DebugUITools.openLaunchConfigurationDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
						launchableConfig, ILintConfigurationConstants.ID_LINT_LAUNCH_GROUP,null);
			} else {
				DebugUITools.launch(launchableConfig, mode,false);
			}
				
		} catch (CoreException e) {
			// Only this message gets a user-visible error dialog, posted with asyncExec onto the
			// UI thread; every CoreException is logged below.
			if(e.getMessage().startsWith("A resource already exists on disk")) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(()->{
					new MessageDialog(
							DVTUiUtils.getActiveWorkbenchWindow().getShell(),
							"Resource exception",
							null,
							e.getMessage(),
							MessageDialog.ERROR,
							new String[] { IDialogConstants.OK_LABEL }, 0).open();
	
				});
			}
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	protected abstract ILaunchConfigurationType getLaunchConfigurationType();

	/**
	 * Subclasses build the working copy here; a CoreException thrown from it is caught and logged
	 * in internalLaunch.
	 */
	protected abstract LaunchOptions getLaunchOptions(IProject project, IResource resource) throws CoreException;
	
	/**
	 * Matched by its toString() against each configuration's ATTR_RULESET_KIND attribute.
	 */
	protected abstract DVTRulesetKind getRulesetKind();
	
	/**
	 * Filters every configuration of the subclass's type by ruleset kind and then by project name.
	 * A CoreException while reading stops the scan, is logged, and returns whatever was gathered
	 * so far.
	 */
	private ILaunchConfiguration[] getMappedConfigurations(IResource project) {
		
		if(project == null) {
			return new ILaunchConfiguration[0];
		}
		
		List<ILaunchConfiguration> configs = new ArrayList<>();
		try {
			for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurations(getLaunchConfigurationType())) {
				
				// A configuration of another ruleset kind is skipped even if it belongs to this
				// project.
				String rulesetKind = config.getAttribute(ILintConfigurationConstants.ATTR_RULESET_KIND, "");
				if(rulesetKind.equals(getRulesetKind().toString())) {
					String projectName = config.getAttribute(ILintConfigurationConstants.ATTR_PROJECT_NAME, "");
					
					/*
					 *	Ignore configurations bound to a project other than the given one
					 */
					if(projectName.isEmpty() || projectName.equals(project.getName())) {
						// Reached for configurations bound to this project and for those with no
						// project name, which are offered for every project.
						configs.add(config);
					}
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return configs.toArray(new ILaunchConfiguration[configs.size()]);
	}
	
	/**
	 * Compares a fixed list of attributes in order and returns false at the first difference;
	 * attributes not listed, such as ATTR_FIRST_EDIT or ATTR_LAUNCHED_FROM_CLI, do not affect the
	 * result.
	 */
	public static boolean equalConfigurations(ILaunchConfiguration l1, ILaunchConfiguration l2) throws CoreException {

		boolean    l1Bool = false;
		boolean    l2Bool = false;
		int        l1Int = 0;
		int        l2Int = 0;
		String     l1String = null;
		String     l2String = null;

		
		// Two nulls count as equal; exactly one null counts as different.
		if(l1 == null || l2 == null) {
			if(l1 == null && l2 == null) {
				return true;
			} else {
				return false;
			}
		}
		
		// Each attribute is read with the same default on both sides, so a missing attribute
		// equals one explicitly set to that default.
		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_PROJECT_NAME, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_PROJECT_NAME, "");
		
		if(l1String.equals(l2String) == false) {
			return false;
		}
		
		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_RULESET_KIND, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_RULESET_KIND, "");
		
		if(l1String.equals(l2String) == false) {
			return false;
		}

		//check ATTR_RULESET_FILE

		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_RULESET_FILE, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_RULESET_FILE, "");
		if(l1String.equals(l2String) == false) {
			return false;
		}

		//check ATTR_WAIVERS_FILE

		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_WAIVERS_FILE, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_WAIVERS_FILE, "");
		if(l1String.equals(l2String) == false) {
			return false;
		}

		//check ATTR_MANUAL_CHECKS_STATUS_FILE

		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_MANUAL_CHECKS_STATUS_FILE, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_MANUAL_CHECKS_STATUS_FILE, "");
		if(l1String.equals(l2String) == false) {
			return false;
		}

		//check ATTR_HTML_REPORT_LOCATION
		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_HTML_REPORT_LOCATION, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_HTML_REPORT_LOCATION, "");
		if(l1String.equals(l2String) == false) {
			return false;
		}

		//check ATTR_HTML_IMPORT_LOCATION

		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_HTML_IMPORT_LOCATION, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_HTML_IMPORT_LOCATION, "");
		if(l1String.equals(l2String) == false) {
			return false;
		}

		//check ATTR_ENABLE_OVM_MODE

		l1Bool = l1.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_OVM_MODE, false);
		l2Bool = l2.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_OVM_MODE, false);
		if(l1Bool != l2Bool) {
			return false;
		}

		//check ATTR_ENABLE_PREWAIVE_UNCHANGED_FILES

		l1Bool = l1.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_PREWAIVE_UNCHANGED_FILES, false);
		l2Bool = l2.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_PREWAIVE_UNCHANGED_FILES, false);
		if(l1Bool != l2Bool) {
			return false;
		}
		
		//check ATTR_BASELINE_REPORT_LOCATION

		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_BASELINE_REPORT_LOCATION, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_BASELINE_REPORT_LOCATION, "");
		if(l1String.equals(l2String) == false) {
			return false;
		}
		
		//check ATTR_ENABLE_INCLUDE_CODE_HTML_REPORT

		l1Bool = l1.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_INCLUDE_CODE_HTML_REPORT, false);
		l2Bool = l2.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_INCLUDE_CODE_HTML_REPORT, false);
		if(l1Bool != l2Bool) {
			return false;
		}
		
		//check ATTR_ENABLE_AUTO_EXPORT_HTML_REPORT

		l1Bool = l1.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_AUTO_EXPORT_HTML_REPORT, false);
		l2Bool = l2.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_AUTO_EXPORT_HTML_REPORT, false);
		if(l1Bool != l2Bool) {
			return false;
		}
		
		//check ATTR_ENABLE_AUTO_EXPORT_HTML_OPEN_REPORT

		l1Bool = l1.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_AUTO_EXPORT_HTML_OPEN_REPORT, false);
		l2Bool = l2.getAttribute(ILintConfigurationConstants.ATTR_ENABLE_AUTO_EXPORT_HTML_OPEN_REPORT, false);
		if(l1Bool != l2Bool) {
			return false;
		}
		
		//check ATTR_LINTING_MODE

		l1String = l1.getAttribute(ILintConfigurationConstants.ATTR_LINTING_MODE, "");
		l2String = l2.getAttribute(ILintConfigurationConstants.ATTR_LINTING_MODE, "");
		if(l1String.equals(l2String) == false) {
			return false;
		}

		//check ATTR_PROCESS_TIMEOUT_VALUE

		l1Int = l1.getAttribute(ILintConfigurationConstants.ATTR_PROCESS_TIMEOUT_VALUE, 0);
		l2Int = l2.getAttribute(ILintConfigurationConstants.ATTR_PROCESS_TIMEOUT_VALUE, 0);
		if(l1Int != l2Int) {
			return false;
		}
		
		//check ATTR_SESSION_TIMEOUT_VALUE
		l1Int = l1.getAttribute(ILintConfigurationConstants.ATTR_SESSION_TIMEOUT_VALUE, 0);
		l2Int = l2.getAttribute(ILintConfigurationConstants.ATTR_SESSION_TIMEOUT_VALUE, 0);
		
		if(l1Int != l2Int) {
			return false;
		}

		//check ATTR_CHECK_TIMEOUT_VALUE
		l1Int = l1.getAttribute(ILintConfigurationConstants.ATTR_CHECK_TIMEOUT_VALUE, 0);
		l2Int = l2.getAttribute(ILintConfigurationConstants.ATTR_CHECK_TIMEOUT_VALUE, 0);
		
		if(l1Int != l2Int) {
			return false;
		}

		// Reached only when every listed attribute matched.
		return true;
	}
}
