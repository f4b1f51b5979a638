package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

@SuppressWarnings("restriction")
public enum SpecadorPreviewListener implements IBuildEventManagerListener
{
	/** Singleton instance */
	INSTANCE;
	
	/** The temporary location for the documentation files */
	private static File location;
	
	/** The view that contains the browser */
	private SpecadorPreviewView view;
	private SpecadorModel model;
	private RfElementPath elementPath;
	private File preferenceFile;
	
	/**
	 * Created once per JVM. If creation fails, location stays null and later preview runs fail
	 * when they use it.
	 */
	static
	{
		try
		{
			location = Files.createTempDirectory("specador_docs").toFile();
			// deleteOnExit removes the directory only if it is empty at exit, which is why
			// clearLocation empties it first.
			location.deleteOnExit();
		}
		catch(Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * @return temporary location for the documentation files
	 */
	public File getLocation()
	{
		return location;
	}
	
	public void clearLocation()
	{
		try
		{
			FileUtils.cleanDirectory(getLocation());
			FileUtils.deleteDirectory(getLocation());
		}
		catch(IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Refresh the view
	 */
	public void refresh()
	{
		// view must have been set beforehand; the refresh runs on the UI thread.
		Display.getDefault().asyncExec(() -> {
			view.refresh();
		});
	}
	
	/**
	 * Set the model for which the preview was produced.
	 * 
	 * @param model
	 */
	protected void setModel(SpecadorModel model)
	{
		this.model = model;
	}
	
	/**
	 * Get the model for which the preview was produced.
	 * 
	 * @return the model, created with default values if none was set
	 */
	public SpecadorModel getModel()
	{
		if(model == null)
		{
			model = new SpecadorModel();
			model.initDefaults();
		}
		return model;
	}
	
	/**
	 * Set the view for the preview listener.
	 * 
	 * @param view
	 */
	void setView(SpecadorPreviewView view)
	{
		this.view = view;
	}
	
	/**
	 * Set the element's path for which the HTML Preview was preformed.
	 * 
	 * @param element
	 */
	void setElementPath(IRfNamedElement element)
	{
		this.elementPath = RfElementPath.path(element);
	}
	
	/**
	 * Retrieves the element for which the preview was performed
	 * 
	 * @return the element, or null if no preview was performed
	 */
	public IRfNamedElement getElement()
	{
		if(elementPath == null)
		{
			return null;
		}
		// Resolved against the current model's project; getModel creates one after
		// clearPreferenceFile has dropped it.
		return elementPath.toNamedElement(getModel().getProject());
	}
	
	/**
	 * Clears the file that contains the workspace's preference file.
	 */
	public void clearPreferenceFile()
	{
		
		preferenceFile = null;
		if(model != null)
		{
			// Removes this listener from every language contributor of the model before the model
			// is dropped.
			for(String nature : model.getProjectNatures())
			{
				LanguageContributor.get(LanguageKind.from(nature)).removeSpecadorPreviewListenerFromBuildListeners();
			}
			
			model = null;
			// revert the subscription from onFullBuild and onPartialBuild
		}
	}
	
	/**
	 * Set the preference file used for the preview.
	 * 
	 * @param path
	 *            the preference file
	 */
	void setPreferenceFile(File path)
	{
		preferenceFile = path;
	}
	
	/**
	 * Retrieves the preference file for the current project.
	 * 
	 * @return the preference file, or null if none was found
	 */
	public File getPreferenceFile()
	{
		return preferenceFile;
	}
	
	/**
	 * Looks up the last used preference file of the project, falling back to the default one in the project's .dvt folder.
	 * 
	 */
	void loadExistingPreferenceFile(IProject project)
	{
		if(project == null)
		{
			return;
		}
		// Fetch Last used preference file for this project.
		// If the preference file can't be found return
		ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(project), "ro.evvono.dvt");
		String fullPathOfLastUsedPrefFile = store.getString("specadorPreferenceFile");
		File pathAsFile = new File(fullPathOfLastUsedPrefFile);
		// An unset stored value produces a non-existent file, so the project's .dvt default is
		// tried next.
		if(!pathAsFile.exists())
		{
			pathAsFile = project.getLocation().append(".dvt").append(SpecadorManager.DEFAULT_PREF_FILE_NAME).toFile();
			if(!pathAsFile.exists())
			{
				// When neither file exists, any previously set preference file is cleared.
				setPreferenceFile(null);
				return;
			}
		}
		
		// Update the SpecadorModel's preference file
		setPreferenceFile(pathAsFile);
	}
	
	@Override
	public void notifyFullBuild(IProject project)
	{
		// A null view means no preview has been opened yet, so there is nothing to refresh and the
		// model is not read.
		if(view == null)
		{
			// the preview was not activated
			return;
		}
		
		// Builds of other projects are ignored.
		if(project.equals(model.getProject()))
		{
			model.doPostCompileProcessing();
			Display.getDefault().asyncExec(() -> {
				view.refresh();
			});
		}
		
	}
	
	@Override
	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles, Set<String> closedFiles)
	{
		if(view == null)
		{
			// the preview was not activated
			return;
		}
		
		if(project.equals(model.getProject()))
		{
			model.doPostCompileProcessing();
			Display.getDefault().asyncExec(() -> {
				view.refresh();
			});
		}
	}
	
	@Override
	public void notifyCleanBuild(IProject project)
	{
		
	}
}
