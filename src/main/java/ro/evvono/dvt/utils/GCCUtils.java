package ro.evvono.dvt.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Utilities class to identify the GCC compiler path and the system include folders it reports.
 * 
 */
public class GCCUtils {

	/**
	 * Get the path of GCC used within the project
	 * 
	 * @param project
	 *             being analyzed
	 * @return path to GCC executable if is defined in build config, otherwise the first 'gcc' found in environment PATH variable
	 */
	public static String getGCCPath(IProject project) {
		String gccPath = BuildConfigManager.getGccPath(project);

		// A path from the build config wins as is and is not checked for existence. The PATH
		// search is only the fallback.
		if (gccPath != null) {
			return gccPath;
		}
		
		return getBinaryPath("gcc");
	}
	
	/**
	 * Get the path of certain binary file by searching the PATH environment variable
	 * 
	 * @param name of the binary file
	 * @return the absolute path of the binary file, otherwise null
	 */
	public static String getBinaryPath(String name) {
		String pathVarValue = System.getenv("PATH");
		
		if (pathVarValue == null) {
			return null;
		}
		
		String[] paths = pathVarValue.split(File.pathSeparator);
		
		// PATH entries are tried in order, and the first executable match wins, as in a shell
		// lookup.
		for (String pathEntry : paths) {
			File binary = new File(pathEntry, name);
			
			if (binary.exists() && binary.canExecute()) {
				return binary.getAbsolutePath();
			}
		}
		
		return null;
	}
	
	/**
	 * Find the system include folders reported by GCC when preprocessing an empty C++ file.
	 * 
	 * @param project
	 *              the project being analyzed
	 * @return a list of readable include folders reported by GCC
	 */
	public static List<String> getCSystemHeadersIncdirs(IProject project) {
		List<String> incdirPaths = new ArrayList<String>();
		String gccPath = getGCCPath(project);

		// No compiler was found: return an empty list without starting a process.
		if (gccPath == null) {
			return incdirPaths;
		}

		String gccArgs = BuildConfigManager.getGccArgs(project);

		if (gccArgs == null) {
			gccArgs = "";
		}

		try {
			File file = File.createTempFile("dvt_c_empty_file", ".cpp");
			List<String> cmd = null;

			if (gccArgs.isEmpty()) {
				// -E preprocesses only, -x c++ forces C++ whatever the file extension, and -v
				// makes gcc print its include search list.
				cmd = Arrays.asList(gccPath, "-v", "-E", "-x", "c++", file.getAbsolutePath());
			} else {
				cmd = new ArrayList<String>();
				cmd.add(gccPath);
				cmd.addAll(Arrays.asList(gccArgs.trim().split("\\s+")));
				cmd.addAll(Arrays.asList("-v", "-E", "-x", "c++", file.getAbsolutePath()));
			}

			DVTProcessRunner dvtProcess = new DVTProcessRunner(cmd.toArray(new String[cmd.size()]));

			dvtProcess.run(new NullProgressMonitor());

			// gcc -v writes the search list to stderr, not stdout. The split accepts both LF and
			// CRLF line ends.
			String[] stderrLines = dvtProcess.getErrorOutput().split("\\r?\\n");
			boolean getNextPaths = false;

			for (String line : stderrLines) {
				// Once either marker is seen, collection never switches off. Later lines such as
				// "End of search list." are dropped only because they are not readable
				// directories.
				if (line.equals("#include <...> search starts here:") || line.equals("#include \"...\" search starts here:")) {
					getNextPaths = true;
				} else if (getNextPaths) {
					// trim removes the leading space gcc puts before each listed directory.
					File dir = new File(line.trim());

					if (dir.isDirectory() && dir.canRead()) {
						incdirPaths.add(dir.getAbsolutePath());
					}
				}
			}

			file.delete();
		} catch (IOException e) {
			// Failures are only logged, and whatever paths were collected so far are still
			// returned.
			DVTLogger.INSTANCE.logError(e);
		}

		return incdirPaths;
	}
}
