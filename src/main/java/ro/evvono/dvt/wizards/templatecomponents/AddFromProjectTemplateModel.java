package ro.evvono.dvt.wizards.templatecomponents;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Holds the selected project, template path and target path, and gives access 
 * to the {@link AddFromProjectTemplateEngine} used to process the template.
 */
public class AddFromProjectTemplateModel {

	/**
	 * Instance of our template parsing engine, that provides us with tools to print
	 * the generated final template.
	 */
	private AddFromProjectTemplateEngine fCTE;

	/**
	 * The initial project
	 */
	private IProject fProject;

	/**
	 * The absolute source path of the template project
	 */
	private String fTemplatePath = "";

	/**
	 * The given target path of the new template
	 */
	private String fTargetPath = "";

	public AddFromProjectTemplateModel() 
	{
		fCTE = new AddFromProjectTemplateEngine();
	}

	/**
	 * Returns the location of the current project.
	 * 
	 * @return
	 * 		The default base folder of the initial project, or an empty String, 
	 * 		if the given project is null
	 */
	public String getProjectPath() {
		if (fProject == null) {
			return "";
		}

		return fProject.getLocation().toOSString();
	}

	/**
	 * return the currently selected project.
	 */
	public IProject getProject() {
		return fProject;
	}

	public AddFromProjectTemplateEngine getTemplateEngine()
	{
		return fCTE;
	}

	public void setTemplatePath(String templatePath)
	{
		fTemplatePath = templatePath;
		// The engine receives only the template path; the target path is kept here and passed to
		// it per call.
		fCTE.setPaths(fTemplatePath);
	}

	public void setTargetPath(String targetPath)
	{
		fTargetPath = targetPath;
		// The engine gets no target path, so only the template path is pushed to it again.
		fCTE.setPaths(fTemplatePath);
	}

	public String getTemplatePath()
	{
		return fTemplatePath;
	}

	/**
	 * 
	 * @return the destination path that is currently set
	 */
	public String getTargetPath()
	{
		return fTargetPath;
	}

	/**
	 * Used to determine the full path used.
	 *  
	 * @return the full path from a path relative to workspace
	 */
	public String getTargetFullPath()
	{
		return relativeToFullPath(fTargetPath) ;
	}

	/**
	 * setting the project selection
	 * @param project project that is currently selected
	 */
	public void setIProject(IProject project)
	{
		fProject = project;
	}

	/**
	 * Gets the full path that is used by the underlying host filesystem, based on the
	 * project path.
	 * 
	 * @param relativePath path used within Eclipse for setting the project / selecting destination
	 * @return the full path, on the OS's FS
	 */
	public String relativeToFullPath(String relativePath) {
		String result = "";
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFolder targetFolder = null;
		IPath loc = null;
		try {
			// A workspace-relative path such as "/proj/dir" maps to a folder. A path with a single
			// segment makes getFolder throw, which leads to the project lookup below.
			targetFolder = root.getFolder(Path.fromOSString(relativePath));
			loc = targetFolder.getLocation();
		} catch (IllegalArgumentException e) {
			// On Windows, the drive letter prefix is removed before looking up the project.
			if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
				// Stripping a drive prefix turns "C:proj" into "proj" before the project lookup.
				relativePath = relativePath.replaceFirst("[a-zA-Z]+:", "");
			}
			IProject project = relativePath.isEmpty() ? null : root.getProject(relativePath);
			// The project handle is null only for an empty name; otherwise this check only accepts
			// paths that end in the project name.
			if (project != null && relativePath.endsWith(project.getName())) {
				loc = project.getLocation();
			}
		}
		if (loc != null) {
			result = loc.toOSString();
		}
		// When no location is found, an empty string is returned instead of null.
		return result;
	}
}
