package ro.evvono.dvt.externaltools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.externaltools.pattern.PatternStoreUtil;
import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTExceptionHandler;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Utility class for handling tool configurations, or tool patterns.
 */
public class ExternalToolsUtil extends ExternalToolsUtilCommon {

	/**
	 * Variable which stands for the run configuration location
	 */
	public static final String VAR_DVT_CONFIG_LOC = "run_config_loc"; 

	private static final String BUILDERS_FILE_NAME_DEPRECATED = "builders";	
	private static final String BUILDERS_FILE_NAME = "external_builders.xml";

	public static final boolean IS_WINDOWS = Platform.getOS().equals(Platform.OS_WIN32);
	public static final String DISTRO_BUSYBOX;
	public static final List<String> KNOWN_SHELLS = Arrays.asList("sh", "bash", "csh", "tcsh", "zsh", "ksh");

	private static volatile List<String> fAvailableShells;

	static {
		// DISTRO_BUSYBOX stays null unless DVT_HOME is set and bin/utils/busybox.exe exists under
		// it; a failed path lookup also leaves it null.
		String distroBusybox = null; 
		String dvtHome = System.getenv("DVT_HOME");
		if (dvtHome != null) {
			File distroBusyboxFile = new File(	dvtHome + File.separatorChar + 
												"bin"+ File.separatorChar + "utils"  + 
												File.separatorChar + "busybox.exe");
			if (distroBusyboxFile.exists()) {
				try {
					distroBusybox = distroBusyboxFile.getCanonicalPath();
				} catch (IOException e) {}
			}
		}
		DISTRO_BUSYBOX = distroBusybox;
	}
	/**
	 * Return the working directory for the given launch configuration
	 * 
	 * @param configuration the launch configuration to extract a working
	 *  directory from
	 * @return the working directory or <code>null</code>
	 * @throws CoreException if the specified directory does not exist
	 */
	public static IPath getWorkingDirectory(IExternalToolsConfiguration configuration) throws CoreException {
		String location = configuration.getWorkingDir();
		if (location != null) {
			String expandedLocation = getStringVariableManager().performStringSubstitution(location);
			// An empty expansion means no working directory, while a non-empty path that is not a
			// directory throws.
			if (expandedLocation.length() > 0) {
				File path = new File(expandedLocation);
				if (path.isDirectory()) {
					return new Path(expandedLocation);
				}
				String msg = NLS.bind(ExternalToolsMessages.ExternalToolsUtil_invalidDirectory__0_, new Object[]{expandedLocation, configuration.getName()});
				abort(msg, null, 0);
			}
		}
		return null;
	}

	/**
	 * Throws an exception with a new status from these params.
	 * 
	 * @param message error message
	 * @param exception original exception
	 * @param code status code
	 * @throws CoreException wrapped exception
	 */
	public static void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", code, message, exception));        
	}

	/**
	 * Check if the passed builder is activated(enabled) for the given project 
	 * @param project the euivalent project in workspace 
	 * @param builderID builder ID
	 */
	public static boolean defaultBuilderEnabled(IProject project, String builderID) {

		try
		{				
			final IProjectDescription desc = project.getDescription();			
			// The first build command whose builder name matches wins, and any failure is logged
			// and reported as disabled.
			final List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(desc.getBuildSpec()));			
			Iterator<ICommand> i = commands.iterator();
			while (i.hasNext()) {
				final ICommand command = i.next();
				if (command.getBuilderName().equals(builderID)) {
					return true;
				} 
			}			
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	} 
	
	/**
	 * Find out if a user defined pattern exists 
	 * @param name pattern name
	 * @param config the selected tool chain
	 * @return the user make filter pattern if exist, otherwise null
	 */
	public static ExternalToolsPattern findUserDefPattern (String name, IExternalToolsConfiguration config)
	{

		final ExternalToolsPattern[] allPatterns = config.getPatterns();		
		if (allPatterns == null )
		{
			return null;
		}
		
		for (ExternalToolsPattern pattern : allPatterns) 
		{	
			if (pattern.getName().equals(name))
			{
				return pattern;
			}
		}
		
		return null;
	}

	/**
	 * Compose the pah to the property files and return it.
	 * @param project actual project
	 * @param fileName property file name 
	 * @param hiddenFiles use hidden files or not
	 * @return the path to the property file
	 */
	public static String getPathToPropertyFile(IProject project, String fileName, boolean hiddenFiles)
	{		
		try	{
			
			// The path always uses '/' after the OS-specific location, for example
			// "<loc>/.dvt/.dvt_builders" for the legacy file.
			return project.getLocation().toOSString() + 
					'/' + ".dvt" + '/' + (hiddenFiles ? ".dvt_" : "") + fileName;
		
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);	
			return null;
		}			
	}
	
	/**
	 * Load the property file.
	 * @param project actual project
	 * @return the property file
	 */
	public static File getPropertyFile(IProject project)
	{
		final String path = getPathToPropertyFile(project, BUILDERS_FILE_NAME, false);
		if (null == path)
		{
			return null;
		}
		// The new-format file is returned even when it does not exist, unless the hidden legacy
		// file is found.
		File file = new File(path);
		
		// WORKAROUND - if property file does not exist in new format, check the old one
		if (!file.exists())
		{
			final String deprecatedPath = getPathToPropertyFile(project, BUILDERS_FILE_NAME_DEPRECATED, true);
			if (null == deprecatedPath)
			{
				return null;
			}
			File deprecatedFile = new File(deprecatedPath);
			if (deprecatedFile.exists())
			{
				return deprecatedFile;
			}
		}
		
		return file;
	}
	
	/**
	 * Get the patterns from the property file. Concatenate this with default patterns.
	 * @param config the selected config
	 * @return list with selected patterns.
	 */
	public static List<ExternalToolsPattern> getPatterns(IExternalToolsConfiguration config)
	{
		final List<ExternalToolsPattern> listPatterns = new ArrayList<ExternalToolsPattern>();
		
		if ( config != null )
		{				
			// Predefined patterns for each category come first, followed by the configuration's
			// own patterns.
			for (String category : config.getFilterKinds())
			{	
				listPatterns.addAll(getCategoryPatterns(category));
			}
	
			final ExternalToolsPattern[] patterns = config.getPatterns();		
			if (patterns == null )
			{
				return listPatterns;
			}
			
			for (ExternalToolsPattern pattern : patterns) 
			{	
				listPatterns.add(pattern);
			}
		}
		
		return listPatterns;
	}
	
	/**
	 * Load the patterns from the property file.
	 * @param filterCtg selected category
	 * @return list with patterns
	 */
	public static List<ExternalToolsPattern> getCategoryPatterns(String filterCtg)
	{
		final List<ExternalToolsPattern> listCategoryPatterns = new ArrayList<ExternalToolsPattern>();
		
		try
		{				
			// The store is reloaded on every call, and a failed load still goes on with whatever
			// patterns it holds.
			PatternStoreUtil.load();
		} 
		catch (IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		
		final List<ExternalToolsPattern> listPatterns = PatternStoreUtil.getPatterns();		
						
		for (int i = 0; i < listPatterns.size(); i++)
		{
			ExternalToolsPattern pattern = listPatterns.get(i);

			if (pattern.getKind().equals(filterCtg))
			{
				listCategoryPatterns.add(pattern);
			}
		}
		
		return listCategoryPatterns;
	}
	
	/**
	 * Return all filter categories.
	 * @return String[] the categories list
	 */
	public static String[] getFilterCategories()
	{
		return PrefConst.FILTER_TYPES;
	}
	
	/**
	 * Find out if a predef pattern exists 
	 * @param namePat pattern name
	 * @return the predef filter pattern if exist, otherwise null
	 */
	public static ExternalToolsPattern findPredefPattern (String namePat)
	{
		final List<ExternalToolsPattern> allPatterns = new ArrayList<ExternalToolsPattern>();
		
		// concatenate all default patterns
		for (int i = 0; i < PrefConst.FILTER_TYPES.length; i++)
		{
			final List<ExternalToolsPattern> ctgPatterns =  getCategoryPatterns(PrefConst.FILTER_TYPES[i]);			
			allPatterns.addAll(ctgPatterns);
		}
		
		// make parsing
		for (int i = 0; i < allPatterns.size(); i++)
		{
			final ExternalToolsPattern pattern = allPatterns.get(i);
			if (pattern.getName().equals(namePat))
			{
				return pattern;
			}
		}
		
		return null;
	}
	
	/**
	 * Filter the received patterns list and return one with the enabled patterns.
	 * @param patterns list 
	 * @return a new list with the enabled patterns
	 */
	public static List<ExternalToolsPattern> getEnabledPatterns(List<ExternalToolsPattern> patterns)
	{
		final ArrayList<ExternalToolsPattern> enabledPatterns = new ArrayList<ExternalToolsPattern>();
		
		for (int i = 0; i < patterns.size(); i++)
		{
			ExternalToolsPattern pattern = patterns.get(i);
			
			if (pattern.getEnabled())
			{
				enabledPatterns.add(pattern);
			}
		}
	
		return enabledPatterns;
	}
	
	/**
	 * Check if this pattern is user defined or belong to the predefined tables.
	 * @param d pattern selected
	 * @return true if this pattern is user defined
	 */
	public static boolean isUserDefined(ExternalToolsPattern d)
	{
		// Any kind outside FILTER_TYPES, including a null kind, counts as user defined.
		final String categories[] = PrefConst.FILTER_TYPES;
		for (int i = 0; i < categories.length; i++)
		{
			if (categories[i].equals(d.getKind()))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Extract the tool command depending on given type.
	 * @param project the project related to this configuration
	 * @param config the selected config configuration
	 * @param kind the running mode
	 * @return the tools command in a string array
	 */
	public static String[] getCommandLine(final IProject project, final IExternalToolsConfiguration config, int kind)
	{
		String args = null;
		
		// Auto and incremental builds share the auto command; any other kind leaves args null and
		// returns null.
		if (kind == IncrementalProjectBuilder.FULL_BUILD)
		{
			args = config.getFullCommand();
		}
		else if (kind == IncrementalProjectBuilder.AUTO_BUILD || kind == IncrementalProjectBuilder.INCREMENTAL_BUILD)
		{
			args = config.getAutoCommand();
		}
		else if (kind == IncrementalProjectBuilder.CLEAN_BUILD)
		{
			args = config.getCleanCommand();
		}
		
		if (args != null)
		{		
			try
			{
				// Variables are expanded before the string is split into arguments, so a value
				// that contains spaces becomes several arguments.
				String expanded = getStringVariableManager().performStringSubstitution(args);
				return parseStringIntoList(expanded);
			} 
			catch (Exception ex)
			{
				// A cancelled substitution, such as a dismissed prompt, returns null without
				// showing a dialog; other failures are reported asynchronously on the UI thread,
				// and null is returned at once.
				if (!(ex instanceof OperationCanceledException))
				{
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							final CoreException coreException = new CoreException(new Status(
									IStatus.ERROR, 
									"ro.evvono.dvt", 
									IExternalToolsConstants.ERR_INTERNAL_ERROR, 
									ex.getMessage(), 
									null
							));

							final String mainMsg = "";		
							DVTExceptionHandler.handle(coreException, mainMsg, "DVT External Builder Error");
						}}
					);
				}				
			}
		}
		
		return null;		
	}
	
	/**
	 * Return the exactly string used to be run as command line. This string is 
	 * composed from concatenated commands, delimited by space and every command 
	 * enclose between ' '.
	 * @param commands list of the each commands
	 * @return the single command separated with spaces.
	 */
	public static String commandToString(String[] commands)
	{
		String result = "";
		
		if (commands == null)
		{
			return result;
		}
		
		for (String command : commands) 
		{	
			// Each element gets a leading space and single quotes, so {"make","all"} gives "
			// 'make' 'all'"; quotes inside an element are not escaped.
			result += " '" + command + "'";
		}
		
		return result;
	}
	
	/**
	 * Set dvt variables which can be run from any external tool  
	 * @param project the project entry
	 * @param config the selected config configuration
	 * @param setProjectVariables true to also set the project location and name variables
	 */
	public static void setVariables(IProject project, ILaunchConfiguration config, boolean setProjectVariables)
	{
		try
		{
			final IStringVariableManager varManager = VariablesPlugin.getDefault().getStringVariableManager();
			final ArrayList<IValueVariable> variables = new ArrayList<IValueVariable>();
						
				// config location var
				if (config != null)
				{
					
					if (null != config.getLocation())
					{
						IValueVariable configLocVar = varManager.newValueVariable(VAR_DVT_CONFIG_LOC, "");
						configLocVar.setValue(config.getLocation().toOSString());
						variables.add(configLocVar);	
					}
				}

			// add the new variables to the variable list				
			if (setProjectVariables)
			{
				// project location var
				IValueVariable projectLocVar = varManager.newValueVariable("project_loc", "");
				// This runs only when setProjectVariables is true, but DVT_DATA below is always
				// set from the project, so a null project fails there and the exception is logged.
				projectLocVar.setValue(project.getLocation().toOSString());
				variables.add(projectLocVar);			

				// project name var
				IValueVariable projectNameVar = varManager.newValueVariable("project_name", "");
				projectNameVar.setValue(project.getName());
				variables.add(projectNameVar);
			}

			// dvt data var
			java.nio.file.Path dvtDataPath = IBuildConfigParserConstants.getDVTDataPath(project);
			// DVT_DATA is added on every call but is not among the names that removeVariables
			// clears.
			IValueVariable dvtDataVar = varManager.newValueVariable("DVT_DATA", "");
			dvtDataVar.setValue(dvtDataPath.toString());
			variables.add(dvtDataVar);
				
				
			// update variables
			final IValueVariable[] variablesArr = variables.toArray(new IValueVariable[variables.size()]);
			// Existing variables of the same names are removed first so that addVariables, which
			// rejects duplicates, can register the new values.
			varManager.removeVariables(variablesArr);
			varManager.addVariables(variablesArr);

			
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}				
	}
	
	/**
	 * Remove all dvt variables which may be run from the project inspector 
	 */
	public static void removeVariables()
	{
		try
		{
			final IStringVariableManager varManager = VariablesPlugin.getDefault().getStringVariableManager();
			final ArrayList<IValueVariable> variables = new ArrayList<IValueVariable>();
										
				// add the received variables to the removable variable list				
				variables.add(varManager.newValueVariable("project_loc", ""));
				variables.add(varManager.newValueVariable("project_name", ""));
				variables.add(varManager.newValueVariable(VAR_DVT_CONFIG_LOC, ""));	
				
				// update variables							
				varManager.removeVariables(variables.toArray(new IValueVariable[variables.size()]));
				
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}		
	}
	
	/**
	 * Delegate the resource resolution to all the registered delegates for the given
	 * project.
	 * 
	 * @param project project to search in
	 * @param fileName file name to search for
	 * @return the first resource that is found matching the name
	 */
	public static IFile delegateResolveResource(IProject project, String fileName) {
		try {
			// Each supported project nature is checked in a fixed order; the first delegate that
			// returns a file wins.
			if (project == null || !project.isOpen()) {
				return null;
			}
			// search resource with each delegate
			if (project.hasNature("ro.evvono.edt.enature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(project, "ro.evvono.dvt.edtKind");
				if (delegate != null) {
					IFile file = delegate.getResource(project, fileName);
					if (file != null) {
						return file;
					}
				}
			}

			if (project.hasNature("ro.evvono.slndt.slnnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.slndtKind");
				if (delegate != null) {
					IFile file = delegate.getResource(project, fileName);
					if (file != null) {							
						return file;
					}
				}
			}

			if (project.hasNature("ro.evvono.msdldt.msdlnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(project, "ro.evvono.dvt.msdldtKind");
				if (delegate != null) {
					IFile file = delegate.getResource(project, fileName);
					if (file != null) {
						return file;
					}
				}
			}

			if (project.hasNature("ro.evvono.pssdt.pssnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(project, "ro.evvono.dvt.pssdtKind");
				if (delegate != null) {
					IFile file = delegate.getResource(project, fileName);
					if (file != null) {
						return file;
					}
				}
			}

			if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(project, "ro.evvono.dvt.vlogdtKind");
				if (delegate != null) {
					IFile file = delegate.getResource(project, fileName);
					if (file != null) {
						return file;
					}
				}
			}

			if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(project, "ro.evvono.dvt.vhdldtKind");
				if (delegate != null) {
					IFile file = delegate.getResource(project, fileName);
					if (file != null) {
						return file;
					}
				}
			}
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);			
		}

		return null;
	}

	/**
	 * This will return true if at least one extension has a content type that 
	 * includes fileName.
	 * 
	 * @param file
	 * @return
	 */
	public static boolean delegateHasRelevantContentType(IFile file) {
		try {
			if (file == null) {
				return false;
			}
			IProject project = file.getProject();
			if (project == null || !project.isOpen()) {
				return false;
			}

			// search resource with each delegate
			if (project.hasNature("ro.evvono.edt.enature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.edtKind");
				if (delegate != null && delegate.hasRelevantContentType(file.getName())) {							
					return true;					
				}
			}

			if (project.hasNature("ro.evvono.slndt.slnnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.slndtKind");
				if (delegate != null && delegate.hasRelevantContentType(file.getName())) {							
					return true;					
				}
			}

			if (project.hasNature("ro.evvono.msdldt.msdlnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.msdldtKind");
				if (delegate != null && delegate.hasRelevantContentType(file.getName())) {							
					return true;					
				}
			}

			if (project.hasNature("ro.evvono.pssdt.pssnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.pssdtKind");
				if (delegate != null && delegate.hasRelevantContentType(file.getName())) {							
					return true;					
				}
			}

			if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.vlogdtKind");
				if (delegate != null && delegate.hasRelevantContentType(file.getName())) {							
					return true;					
				}
			}
			
			if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.vhdldtKind");
				if (delegate != null && delegate.hasRelevantContentType(file.getName())) {							
					return true;					
				}
			}
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}
	
	/**
	 * Delegate the openEditor method to all the registered delegates for the given
	 * project.
	 * 
	 * @param workingDirectory directory to search in
	 * @param fileName file name to search
	 * @param lineNumber line in the file to open
	 */
	public static void delegateOpenEditor(IProject project, String workingDirectory, String fileName, int lineNumber)  {

		try {
			if (project == null || !project.isOpen()) {
				return;
			}

			// search resource with each delegate
			if (project.hasNature("ro.evvono.edt.enature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.edtKind");
				if (delegate != null) {							
					delegate.openEditor(project, workingDirectory, fileName, lineNumber);					
				}
			}
			if (project.hasNature("ro.evvono.slndt.slnnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.slndtKind");
				if (delegate != null) {							
					delegate.openEditor(project, workingDirectory, fileName, lineNumber);					
				}
			}

			if (project.hasNature("ro.evvono.msdldt.msdlnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.msdldtKind");
				if (delegate != null) {							
					delegate.openEditor(project, workingDirectory, fileName, lineNumber);					
				}
			}

			if (project.hasNature("ro.evvono.pssdt.pssnature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.pssdtKind");
				if (delegate != null) {							
					delegate.openEditor(project, workingDirectory, fileName, lineNumber);					
				}
			}

			if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.vlogdtKind");
				if (delegate != null) {							
					delegate.openEditor(project, workingDirectory, fileName, lineNumber);					
				}
			}

			if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				IExternalToolsDelegate delegate = ExternalToolsModelManager.getInstance().getExternalToolDelegate(
						project,
						"ro.evvono.dvt.vhdldtKind");
				if (delegate != null) {							
					delegate.openEditor(project, workingDirectory, fileName, lineNumber);					
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Clean project(s) from external tool's markers
	 * @param resource resource to clean
	 * @param builderName the builder name which generated the error. If null, all the
	 *	external tools markers are deleted; otherwise only the markers that have the same
	 *	builder name as the builder that is being cleaned are deleted
	 */
	public static void clean(IResource resource, String builderName)
	{
		
		try 
		{
			// clean DVT external tools markers
			deleteMarkers(resource, DVTProblemCategories.EXTERNALTOOLS.getMarkerId(), true, IResource.DEPTH_INFINITE, builderName);
		}
		catch (Exception e) 
		{
			DVTLogger.INSTANCE.logError(e);								
		}		
	}

	/**
	 * Deletes markers from a specified resource and builder name  
	 * @param resource
	 * @param type
	 * @param includeSubtypes
	 * @param depth
	 * @param builderNames list of builder name which will have their markers deleted
	 */
	public static void deleteMarkers(IResource resource, String type,
			boolean includeSubtypes, int depth, List<String> builderNames) {
		try {
			IMarker[] markers = resource.findMarkers(type, includeSubtypes, depth);
			for (IMarker marker : markers) {				
				String builderName = marker.getAttribute("MarkerBuilderName", null);
				// Markers that have no MarkerBuilderName are always kept.
				if (builderName != null && builderNames.contains(builderName)) 
				{
					marker.delete();
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}		
	}	
	
	/**
	 * Deletes markers from a specified resource and builder  
	 * @param resource
	 * @param type
	 * @param includeSubtypes
	 * @param depth
	 * @param builderName builder name which will have it's markers deleted
	 */
	public static void deleteMarkers(IResource resource, String type,
			boolean includeSubtypes, int depth, String builderName) 
	{
		try 
		{			
			// A null builder name removes every marker of the type; otherwise only markers whose
			// MarkerBuilderName matches are removed.
			if (builderName != null)
			{
				IMarker[] markers = resource.findMarkers(type, includeSubtypes, depth);
				for (IMarker marker : markers)
				{
					String markerName = marker.getAttribute("MarkerBuilderName", null);
					if (markerName != null && markerName.equals(builderName)) {
						marker.delete();
					}
				}
			} else {
				resource.deleteMarkers(type,
					includeSubtypes, depth);
			}			
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}		
	}

	/**
	 * Clean project(s) from the markers of the external tools that were removed or disabled. 
	 * @param project selected project
	 * @param newConfigs new configs list 
	 * @param oldConfigs old configs list
	 */	
	public static void clean(final IProject project, final List<IExternalToolsConfiguration> newConfigs, final List<IExternalToolsConfiguration> oldConfigs)
	{
		// no config - DVT properties deleted? -> clean all 
		if (newConfigs == null)
		{						
			// no tools - just return
			if (oldConfigs == null)
			{			
				return;
			}
												
			for (final IExternalToolsConfiguration oldConfig : oldConfigs) 
			{	
				// if removed tool was enabled
				if (oldConfig.getEnable())
				{								
					clean(project, oldConfig.getName());									
				}					
			}
		}
		// clean only the received resources
		else if (oldConfigs != null)
		{							
			// for each tool
			for (final IExternalToolsConfiguration oldConfig : oldConfigs) 
			{	
				boolean cleanBuilder = true;
				
				// for each new tool
				for (final IExternalToolsConfiguration newConfig : newConfigs) 
				{
					// does the item exist or is it disabled?
					if (oldConfig.getEnable() && newConfig.getEnable() && oldConfig.getName().equals(newConfig.getName()))
					{									
						cleanBuilder = false;
						break;
					}
				}
				
				if (cleanBuilder)
				{					
					clean(project, oldConfig.getName());				
				}
			}
		}
	}
	
	/**
	 * Return the default shell used to run the command line.
	 * 
	 * @return a shell string
	 */
	public static String getShell() {
		String shell = null;
		if (IS_WINDOWS) {
			shell = "cmd";
		} else {
			// Use shell from the environment if set
			shell = System.getenv("SHELL");
			// SHELL is taken only when its file name is one of KNOWN_SHELLS; a full path such as
			// "/usr/bin/zsh" is returned unchanged, and anything else falls back to "sh".
			if (shell != null) {
				// sanitize
				for (String knownShell : KNOWN_SHELLS) {
					if (new File(shell).getName().equals(knownShell)) {
						return shell;
					}
				}
			}
			// Fall back to sh
			return "sh";		
		}

		return shell;
	}

	/**
	 * Return the default shell used to run command lines, together with the
	 * arguments it needs. Please note that this method only returns the "default"
	 * shell; the actual command used to run the tool is specified separately.
	 * 
	 * @return a shell string with arguments
	 */
	public static String getShellDefaultCommand(boolean isHashExclam) {
		String shell = getShell();
				
		// For a "#!" line a bare name becomes "/bin/<name>", for example "bash" becomes "/bin/bash
		// -i".
		if (isHashExclam) {
			
			if (!shell.startsWith("/")) {
				shell = "/bin/" + shell;
			}
			
			// Shells ending in "csh" (csh, tcsh) get no interactive flag on a "#!" line, and only
			// "-c" otherwise; the rest get "-i" or "-ic".
			if (!shell.endsWith("csh")) {
				// interactive mode
				shell += " " + "-i";
			}
		} else {
			// On Windows "cmd" ends up as "cmd -ic", since this method does not look at the
			// platform.
			if (!shell.endsWith("csh")) {
	 			// interactive mode
				shell += " " + "-ic";
			} else {
				shell += " " + "-c";
			}
		}
		
		return shell;
	}
	
	/**
	 * Returns a list of available system shells. This method will typically be
	 * called by other components to auto-detect the location of system shells.
	 * 
	 * You should not rely on this list. At the very least it might also contain 
	 * csh. 
	 * 
	 * @return a list of strings with various system shells
	 */
	public synchronized static List<String> getSystemShells() {
		// The list is built once per run and cached, so later changes to SHELL or /etc/shells are
		// not seen; callers share one mutable list.
		if (fAvailableShells != null) {
			// already computed
			return fAvailableShells;
		}
		
		fAvailableShells = new ArrayList<String>();
		if (IS_WINDOWS) {
			fAvailableShells.add("cmd.exe");
		} else {
			
			// SHELL variable (preferred)
			String preferredShell = System.getenv("SHELL");
			// With no SHELL set, /bin/sh is used as the preferred shell, and it is added first
			// only if it exists.
			if (preferredShell == null) {
				preferredShell = "/bin/sh";
			}
			if (new File(preferredShell).exists()) {
				fAvailableShells.add(preferredShell);
			}
			
			// /etc/shells
			try (Scanner scanner = new Scanner(new File("/etc/shells"))) {	
				// The scanner reads tokens split on whitespace, so a comment line contributes each
				// of its words, and only the first starts with "#"; later words are then filtered
				// by the known-shell check.
				while(scanner.hasNext()) {
					String shell = scanner.next();
					
					// do not include comments
					if (shell.trim().startsWith("#")) {
						continue;
					}
					
					// Only the last path segment is compared, so "/usr/local/bin/zsh" is matched
					// as "zsh".
					if (!KNOWN_SHELLS.contains(shell.replaceFirst("^.*/", ""))) {
						continue;
					}
					
					// A shell can appear twice when SHELL also occurs in /etc/shells.
					if (new File(shell).exists()) {
						fAvailableShells.add(shell);
					}
				}
			} catch (FileNotFoundException e) {
				// ignored
			}
			
		}
		
		if (fAvailableShells.isEmpty()) {
			DVTLogger.INSTANCE.logError("We cannot locate any system shell.");
		}
		
		return fAvailableShells;
	}
	
	/**
	 * Combines the given environment to the DVT specific environment variables.
	 * The merges environment is then transformed to a list of strings of the 
	 * form &quot;name=value&quot; in a format suitable for use with the 
	 * <code>DebugPlugin.exec(String[], File)</code> command.
	 * 
	 * @param configEnv the given environment
	 * @param append whether the project environment is included
	 * @return envp the merged environment
	 * @throws CoreException if unable to access the associated variable 
	 */
	public static List<String> getEnvironment(IProject project, Object configEnv, Object append) throws CoreException {
		// Any configEnv that is not a Map, including null, yields the project environment alone
		// and ignores append.
		if (!(configEnv instanceof Map)) {
			return makeEnv(BuildConfigManager.getenv(project));
		}
		Map<String, String> configEnvMap = (Map<String, String>)configEnv;

		// Append defaults to true, so a missing or non-Boolean value still merges the project
		// environment underneath the configuration entries.
		boolean appendBoolean = true;
		if(append instanceof Boolean){			
			appendBoolean = (Boolean)append;			
		}

		// a copy of the map of environment variables from DVTLauncher
		Map<String, String> env = new HashMap<String, String>();
		if(appendBoolean){
			env.putAll(BuildConfigManager.getenv(project));
		}
		// add in all of the variables specified in this launch configuration
		Iterator<Map.Entry<String, String>> iter = configEnvMap.entrySet().iterator();
		Map.Entry<String, String> entry = null;
		String key = null;
		String value = null;
		Object nativeValue = null;
		Iterator<Map.Entry<String, String>> envIter = null;
		Map.Entry<String, String> nativeEntry = null;
		String nativeKey = null;
		boolean added = false;
		while (iter.hasNext()) {
			entry = iter.next();
			key = entry.getKey();
			value = entry.getValue();
			// Null values skip substitution and are stored as null, which makeEnv then writes as
			// "NAME=null".
			if (value != null) {
				value = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(value);
			}
			added = false;
			// On Windows a configuration key replaces an inherited variable whose name differs
			// only in case, keeping the inherited spelling; elsewhere "Path" and "PATH" stay two
			// separate entries.
			if (IS_WINDOWS) {
				// on Windows, variable names are case-insensitive, need to check for variables with the
				// same name but different case.
				nativeValue = env.get(key);
				if (nativeValue == null) {
					//there is not an exact match, but may be a case variation
					envIter = env.entrySet().iterator();
					while (envIter.hasNext()) {
						nativeEntry = envIter.next();
						nativeKey = nativeEntry.getKey();
						if (nativeKey.equalsIgnoreCase(key)) {
							//found a match
							nativeEntry.setValue(value);
							added = true;
							break;
						}
					}
				} else {
					//exact match
					env.put(key, value);
					added = true;
				}
			}
			if (!added) {
				env.put(key, value);
			}
		}
		return makeEnv(env);
	}

	/**
	 * Creates an enviroment from the map.
	 * 
	 * @param env environment as a map
	 * @return an array of enviromental variables of the form &quot;VAR=value&quot;
	 */
	public static List<String> makeEnv(Map<String, String> env) {
		Iterator<Map.Entry<String, String>> iter = env.entrySet().iterator();
		List<String> strings = new ArrayList<String>(env.size());
		StringBuilder buffer = null;
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			buffer = new StringBuilder(entry.getKey());
			buffer.append('=').append(entry.getValue());
			strings.add(buffer.toString());
		}
		return strings;
	}

	public static final String SESSION_TEST_ARG = "--test";
	public static final String SESSION_TERMINATE_ON_EXIT_ARG = "--terminate-on-exit";
	public static final String SESSION_USE_XTERM_SESSION_ARG = "--use-xterm-session";
	public static final String SESSION_REDIRECT_XTERM_OUT_ARG = "--redirect-xterm-out";
	public static final String SESSION_HOLD_XTERM_WINDOW_ARG = "--hold-xterm-window";

	public static final String RUNNER_SCRIPT_NAME = "dvt_launch_session.sh";
	public static final String RUNNER_SCRIPT_PATH = "/resources/scripts/" + RUNNER_SCRIPT_NAME;
	public static final String LAUNCH_SCRIPTS_DIR = "/launch_scripts/";

	private static volatile boolean SESSION_SUPPORT_CHECKED = false;
	public static volatile boolean HAS_SESSION_SUPPORT = false;
	public static volatile boolean HAS_XTERM_SUPPORT = false;
	public static volatile boolean HAS_REDIRECT_SUPPORT = false;

	/**
	 * Checks for session support.
	 * 
	 * This will spawn a quick thread to launch the runner script with --test argument.
	 * That script will tell what kind of support we have. 
	 */
	public static void checkSessionSupport() {

		// was already checked?
		if (SESSION_SUPPORT_CHECKED) {
			return;
		}

		// do it on another thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// again, just to be sure!
				if (SESSION_SUPPORT_CHECKED) {
					return;
				}

				SESSION_SUPPORT_CHECKED = true;

				String script = createRunnerScript();
				if (script == null) {
					return;
				}

				DVTProcessRunner processRunner = new DVTProcessRunner(script, SESSION_TEST_ARG);
				try {
					// run the script, silently
					processRunner.run(null);
				} catch (IOException e) {
					return;
				}

				String output = processRunner.getStandardOutput();

				if (output == null || output.isEmpty()) {
					return;
				}

				// Output is split on any whitespace, so "basic session\nxterm" yields the tokens
				// basic, session and xterm; unknown tokens are ignored.
				String[] splitOutput = output.split("\\s+");

				boolean hasBasicSpport = false;
				for (String line : splitOutput) {
					if (line.equals("basic")) {
						hasBasicSpport = true;
					} else if (line.equals("session")) {
						HAS_SESSION_SUPPORT = true;
					} else if (line.equals("xterm")) {
						HAS_XTERM_SUPPORT = true;
					} else if (line.equals("redirect")) {
						HAS_REDIRECT_SUPPORT = true;
					}
				}

				// something went wrong if we don't have basic sesion support
				if (!hasBasicSpport) {
					HAS_SESSION_SUPPORT = false;
					HAS_XTERM_SUPPORT = false;
					HAS_REDIRECT_SUPPORT = false;
				}
			}

		}, "External Tools Session Support Check").start();
	}

	private static String createLaunchScriptsArea() {
		IPath launchScriptsPath = DVTPlugin.getDefault().getStateLocation().append(LAUNCH_SCRIPTS_DIR);
		File launchScriptsDir = launchScriptsPath.toFile();
		// An existing path is rejected if it is a plain file or cannot be made writable and
		// executable; a new directory's mkdir result is not checked, so a failed mkdir still
		// returns the path.
		if (launchScriptsDir.exists()){
			if (!launchScriptsDir.isDirectory()) {
				DVTLogger.INSTANCE.logError("Can't create " + launchScriptsDir.getAbsolutePath() + " it already exists as a file!");
				return null;
			}
			if (!launchScriptsDir.canWrite() && !launchScriptsDir.setWritable(true)) {
				DVTLogger.INSTANCE.logError("Can't make writable " + launchScriptsDir.getAbsolutePath() + "!");
				return null;
			}
			if (!launchScriptsDir.canExecute() && !launchScriptsDir.setExecutable(true)) {
				DVTLogger.INSTANCE.logError("Can't make executable " + launchScriptsDir.getAbsolutePath() + "!");
				return null;
			}
		} else {
			launchScriptsDir.mkdir();
		}
		return launchScriptsDir.getAbsolutePath();
	}

	/**
	 * Makes sure the launch session runner script (dvt_launch_session.sh) exists, 
	 * is executable, and up to date (it will save the new one if it is not).
	 * 
	 * @return the absolute path to the script
	 */
	public static String createRunnerScript() {
		String runnersScriptPath = null;
		InputStream pluginScriptStream = null;
		InputStream runnerScriptFileStream = null;
		Writer runnerScriptWriter = null; 

		boolean shouldCreateRunnerScript = false;
		try {
			URL pluginScriptURL = DVTPlugin.getDefault().getBundle()
					.getEntry(RUNNER_SCRIPT_PATH);
			if (pluginScriptURL != null)
			{		
				pluginScriptStream = pluginScriptURL.openStream();
				String pluginScriptContent = DVTStringUtil.streamToString(pluginScriptStream);
				String runnerScriptDir = createLaunchScriptsArea();
				if (runnerScriptDir != null) {
					File runnerScriptFile = new File(runnerScriptDir, RUNNER_SCRIPT_NAME);

					if (runnerScriptFile.exists()) {
						// is there an update?
						runnerScriptFileStream = new BufferedInputStream(new FileInputStream(runnerScriptFile));
						String runnerScriptContent = DVTStringUtil.streamToString(runnerScriptFileStream);
						// The stored script is rewritten only when its MD5 differs from the
						// bundled copy, so an edited local copy is replaced on the next call.
						if (!Arrays.equals(DVTStringUtil.md5sum(runnerScriptContent),
								DVTStringUtil.md5sum(pluginScriptContent))) {
							shouldCreateRunnerScript = true;
						}
					} else {
						shouldCreateRunnerScript = true;
					}

					if (shouldCreateRunnerScript) {
						runnerScriptWriter = new BufferedWriter(new FileWriter(runnerScriptFile));
						runnerScriptWriter.write(pluginScriptContent);
						runnerScriptWriter.flush();
					}

					// The executable bit is set after writing because FileWriter creates the file
					// without it; the result of setExecutable is not checked.
					if (!runnerScriptFile.canExecute()) {
						runnerScriptFile.setExecutable(true);
					}

					runnersScriptPath = runnerScriptFile.getAbsolutePath();
				}
			}
			else
			{
				DVTLogger.INSTANCE.logError("Can't find " + RUNNER_SCRIPT_NAME + " in plugin!");
				runnersScriptPath = null;
			}
		} catch (Exception e) { DVTLogger.INSTANCE.logError(e); runnersScriptPath = null; }
		finally {
			DVTUtilsCommon.INSTANCE.closeClosable(pluginScriptStream);
			DVTUtilsCommon.INSTANCE.closeClosable(runnerScriptFileStream);
			DVTUtilsCommon.INSTANCE.closeClosable(runnerScriptWriter);
		}

		return runnersScriptPath;
	}

	/**
	 * Creates an executable file that can be later ran. The script name must be
	 * unique for the given content. There is no garbage collection of old scripts.
	 * 
	 * @param content the content of the script
	 * @return the absolute path to the script
	 */
	public static String createScript(String name, String content) {
		String scriptPath = null;
		Writer scriptWriter = null;

		boolean shouldCreateScript = false;
		try {
			String scriptDir = createLaunchScriptsArea();
			if (scriptDir != null) {
				// The name joins the content hash and the current time, for example "build.<hex
				// md5>.1700000000000.sh", so the same content written twice gets two different
				// files.
				String scriptName = name + "." + DVTStringUtil.bytes2hex(DVTStringUtil.md5sum(content)) + "." + System.currentTimeMillis();
				File scriptFile = new File(scriptDir, scriptName + (IS_WINDOWS?".bat":".sh"));

				// On a clash one random suffix is tried; if that file exists too, nothing is
				// written, yet the existing file's path is still returned.
				if (scriptFile.exists()) {
					scriptName += "." + Long.toHexString(new Random(System.currentTimeMillis()).nextLong());
					scriptFile = new File(scriptDir, scriptName + (IS_WINDOWS?".bat":".sh"));
					if (scriptFile.exists()) {
						DVTLogger.INSTANCE.logError("Can't find an unique name for the script!");
					} else {
						shouldCreateScript = true;
					}
				} else {
					shouldCreateScript = true;
				}

				if (shouldCreateScript) {
					scriptWriter = new BufferedWriter(new FileWriter(scriptFile));
					scriptWriter.write(content);
					scriptWriter.write(System.getProperty("line.separator"));
					scriptWriter.flush();
				}

				if (!scriptFile.canExecute()) {
					scriptFile.setExecutable(true);
				}

				scriptPath = scriptFile.getAbsolutePath();
			}
		} catch (Exception e) { DVTLogger.INSTANCE.logError(e); scriptPath = null; }
		finally {
			DVTUtilsCommon.INSTANCE.closeClosable(scriptWriter);
		}

		return scriptPath;
	}

	/**
	 * Takes the given command and prepends every string in newArguments to it.
	 * 
	 * @param originalCommand the command you want to transform
	 * @param newArguments the aguments you want to give prefix in front
	 * @return the transformed command
	 */
	public static String[] prependArguments(String[] originalCommand,
			ArrayList<String> newArguments) {
		if (newArguments == null || newArguments.isEmpty()) {
			return originalCommand;
		}

		ArrayList<String> commandList = new ArrayList<String>(newArguments);
		// New arguments come first: {"-x"} before {"run","a"} gives {"-x","run","a"}; with none,
		// the original array itself is returned.
		commandList.addAll(Arrays.asList(originalCommand));

		return commandList.toArray(new String[commandList.size()]);				
	}

	/**
	 * Tries to get a dynamic variable without prompting the user.
	 * 
	 * @param variable the variable to be resolved
	 * @return the value of the variable, or null if it cannot be resolved
	 */
	public static String silentGetDynamicVariable(String variable) {
		try {
			IStringVariableManager varManager = VariablesPlugin.getDefault().getStringVariableManager();
			IDynamicVariable dynamicVariable = varManager.getDynamicVariable(variable);

			// Passing null as the argument resolves the variable without asking the user; an
			// unknown name or any failure gives null.
			return dynamicVariable.getValue(null);
		} catch(Exception e){
			return null;
		}
	}

	/**
	 * Add custom env variables that are used for scripts
	 * 
	 * @param envpForProcess the current env variables
	 * @param project the current project to get relevant DVT_PVERILOG_EXTENSIONS
	 */
	public static void addCustomEnv(List<String> envpForProcess, IProject project) {
		Set<String> svpExtensions = BuildConfigManager.getSvp2SvExtMap(project).getSvpExtensions();
		// The extensions are joined with spaces into one value, and the entry is added only when
		// the set is not empty.
		if (!svpExtensions.isEmpty()) {
			envpForProcess.add("DVT_PVERILOG_EXTENSIONS=" + DVTStringUtil.join(svpExtensions, " "));
		}
		
		List<String> varNames = Arrays.asList(
				"selected_resource_loc",
				"selected_resource_path",
				"project_name",
				"project_loc",
				"workspace_loc");

		for (String varName : varNames) {
			String varValue = ExternalToolsUtil.silentGetDynamicVariable(varName);
			if (varValue != null) {
				// The names are upper-cased with a DVT_ prefix, for example project_loc becomes
				// DVT_PROJECT_LOC; unresolved variables are left out.
				envpForProcess.add("DVT_" + varName.toUpperCase() + "=" + varValue);
			}
		}
	}	
}
