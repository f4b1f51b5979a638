package ro.evvono.dvt.ui.custompragma;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Custom pragmas utility class.
 *
 */
public class CustomPragmaStoreUtil {

	/**
	 * Saves pragmas to the project file.
	 * 
	 * @param customPragmaList
	 *            list of pragmas
	 * @param project
	 *            project
	 * @throws IOException
	 *             for any exception occurred at writing the data
	 */
	public static void save(List<CustomPragma> customPragmaList, IProject project) throws IOException {
		if (customPragmaList == null) {
			return;
		}

		ArrayList<CustomPragma> custom = new ArrayList<CustomPragma>();
		Iterator<CustomPragma> it = customPragmaList.iterator();
		while (it.hasNext()) {
			CustomPragma data = it.next();
			if (!data.isDeleted()) {
				custom.add(data);
			}
		}
		// Looked up only after filtering; with no project location nothing is written and no
		// exception is thrown.
		File file = getPropertyFile(project);
		if (file == null)
			return;

		CustomPragmaReaderWriter writer = new CustomPragmaReaderWriter();
		writer.save(custom.toArray(new CustomPragma[custom.size()]), file);
	}

	/**
	 * Get custom pragmas file corresponding to the project
	 * 
	 * @param project
	 *            project
	 * @return file or null if none
	 */
	public static File getPropertyFile(IProject project) {
		if (project == null) {
			return null;
		}

		// The current name is tried first; the ".dvt_"-prefixed name is used only when the current
		// file is absent and the prefixed one exists.
		String path = getPathToPropertyFile(project, false);
		if (path == null) {
			return null;
		}

		File file = new File(path);
		if (!file.exists()) {
			// try for deprecated path
			String deprecatedPath = getPathToPropertyFile(project, true);
			if (deprecatedPath == null) {
				return null;
			}

			File deprecatedFile = new File(deprecatedPath);
			if (deprecatedFile.exists()) {
				file = deprecatedFile;
			}
		}

		// When neither exists this returns the current (non-existing) path, so a later save
		// creates the file under the current name.
		return file;
	}

	private static String getPathToPropertyFile(IProject project, boolean withPrefix) {
		if (project == null) {
			return null;
		}

		try {
			return new StringBuilder(project.getLocation().toOSString()) //
					.append('/') //
					.append(".dvt") //
					.append('/') //
					.append(withPrefix ? ".dvt_" : "") //
					.append(DVTSFiles.CUSTOM_PRAGMAS.getName()) //
					.toString();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}

	/**
	 * Add a custom pragma to the list. Existing pragmas sharing a start or end pragma with it are marked as overridden.
	 * 
	 * @param customPragmaList
	 *            list of pragmas
	 * @param customPragma
	 *            pragma to add
	 */
	public static void add(List<CustomPragma> customPragmaList, CustomPragma customPragma) {
		if (customPragma == null) {
			return;
		}
		if (customPragma.getStartPragma().equals(customPragma.getEndPragma())) {
			// if both pragmas are the same
			return;
		}

		customPragma.init();

		for (int i = 0; i < customPragmaList.size(); i++) {
			CustomPragma temp = customPragmaList.get(i);
			if (temp.getStartPragma().equals(customPragma.getStartPragma())) {
				temp.setOverriden(customPragma);
			} else if (temp.getStartPragma().equals(customPragma.getEndPragma())) {
				temp.setOverriden(customPragma);
			} else if (temp.getEndPragma().equals(customPragma.getStartPragma())) {
				temp.setOverriden(customPragma);
			} else if (temp.getEndPragma().equals(customPragma.getEndPragma())) {
				temp.setOverriden(customPragma);
			}
		}

		// Appended even when it overrides others, so list order is load order.
		customPragmaList.add(customPragma);
	}

	/**
	 * Add list of custom pragmas to the global list.
	 * 
	 * @param toAddCustomPragmaList
	 *            list of pragmas
	 */
	public static void addAll(List<CustomPragma> customPragmaList, List<CustomPragma> toAddCustomPragmaList) {
		if (toAddCustomPragmaList == null) {
			return;
		}

		for (CustomPragma customPragma : toAddCustomPragmaList) {
			add(customPragmaList, customPragma);
		}
	}

	/**
	 * Load all custom pragma for the project
	 * 
	 * @param project
	 *            project
	 * @return list of custom pragmas
	 */
	public static List<CustomPragma> load(IProject project) {
		List<CustomPragma> customPragmaList = new ArrayList<CustomPragma>();
		// load global pragmas
		CustomPragmaStoreUtil.loadGlobal(customPragmaList);

		// load local pragmas
		CustomPragmaStoreUtil.loadLocal(customPragmaList, project);

		return customPragmaList;
	}

	/**
	 * Load global pragmas from the DVT settings
	 * 
	 * @param customPragmas
	 *            custom pragmas
	 */
	public static void loadGlobal(List<CustomPragma> customPragmas) {
		if (customPragmas == null) {
			return;
		}

		CustomPragmaReaderWriter reader = new CustomPragmaReaderWriter();
		CustomPragma[] datas = null;
		// Every existing global settings file is read in turn; a later file overrides markers from
		// earlier ones.
		List<File> files = DVTSFiles.CUSTOM_PRAGMAS.getAllFiles(true);
		if (files == null) {
			return;
		}

		for (File f : files) {
			if (!f.exists())
				continue;

			// A failing file is logged and skipped so the rest still load.
			try {
				datas = reader.read(f);
				if (datas == null)
					continue;

				for (int i = 0; i < datas.length; i++) {
					CustomPragma data = datas[i];
					data.setGlobal();
					CustomPragmaStoreUtil.add(customPragmas, data);
				}
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
		}
	}

	/**
	 * Load local pragmas from the project's property file
	 * 
	 * @param customPragmas
	 *            custom pragmas
	 * @param project
	 *            project
	 */
	public static void loadLocal(List<CustomPragma> customPragmas, IProject project) {
		if (customPragmas == null || project == null) {
			return;
		}

		CustomPragmaReaderWriter reader = new CustomPragmaReaderWriter();
		CustomPragma[] datas = null;

		File xmlFile = getPropertyFile(project);
		if (xmlFile == null || !xmlFile.exists())
			return;

		try {
			datas = reader.read(xmlFile);
			if (datas == null)
				return;

			for (int i = 0; i < datas.length; i++) {
				CustomPragma data = datas[i];
				CustomPragmaStoreUtil.add(customPragmas, data);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Delete pragma
	 * 
	 * @param pragma
	 *            pragma
	 */
	public static void delete(CustomPragma pragma) {
		if (pragma == null) {
			return;
		}

		// Only flagged; removal happens when save filters deleted entries.
		pragma.setDeleted(true);
	}

}
