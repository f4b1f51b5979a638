/*
 * Reads the project's custom waiver YAML file into one map shared by every contributor, and writes
 * the waivers that contributors generated into a YAML file in the log directory. loadWaivers finds
 * the file through getPropertyFile, which builds candidate paths with getPathToPropertyFile. It
 * prefers the current name under .dvt and falls back to the old dotted name. dumpGeneratedWaivers
 * runs only when the config enables generated waivers. It gathers every contributor's converted
 * list under one root key and dumps the result in block style.
 */
package ro.evvono.dvt.exploratory;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Loads the custom waivers file and dumps the generated waivers file.
 */
public class ExploratoryCustomWaiverToYAML {
	
	private final static String CUSTOM_XPL_WAIVERS_FILE_NAME =  "custom_xpl_waiver.yml";
	
	private final static String GENERATED_XPL_WAIVERS_FILE_NAME =  "generated_xpl_waiver.yml"; 
	
	/**
	 * Opens the file with the custom waivers
	 * and passes its content to each IExploratoryCommandContributor
	 * @param project - the project where the waiver file resides
	 * @param contributors - the list of individual language contributors
	 */
	public static void loadWaivers(IProject project, List<IExploratoryCommandContributor> contributors) {
		File file = getPropertyFile(project);
		// getPropertyFile can return the current path even when that file does not exist, so
		// existence is checked here; a missing file means no contributor is called.
		if (file == null || !file.exists()) {
			return;
		}
		
		Map<String, Object> completeCollectionOfWaivers = null;
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file.getPath()))) {
			Load load = new Load(LoadSettings.builder().build());
			Object data = load.loadFromInputStream(inputStream);
			// A YAML document whose top level is a list or a scalar is ignored without logging;
			// returning inside the try still closes the stream.
			if (! (data instanceof Map)) 
				return;
			completeCollectionOfWaivers = (Map<String, Object>) data;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Still null after a read failure, which has already been logged.
		if (completeCollectionOfWaivers == null) {
			return;
		}

		// Every contributor receives the same map instance, so each one picks its own entries out
		// of the whole file.
		for (IExploratoryCommandContributor contributor : contributors) {
			contributor.loadWaivers(completeCollectionOfWaivers);
		}
	}
	
	/**
	 * The file is stored on .dvt/custom_xpl_waiver.yml.
	 * Old location: .dvt/.dvt_custom_xpl_waiver.yml
	 */
	public static File getPropertyFile(IProject project) {

		if (project == null) {
			return null;
		}
		
		String dvtFileName = getPathToPropertyFile(project, false);
		if (dvtFileName == null) {
			return null;
		}
	
		File file = new File(dvtFileName);
		// The fallback order is the current name if it exists, then the old name if it exists,
		// else the nonexistent current file, which callers must check.
		if (!file.exists()) {
			String oldFileName = getPathToPropertyFile(project, true);
			if (oldFileName == null) {
				return null;
			}
			File oldFile = new File(oldFileName);
			if (oldFile.exists()) {
				return oldFile;
			}
		}
		
		return file;
	}
	
	private static String getPathToPropertyFile(IProject project, boolean oldFileName) {
		if (project == null) {
			return null;
		}
		
		// Any failure while building the path, such as a project with no location, is logged and
		// yields null.
		try {
			// For a project at /work/p this gives /work/p/.dvt/custom_xpl_waiver.yml, or
			// /work/p/.dvt/.dvt_custom_xpl_waiver.yml for the old name.
			return project.getLocation().toOSString() + '/' + ".dvt" + '/' + (oldFileName ? ".dvt_" : "") + CUSTOM_XPL_WAIVERS_FILE_NAME;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	public static void dumpGeneratedWaivers(IProject selectedProject,
			List<IExploratoryCommandContributor> contributors, IXPLConfig xplConfig) {
		if (! xplConfig.isGeneratedWaiversEnabled()) {
			return;
		}
		
		// The suffix is appended directly to the log directory path with no separator, so the file
		// name is that path followed by _generated_xpl_waiver.yml.
		File file = new File(XPLUtil.getInstance().getLogDirectoryPath(true) + "_" + GENERATED_XPL_WAIVERS_FILE_NAME);

		Map<String, Object> dataForGeneratedXPLWaivers = new LinkedHashMap<String, Object>();
		List<LinkedHashMap<String, Object>> listOfWaivers = new ArrayList<LinkedHashMap<String, Object>>();
		// The list is placed in the map before it is filled, and contributors' entries are
		// appended to it in contributor order.
		dataForGeneratedXPLWaivers.put("custom-xpl-waivers", listOfWaivers);

		for (IExploratoryCommandContributor contributor : contributors) {
			try {
				// A null entry ends the loop, so contributors listed after it add nothing.
				if (contributor == null) {
					break;
				}
				
				List<LinkedHashMap<String, Object>> convertGeneratedCustomWaiverToYAML = contributor.convertGeneratedCustomWaiverToYAML();
				if (convertGeneratedCustomWaiverToYAML != null) {
					listOfWaivers.addAll(convertGeneratedCustomWaiverToYAML);
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		DumpSettings settings = DumpSettings.builder()
				.setDefaultFlowStyle(FlowStyle.BLOCK)
				.setMultiLineFlow(true)
				.build();
		Dump dmp = new Dump(settings);
		// FileWriter replaces any previous file; a write failure is logged and not rethrown.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write(dmp.dumpToString(dataForGeneratedXPLWaivers));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
