/*
 * Resolves dvt_sim_compile_file_list for projects with the VHDL nature. It asks RfMixedLangManager
 * for compile infos of the whole project, or of one file when an argument is given, and prints one
 * line per entry. An optional 'comp_deps:' prefix on the argument sets inclComps, which is passed
 * through to that query. parseArg leaves its results in the inclComps and argPath fields, and
 * reset clears them at the start of each resolution.
 */
package ro.evvono.dvt.externaltools.compilescript;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.externaltools.DVTProjectEnhancedDynamicVariableResolver;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.QFileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Implements the DVT compile order variable for external tools
 *
 */
public class DVTExternalToolCompileOrder extends DVTProjectEnhancedDynamicVariableResolver {

	private static final String ARG_INCL_COMPS = "comp_deps";
	private static final String DVT_COMPILE_ORDER = "dvt_sim_compile_file_list";
	private static final String ERROR_PREFIX = "Cannot resolve ${" + DVT_COMPILE_ORDER + "}: ";
	/**
	 * Per-call state written by parseArg and read right after in internalResolveValue.
	 */
	private boolean inclComps;
	private String argPath;
	
	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		try {
			return internalResolveValue(argument);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", ERROR_PREFIX + e.getMessage()));
		}
	}

	public String internalResolveValue(String argument) throws Exception {
		// Clears the fields so that an earlier call's file or flag cannot leak into this one.
		reset();
		// get the project
		IProject project = getProject();
		if (project == null) {
			throw new Exception("unable to infer project.");
		}

		if (!project.isAccessible() || project.getLocation() == null) {
			throw new Exception("project '" + project.getName() + "' is not accessible.");
		}
		if (!DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			throw new Exception("'" + project.getName() + "' is not a VHDL project.");
		}
		List<QFileCompileInfo> result = null;
		// A null argument leaves argPath null and selects the whole project; any non-null argument
		// must name an existing regular file.
		parseArg( argument );
		if ( argPath != null) {
			result = RfMixedLangManager.getInstance().getQFileCompileInfos( project, 
					new ParserPath( argPath ), true, inclComps );
		} else {
			result = RfMixedLangManager.getInstance().getQFileCompileInfos( project, null, true, inclComps );
		}			
		if ( result == null) {
			if ( argPath == null) {
				throw new Exception("project '" + project.getName() + "' has not been built by DVT (no compile info available)");
			} else {
				throw new Exception("file '" + argPath + "' has not been built by DVT (no compile info available)");
			}
		}
		// Each entry becomes syntax id, library and path separated by spaces, one per line. For
		// example, library work and path /p/a.vhd give '<id> work /p/a.vhd'. An empty list yields
		// an empty string.
		return result
			.stream()
			.map( x -> x.getSyntax().id + " " + x.getLibrary() + " " + x.getPath() )
			.collect(Collectors.joining("\n"));
	}

	private void reset() {
		inclComps = false;
		argPath = null;
	}

	/**
	 * Text before the first colon is treated as an option only when it is exactly comp_deps. For
	 * example, 'comp_deps:src/top.vhd' sets inclComps and keeps src/top.vhd, while 'C:/x.vhd' is
	 * kept whole.
	 */
	private void parseArg(String argument) throws Exception {
		if ( argument == null) {
			return;
		}
		int userValIdx = argument.indexOf(':');
		if (userValIdx != -1) {
			String arg = argument.substring( 0, userValIdx);
			if ( ARG_INCL_COMPS.equals(arg)){
				inclComps = true;
				// Drops the prefix and its colon; the literal has the same length as
				// ARG_INCL_COMPS.
				argument = argument.substring("comp_deps".length() + 1);
			}
		}
		IPath argumentIPath = Path.fromOSString(argument);
		if (!argumentIPath.isAbsolute()) { // if not absolute compute relative to project
			argumentIPath = getProject().getLocation().append(argumentIPath);
		}
		if ( !argumentIPath.toFile().exists() ) {
			throw new Exception("argument path '" + argument+ "' does not exist!");
		}
		if ( !argumentIPath.toFile().isFile() ) {
			throw new Exception("argument path '" + argument + "' is not a file!");
		}
		argPath = argumentIPath.toOSString();
	}
}
