/*
 * Adds the resources selected in the workbench to the active build configuration file of a
 * project. Subclasses set the directive, property kind, selection context and dialog labels before
 * calling isEnabled or execute. Both of these run checkSelection, which refills the shared fields
 * fResources, fProject and fErrorMessage from the current selection. execute then reads the
 * existing properties of the configured kind and builds one new line per new resource, in the form
 * newline plus directive plus path. It writes these lines to the active ".build" file under ".dvt"
 * through a checkout-aware helper, and shows dialogs for errors and duplicates and to offer a
 * rebuild.
 */
package ro.evvono.dvt.ui.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Handles the 'add resource to build config' commands.
 */
public abstract class AddResourceToBuildConfigHandler extends AbstractHandler {		
	/**
	 * FOLDER accepts only folders. FILE accepts resources that are neither folders nor projects.
	 * RESOURCE accepts any resource that is not a project.
	 */
	protected enum AddResourceContext {
		RESOURCE,
		FILE,
		FOLDER
	}
	private static final String NEWLINE = System.getProperty("line.separator");
		
	/**
	 * Filled by checkSelection and cleared at the start of each of its calls.
	 */
	protected List <IResource> fResources = new ArrayList <IResource>();
	protected IProject fProject;
	/**
	 * Stays null for a valid selection. It is set when the selection mixes projects or when a
	 * single selected resource does not fit the context.
	 */
	protected String fErrorMessage;
	/**
	 * Set by setEnabled or from the event in execute. isEnabled returns false while it is still
	 * null.
	 */
	protected IEvaluationContext fEvaluationContext;
	
	/**
	 * Written in front of each added path, for example "+incdir+".
	 */
	protected String fDirective;	
	/**
	 * Compared with BuildConfigProperty.getKind to collect the values already in the
	 * configuration.
	 */
	protected int fBuildConfigProperty;
	protected String fNature;
	protected AddResourceContext fContext;	
	protected String fAddedElements;	// "files", "directories", ...
	protected String fBuildConfigPropertyName;	// "incdir", "library directory", ...
	
	/**
	 * Keeps the evaluation context so that the later isEnabled(nature, context) call can run.
	 */
	public void setEnabled(Object evaluationContext) {
		super.setEnabled(evaluationContext);
		
		if(evaluationContext instanceof IEvaluationContext) {
			this.fEvaluationContext = (IEvaluationContext) evaluationContext;
		}
	}
	
	/**
	 * Enabled only when all of these hold: the selection yields a project with the given nature,
	 * that project's location contains a ".dvt" directory, and at least one resource is selected
	 * and fits the context. A CoreException from the nature check is logged and disables the
	 * command.
	 */
	public boolean isEnabled(String nature, AddResourceContext context)
	{
		try {
			if (fEvaluationContext == null)
				return false;
			
			this.checkSelection(context);
			
			// Check if project has given nature
			if(fProject != null && fProject.hasNature(nature)) {
				File dvtDir = new File(fProject.getLocation().toFile(), ".dvt");
				if(!dvtDir.exists())
					return false;
				
				if(fResources.isEmpty())
					return false;
				
				// checkSelection already filters by context, so these loops re-check each
				// collected resource against the same rule.
				if(context == AddResourceContext.FOLDER) {
					for(IResource element : fResources) {
						if (element instanceof IFolder) {
							continue;
						} else {
							return false;
						}
					}
				}
				// Only files are accepted
				else if (context == AddResourceContext.FILE) {
					for(IResource elem : fResources) {
						if (elem instanceof IFolder || elem instanceof IProject) {
							return false;
						} else {
							continue;
						}
					}
				}
				
				return true;
			}
			
			return false;
		}
		catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}
	
	@Override
	public boolean isHandled ()
	{
		return true;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {		
		// Takes the context from the event rather than relying on an earlier setEnabled call.
		fEvaluationContext = (IEvaluationContext) event.getApplicationContext();
		this.checkSelection(fContext);
		
		// A selection error is shown and the command stops before the file is read or written.
		if (fErrorMessage != null) {
			 popError(fBuildConfigPropertyName);
			 return null;
		}
						
		try {
			if(fResources == null || fResources.isEmpty() || fProject == null)
				return null;
			
			// Check if project has given nature
			if(!fProject.hasNature("ro.evvono.vlogdt.VlogNature"))
				return null;
							    
			List <BuildConfigProperty> props = new ArrayList<BuildConfigProperty>();
			List <String> existingResources = new ArrayList <String>();
			List <String> duplicates = new ArrayList <String> ();
			
			// Reads the cached, compacted properties of the active configuration. A null result is
			// treated as an empty list.
			List <BuildConfigProperty> bcProps =
					BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(fProject);
			if (bcProps != null) props.addAll(bcProps);
			
			// Go through all build config properties and retrieve only those of kind fBuildConfigProperty
			for (BuildConfigProperty p : props) {
				if (p.getKind() == fBuildConfigProperty) {
					String s = p.getValue(); 				
					existingResources.add(s);
				}
			}		
			
			// Find out which build config is active
			String buildConfigName = BuildConfigManager.getActiveBuildConfigName(fProject) + ".build";
			File buildConfigFile = new File(fProject.getLocation().toFile(), ".dvt/" + buildConfigName);
						
			StringBuilder docContent = new StringBuilder();	// Buffer for new build config file content
			
			// Re-write build config file adding the selected resource
			// if it is already there, pop-up an error message
			for(IResource resource : fResources)
			{
				// The resolved OS path is the value checked against existing entries. Resources
				// whose path resolves to null or empty are skipped.
				String resolvedPath = DVTFileUtils.getInstance().resolveAutoLinkPath(resource).toOSString();
				
				if (resolvedPath == null || resolvedPath.isEmpty()) {
					continue;
				}
				// A linked resource is written with its resolved path, and any other resource with
				// its project-relative path. For example, folder "src/inc" with "+incdir+" adds a
				// newline followed by "+incdir+src/inc". Duplicates are reported by their
				// project-relative path.
				if (!existingResources.contains(resolvedPath)) {
					docContent.append(new StringBuilder(NEWLINE).append(fDirective)
							.append(DVTFileUtils.getInstance().isLinked(resource) ?
									resolvedPath :
										resource.getProjectRelativePath().toOSString()).toString());
				} else {
					duplicates.add(resource.getProjectRelativePath().toOSString());
				}
			}
			
			// Pop-up list of duplicated resources
			if (!duplicates.isEmpty()) {				
				// The duplicates dialog appears before anything is written, even when other
				// selected resources are new.
				popDuplicates(duplicates, fAddedElements, fBuildConfigPropertyName);							
			}
			
			// Nothing is written when every resource was a duplicate or was skipped.
			if (docContent.length() > 0) {
				int result = applyChangesFromUserInput(buildConfigFile, docContent.toString());
				// Only a result of 0 refreshes the ".dvt" build file in the workspace and offers a
				// rebuild.
				if (result == 0) {      
					fProject.getProject().getFolder(".dvt").getFile(buildConfigFile.getName()).refreshLocal(IResource.DEPTH_ONE, null);
					popTriggerRebuild(fBuildConfigPropertyName);
				}
			}
		} catch (OperationCanceledException e) { //nothing
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	/**
	 * Writes the collected lines through the checkout-aware helper. It turns code 8 into an
	 * exception and shows a dialog for code 4. Every code that does not throw is returned to
	 * execute.
	 */
	protected int applyChangesFromUserInput(File activeBuildConfigFile, String docContent) {
		int result = DVTFileUtils.getInstance().writeStringToFileWithCheckout(
				fProject, activeBuildConfigFile, docContent);
		
		// 8: checkout cancelled
		if (result == 8) {
			throw new OperationCanceledException();
		}
		
		// 4: checkout failed
		if (result == 4) {
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Checkout Error", "Unable to check out " + activeBuildConfigFile.getAbsolutePath());
		}
		
		return result;
	}
	
	/**
	 * Button index 0, "Rebuild Now", runs the project's internal builder. "Later" does nothing.
	 */
	protected void popTriggerRebuild(String buildConfigPropertyName) {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
													"Add as " + buildConfigPropertyName + " changed!", null,
													"You added a new " + buildConfigPropertyName + " to your project. It is recommended to rebuild for refreshing dictionary, errors etc.",
													MessageDialog.INFORMATION, 
													new String [] {"Rebuild Now", "Later"}, 0);
		
		if(dialog.open() == 0)
		{
			DVTBuildUtils.runInternalBuilder(fProject);
		}	
	}
	
	/**
	 * The anonymous subclass overrides createCustomArea to list the duplicates in a bordered,
	 * vertically scrolling list 100 pixels high, with nothing selected.
	 */
	protected void popDuplicates(final List <String> duplicates, final String addedElements, String buildConfigProperty) {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Existing " + buildConfigProperty, null,
				"The following " + addedElements + " you tried to add are already set as " + buildConfigProperty + ":",
				MessageDialog.INFORMATION, 
				new String[] {"OK"}, 0) {
					protected Control createCustomArea(Composite parent) {
					      parent.setLayout(new GridLayout());
					      
					      org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.V_SCROLL);
					      
					      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
					      data.heightHint = 100;
					      list.setLayoutData(data);
					      list.setItems(duplicates.toArray(new String[duplicates.size()]));
					      list.setSelection(new String [] {});

					      return parent;
					    }
				};				
				dialog.open();
	}
	
	/**
	 * Shows fErrorMessage, which checkSelection set, as an error dialog.
	 */
	protected void popError(String buildConfigPropertyName) {
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"Add as " + buildConfigPropertyName + " Error", null, fErrorMessage,	MessageDialog.ERROR,
				new String [] {"OK"}, 0);	
		dialog.open();
	}
	
	/**
	 * Validate current selection
	 *
	 */
	public void checkSelection(AddResourceContext context) {
		// Resets all selection state first, so that results from an earlier call never leak into
		// this one.
		try {
			fResources.clear();
			fProject = null;
			fErrorMessage = null;

			ISelection selection = DVTPlugin.getSelectionManager().getLastSelection();
			if(selection instanceof IStructuredSelection) {
				Object [] elements = ((IStructuredSelection)selection).toArray();

				for (Object element : elements)	{
					// Skip project elements
					if(context == AddResourceContext.FOLDER) {
						if(element instanceof IFolder && !(element instanceof IProject)) {
						} else {
							continue;
						}
					}					
					else if(context == AddResourceContext.FILE) {
						if(element instanceof IResource &&
								!(element instanceof IProject) &&
								!(element instanceof IFolder)) {
						} else {
							continue;
						}
					}
					else if(element instanceof IResource && !(element instanceof IProject)) {
					} else {
						continue;
					}

					IResource elemResource = (IResource) element;			

					// The first accepted resource fixes the project. A resource from a project
					// with a different name sets the error and returns, leaving earlier resources
					// in fResources.
					if (fProject == null) {
						fProject = elemResource.getProject();
					} else {
						if (fProject.getName().equals(elemResource.getProject().getName())) {
						} else {
							fErrorMessage = "You have to select resources from a single project!";
							return;
						}
					}

					IPath elementPath = elemResource.getProjectRelativePath();

					// Skip linked folders and linked folder content
					if(elementPath.lastSegment().equals("DVT Auto-Linked")) continue;
					if(elemResource.isVirtual()) {
						if(!(elementPath.segment(0).equals("DVT Auto-Linked"))) {
							continue;
						}
					}
					// Skip auto-linked folders on Windows
					if(Platform.getOS().equals(Platform.OS_WIN32) &&
							elementPath.segment(0).equals("DVT Auto-Linked")) {
						if(elemResource instanceof IFolder) {
							continue;
						}
					}

					fResources.add((IResource)element);
				}
				return;
			} else {
				// Without a structured selection, only the last selected resource is considered. A
				// null resource, a project, or a resource of the wrong kind sets "Selection is not
				// valid!".
				IResource resource = DVTPlugin.getSelectionManager().getLastSelectedResource();

				if(resource == null ||
						resource instanceof IProject ||
						(context == AddResourceContext.FOLDER && !(resource instanceof IFolder)) ||
						(context == AddResourceContext.FILE && resource instanceof IFolder)) {
					fErrorMessage = "Selection is not valid!";
					return;
				}

				fResources.add(resource);
				fProject = resource.getProject();

				return;
			} 			
		} catch(Exception e) {
			// Exceptions are logged, and the fields keep whatever was filled before the failure.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
