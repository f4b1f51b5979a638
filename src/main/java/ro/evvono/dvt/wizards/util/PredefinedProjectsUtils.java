package ro.evvono.dvt.wizards.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IProjectDescription;

import ro.evvono.dvt.utils.Utils;

/**
 * Utils for getting predefined projects
 * 
 *
 */
public class PredefinedProjectsUtils {
	
	//extensions
	private static final String DVT_PREDEFINED_PROJECTS_EXT = "DVT_PREDEFINED_PROJECTS_EXT_";
	//env variable
	private static final String DVT_PREDEFINED_PROJECTS = "DVT_PREDEFINED_PROJECTS";
	
	// Old and new template config file.
	private static final String TEMPLATE_CONFIG = "template.config";
	private static final String XML_TEMPLATE_CONFIG = "template-config.xml";
	
	/**
	 * Check if the project have defined nature
	 * 
	 * @param natureIds
	 *            list of natures on the project
	 * @param name
	 *            nature to check if is in project natures
	 * @return <code>true</code> if the nature is among the project natures
	 */
	public static boolean hasNature(String[] natureIds, String name) {
		// A null array, a null name or an empty name all count as "not present", so callers never
		// need their own null checks.
		if ( (natureIds == null) || (name == null) || name.isEmpty()) {
			return false;
		}
		
		return Arrays.asList(natureIds).contains(name);
	}

	/**
	 * Check if a project comprising the natures is specific for one of the DVT
	 * IDEs.
	 * 
	 * @param natureIds
	 *            natures of the project that should be checked
	 * @return <code>true</code> if one of the DVT natures is present
	 */
	public static boolean hasDVTNature(String[] natureIds) {
		if (natureIds == null) {
			return false;
		}
		
		final List<String> naturesList = Arrays.asList(natureIds);
		// The project counts as a DVT project if any one of these six nature ids is present; each
		// id must match exactly, including case.
		if (!naturesList.contains("ro.evvono.edt.enature") && !naturesList.contains("ro.evvono.slndt.slnnature")
				&& !naturesList.contains("ro.evvono.msdldt.msdlnature")
				&& !naturesList.contains("ro.evvono.pssdt.pssnature")
				&& !naturesList.contains("ro.evvono.vlogdt.VlogNature")
				&& !naturesList.contains("ro.evvono.vhdldt.VhdlNature")) {
			return false;
		}
		
		return true;
	}	

	/**
	 * Get the Project file from a directory if it exists
	 * 
	 * @param directory
	 *            {@link File} represents directory
	 * @return .project file if exists or null
	 */
	public static File getProjectFileFromDirectory(File directory) {
		if ((directory == null) || !directory.exists()) {
			return null;
		}

		File dotProjFile = new File(directory, ".project");

		return dotProjFile.exists() ? dotProjFile : null;
	}
	
	/**
	 * Get all the env vars DVT_PREDEFINED_PROJECTS_EXT_* and
	 * DVT_PREDEFINED_PROJECTS
	 * 
	 * @return {@link Map} with key the name of the environment variable and
	 *         value path to the predefined projects
	 */
	@SuppressWarnings("rawtypes")
	public static Map getAllEnvVars() { // NOPMD
		// A LinkedHashMap keeps the variables in the order the environment map yields them, which
		// is what callers see when iterating.
		final Map<String, String> result = new LinkedHashMap<String, String>();
		
		// get All env and filter the projects
		final Map<String, String> envVars = System.getenv();
		for (String variable : envVars.keySet()) {
			if (variable.equals(DVT_PREDEFINED_PROJECTS)
					|| variable.startsWith(DVT_PREDEFINED_PROJECTS_EXT)) {
				result.put(variable, System.getenv(variable));
			}
		}

		return result;
	}

	/**
	 * All predefined projects or just the predefined template projects
	 * 
	 *@param justTemplates = <code> true </code> for all templates,<code> false </code> for all projects 
	 * 
	 * @return {@link Map} with key {@link IProjectDescription} and value
	 *         {@link String} represents absolute path to the directory.
	 */
	@SuppressWarnings("rawtypes")
	public static Map getPredefinedProjects(boolean justTemplates) { // NOPMD
		final Map<IProjectDescription, String> projects = new LinkedHashMap<IProjectDescription, String>();
		// get All env and filter the projects
		final Map<String, String> envVars = System.getenv();
		Iterator<Entry<String, String>> iter = envVars.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter
					.next();
			String variable = entry.getKey();
			if (variable.equals(DVT_PREDEFINED_PROJECTS)
					|| variable.startsWith(DVT_PREDEFINED_PROJECTS_EXT)) {
				// Each variable's directory is scanned on its own. Since projects are keyed by
				// description, a project reached through two variables keeps the path from
				// whichever variable comes later.
				projects.putAll(getAllPredefinedProjects(entry.getValue(), justTemplates)); // NOPMD
			}
		}
		
		return projects;
	}

	/**
	 * All predefined projects found in the given directory
	 * 
	 *@param justTemplates = <code> true </code> for all templates,<code> false </code> for all projects 
	 * 
	 * @param systemVarPath
	 *            path to directory
	 *            
	 * @return {@link Map} with key {@link IProjectDescription} and value
	 *         {@link String} represents the absolute path to the project
	 *         directory.
	 */	
	private static Map getAllPredefinedProjects(String systemVarPath, boolean justTemplates) { // NOPMD
		final Map<IProjectDescription, String> projects = new LinkedHashMap<IProjectDescription, String>();
		// test env var if is null
		if ((systemVarPath == null) || systemVarPath.trim().isEmpty()) {
			return projects;
		}

		// test path
		final File projectDir = new File(systemVarPath);
		if (!projectDir.exists()) {
			return projects;
		}
		
		// filter to get just directories
		final File[] files = projectDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		
		// not a directory or not readable
		if (files == null) {
			return projects;
		}
		
		IProjectDescription projectDescription = null;
		for (int i = 0; i < files.length; i++) {
			final File projectFile = getProjectFileFromDirectory(files[i]);
			// Only immediate subdirectories that hold a .project file, and whose description can
			// be read, become entries; deeper nesting is never searched.
			if (projectFile != null) {
				projectDescription = Utils.getProjectDescription(projectFile);
				if (projectDescription != null) {
					projects.put(projectDescription, files[i].getAbsolutePath());
				}
			}
		}
		
		//if justTemplates=true, getting all the templates folders
		if(justTemplates){
 			
			final Map<IProjectDescription, String> templateProjects = new LinkedHashMap<IProjectDescription, String>();
			
  			Iterator<Entry<IProjectDescription, String>> iter = projects.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<IProjectDescription, String> entry = iter.next();
				IProjectDescription key = entry.getKey();
 				String projectPath = entry.getValue();			
				// Test for template.config and template-config.xml
				File templatePath = new File(projectPath+File.separator+TEMPLATE_CONFIG);
				File templatePathNewConfig = new File(projectPath+File.separator+XML_TEMPLATE_CONFIG);
				if (templatePath.exists() || templatePathNewConfig.exists()) {
					templateProjects.put(key, projectPath);
 				}
			}

			// This returns a new map; the full project map built above is discarded in this
			// branch.
			return templateProjects;
		}
		
		return projects;
	}
	
}
