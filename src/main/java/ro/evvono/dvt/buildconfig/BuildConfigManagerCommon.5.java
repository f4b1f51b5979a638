package ro.evvono.dvt.buildconfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTExternalProgramOutputCache;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELBuildConfigOverriddenParameter;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class BuildConfigManagerCommon {

	private static final Pattern IUS_INSTALL_LOCATION_PATTERN = Pattern.compile("<IUS_install_location>"); //$NON-NLS-1$

	private static final Pattern PATHSEPARATOR_PATTERN = Pattern.compile(File.pathSeparator);

	private static Map<IProject, SkipCompileFilter> fSkipCompileFilters = new HashMap<IProject, SkipCompileFilter>();
	private static boolean fBatchMode;

	/**
	 * @param project
	 *            the current project
	 * @param invocation
	 *            the current invocation
	 * @param aSpecmanPath
	 *            the SPECMAN_PATH string to parse
	 * @return the entries of the SPECMAN_PATH, relative ones resolved against the compilation root
	 */
	private static List<String> conditionSpecmanPath(IProject project, Invocation invocation, String aSpecmanPath) {

		List<String> result = new ArrayList<String>();

		if (aSpecmanPath == null) {
			return result;
		}

		// Splits on the platform path separator; empty entries from doubled or trailing separators
		// are skipped below.
		String[] envvarValues = DVTStringUtil.split(PATHSEPARATOR_PATTERN, aSpecmanPath);

		// check if windows
		boolean isWindows = (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0); //$NON-NLS-1$ //$NON-NLS-2$

		for (int i = 0; i < envvarValues.length; i++) {
			if (envvarValues[i].isEmpty()) {
				continue;
			}
			// On Windows File.pathSeparator is ';', but a one-letter entry followed by one
			// starting with a backslash is taken as a drive letter split off its path, so it is
			// glued back onto the next entry and handled on the next pass. Example: "C" and
			// "\tools\e" become "C;\tools\e".
			if (isWindows && envvarValues[i].length() == 1 && i < envvarValues.length - 1
					&& envvarValues[i + 1].startsWith("\\")) { //$NON-NLS-1$
				// probably a windows path, bind it to next string
				envvarValues[i + 1] = envvarValues[i] + File.pathSeparator + envvarValues[i + 1];
			} else {
				org.eclipse.core.runtime.IPath aPath = org.eclipse.core.runtime.Path.fromOSString(envvarValues[i]);
				// Relative entries are resolved against the invocation's compilation root, so the
				// same SPECMAN_PATH yields different results per invocation.
				if (!aPath.isAbsolute()) {
					result.add(new org.eclipse.core.runtime.Path(getCompilationRoot(project, invocation))
							.append(envvarValues[i]).toOSString());
				} else {
					result.add(envvarValues[i]);
				}
			}
		}

		return result;
	}

	/**
	 * Returns the SPECMAN_VERSION #define lines from specman.h, or "" when the feature is off or
	 * specman.h cannot be found or read.
	 */
	public static String getSpecmanVersionDefines(IProject project) {
		if (!BuildConfigManager.isAddSnVersionDefs(project)) {
			return ""; //$NON-NLS-1$
		}

		String aSpecmanHPath = null;
		BufferedReader in = null;

		try {
			Boolean aSnWhichEmulation = (Boolean) getDVTConfig(project, getActiveBuildConfigCompactedCachedInfo(project),
					IBuildConfigParserConstants.Directive.E_SN_WHICH_EMULATION);

			// Unboxing throws if the directive is unset; the exception is caught below and the
			// method returns "".
			if (aSnWhichEmulation) {
				DVTExternalProgramOutputCache.DVTExternalProgram aProgram = DVTExternalProgramOutputCache
						.getInstance().get("xrun -location -nolog -nohistory"); //$NON-NLS-1$
				DVTExternalProgramOutputCache.DVTExternalProgram.Result aResult = aProgram.getResult(true);

				// xrun is tried first and irun only when xrun's result is invalid; the install
				// location then fills each predefined VIP search path, and the first folder
				// holding specman.h wins.
				if (aResult.isValid() == false) {
					DVTLogger.INSTANCE.logInfo("Unable to use sn_which xrun emulation because '" //$NON-NLS-1$
							+ aProgram.getCommandLine() + "' status is: " //$NON-NLS-1$
							+ aResult.getInvalidReason());

					aProgram = DVTExternalProgramOutputCache.getInstance().get("irun -location -nolog -nohistory"); //$NON-NLS-1$
					aResult = aProgram.getResult(true);
				}

				if (aResult.isValid() == true) {
					for (String aSpecmanHCandidatePath : IBuildConfigParserConstants.PREDEFINED_VIP_SEARCH_PATHS) {
						aSpecmanHCandidatePath = DVTStringUtil.replaceFirst(IUS_INSTALL_LOCATION_PATTERN,
								aSpecmanHCandidatePath, aResult.value);

						File aSpecmanHFile = new File(aSpecmanHCandidatePath, "specman.h"); //$NON-NLS-1$

						if (aSpecmanHFile.exists()) {
							aSpecmanHPath = aSpecmanHFile.getAbsolutePath();

							break;
						}
					}
				} else {
					DVTLogger.INSTANCE.logInfo("Unable to use sn_which irun emulation because '" //$NON-NLS-1$
							+ aProgram.getCommandLine() + "' status is: " //$NON-NLS-1$
							+ aResult.getInvalidReason());

				}
			}

			// Reached when emulation is off or no candidate folder held specman.h; sn_which.sh is
			// the last resort, and an invalid result yields "" rather than a partial answer.
			if (aSpecmanHPath == null) {
				DVTExternalProgramOutputCache.DVTExternalProgram aProgram = DVTExternalProgramOutputCache.getInstance()
						.get("sn_which.sh specman.h"); //$NON-NLS-1$
				DVTExternalProgramOutputCache.DVTExternalProgram.Result aResult = aProgram.getResult(true);

				// we check the result
				if (aResult.isValid() == false) {
					DVTLogger.INSTANCE
							.logInfo("Could not set the SPECMAN_VERSION defines, sn_which specman.h status is: " //$NON-NLS-1$
									+ aResult.getInvalidReason());

					return ""; //$NON-NLS-1$
				}

				// The program output is trimmed so a trailing newline does not become part of the
				// file name.
				aSpecmanHPath = aResult.value.trim();
			}

			// Read the SPECMAN_VERSION defines from specman.h
			in = new BufferedReader(new FileReader(aSpecmanHPath));

			StringBuilder result = new StringBuilder();

			String line;
			while ((line = in.readLine()) != null) {
				// Only lines holding both "#define " and "SPECMAN_VERSION_" are kept, each
				// followed by ";\n", so an empty string means no such define was found.
				if ((line.indexOf("SPECMAN_VERSION_") >= 0) && (line.indexOf("#define ") >= 0)) { //$NON-NLS-1$ //$NON-NLS-2$
					result.append(line).append(";\n"); //$NON-NLS-1$
				}
			}

			DVTLogger.INSTANCE.logInfo("Set SPECMAN_VERSION defines."); //$NON-NLS-1$

			in.close();

			return result.toString();
		} catch (Exception aEx) {
			return ""; //$NON-NLS-1$
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(in);
		}
	}

	public static boolean saveBuildConfig(ActiveBuildConfig activeBuildConfig, Path buildConfigsDirectoryPath) {
		return saveBuildConfig(activeBuildConfig, buildConfigsDirectoryPath, activeBuildConfig.getName());
	}

	/**
	 * Writes the config as a Java-serialized object through a Deflater at level 1, which favours
	 * speed over size. Returns false when the folder cannot be created or writing fails; the error
	 * is logged.
	 */
	public static boolean saveBuildConfig(ActiveBuildConfig activeBuildConfig, Path buildConfigsDirectoryPath,
			String serializedName) {
		if ((!buildConfigsDirectoryPath.toFile().exists()) && (!buildConfigsDirectoryPath.toFile().mkdirs())) {
			return false;
		}

		String activeBuildConfigPath = buildConfigsDirectoryPath.append(serializedName).toOSString();

		try (OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(new File(activeBuildConfigPath)));
				OutputStream encodedFileOut = new BufferedOutputStream(
						new DeflaterOutputStream(fileOut, new Deflater(1)));
				ObjectOutputStream out = new ObjectOutputStream(encodedFileOut)) {

			out.writeObject(activeBuildConfig);

		} catch (IOException aEx) {
			DVTLogger.INSTANCE.logError(aEx);

			return false;
		}

		return true;
	}

	/**
	 * Reads a file written by saveBuildConfig; the stream must be inflated before deserializing,
	 * matching the write side. Returns null when the file does not exist, and lets I/O and class
	 * errors propagate.
	 */
	public static ActiveBuildConfig loadBuildConfig(Path buildConfigsDirectoryPath, String buildConfigName,
			IProject fProject) throws Exception {
		File serializedBuildConfigFile = new File(buildConfigsDirectoryPath.append(buildConfigName).toOSString());
		if (!serializedBuildConfigFile.exists()) {
			return null;
		}
		try (InputStream fileIn = new BufferedInputStream(new FileInputStream(serializedBuildConfigFile));
				InputStream decodedFileIn = new BufferedInputStream(new InflaterInputStream(fileIn));
				ObjectInputStream in = new ObjectInputStream(decodedFileIn);) {
			ActiveBuildConfig activeBuildConfig = (ActiveBuildConfig) in.readObject();
			setDeserializationInfo(activeBuildConfig, fProject);
			return activeBuildConfig;
		}

	}

	/**
	 * Links the deserialized config and each cached invocation state back to the project, and
	 * installs a fresh cache-update marker object. A null cached-info list leaves only the project
	 * and marker set.
	 */
	private static void setDeserializationInfo(ActiveBuildConfig activeBuildConfig, IProject fProject) {
		activeBuildConfig.setProject(fProject);
		activeBuildConfig.setLastCacheUpdate(new Object());
		if (activeBuildConfig.getCachedInfo() == null) {
			return;
		}
		for (Invocation i : activeBuildConfig.getCachedInfo()) {
			i.getState().setInfoAfterDeserialization(fProject);
		}
	}

	public static void parseAfterSplit(IProject project, boolean full) {
		BuildConfigParser.parse(getBuildConfig(project), full, true);
	}

	public static void parse(IProject project, boolean full) {
		BuildConfigParser.parse(getBuildConfig(project), full, false);
	}

	public static BuildConfigParser parseSimArgs(IProject project) {
		return parseSimArgs(project, false);
	}

	public static BuildConfigParser parseSimArgs(IProject project, boolean isBatchRunCmdMode) {
		return BuildConfigParser.parseSimArgs(getBuildConfig(project), isBatchRunCmdMode);
	}

	/**
	 * True when the path equals the value of a property of kind 12 in the active compacted cached
	 * info; false for a null path or no cached info.
	 */
	public static boolean isBuildConfigFile(IProject project, ParserPath parserPath) {
		if ((parserPath != null) && (parserPath.path != null)) {
			List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

			if (allProperties == null) {
				return false;
			}

			for (BuildConfigProperty p : allProperties) {
				if ((p.getKind() == 12) && parserPath.path.equals(p.getValue())) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isBatchMode() {
		return fBatchMode;
	}

	/**
	 * Batch mode can only be switched on; nothing here switches it off again.
	 */
	public static void setBatchMode() {
		BuildConfigManagerCommon.fBatchMode = true;
	}

	public static List<BuildConfigProperty> getVerificationTopConfigurationProperties(IProject project) {
		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		if (allProperties == null) {
			return result;
		}

		for (BuildConfigProperty p : allProperties) {
			if (p.getKind() == 22) {
				result.add(p);
			}
		}

		return result;
	}

	public static BuildConfigProperty getTimescaleConfigurationProperty(IProject project) {
		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

		if (allProperties == null) {
			return null;
		}

		for (BuildConfigProperty p : allProperties) {
			if (p.getKind() == 24) {
				return p;
			}
		}

		return null;
	}

	public static BuildConfigProperty getOverrideTimescaleConfigurationProperty(IProject project) {
		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

		if (allProperties == null) {
			return null;
		}

		for (BuildConfigProperty p : allProperties) {
			if (p.getKind() == 25) {
				return p;
			}
		}

		return null;
	}

	public static List<BuildConfigProperty> getTopConfigurationProperties(IProject project) {
		List<BuildConfigProperty> allProperties = getActiveBuildConfigCompactedCachedInfo(project);

		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		if (allProperties == null) {
			return result;
		}

		for (BuildConfigProperty p : allProperties) {
			if (p.getKind() == 15) {
				result.add(p);
			}
		}

		return result;
	}

	/*
	 * negate selects the inverse: the values of tops for invocations that are NOT in the library are returned
	 */
	public static List<String> getTopConfigurationPropertiesForLib(IProject project, String libName, boolean negate) {
		List<String> result = new ArrayList<String>();

		List<Invocation> invocationsList = getInvocations(project);
		if (invocationsList == null) {
			return result;
		}

		List<Invocation> filteredInvocations = invocationsList.stream()
				.filter(i -> (negate == false && i.getLibName().equals(libName))
						|| (negate == true && !i.getLibName().equals(libName)))
				.collect(Collectors.toList());

		for (Invocation invocation : filteredInvocations) {
			for (BuildConfigProperty p : invocation.getProperties()) {
				if (p.getKind() == 15) {
					result.add(p.getValue());
				}
			}
		}

		return result;
	}

	/**
	 * Returns null when there are no invocations, and an empty list when none of their file
	 * properties (kind 0) carries a language syntax.
	 */
	public static List<BuildConfigProperty> getAllTopFiles(IProject project) {
		List<Invocation> invocations = getInvocations(project);
		if (invocations == null) {
			return null;
		}

		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		for (Invocation invocation : invocations) {
			List<BuildConfigProperty> properties = invocation.getProperties();
			if (properties == null) {
				continue;
			}

			for (BuildConfigProperty buildConfigProperty : properties) {
				if (buildConfigProperty.getKind() != 0) {
					continue;
				}

				// check if it's a file with a HDL extension
				IBuildConfigParserConstants.LanguageSyntax languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) buildConfigProperty
						.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$

				if (languageSyntax == null) {
					continue;
				}

				result.add(buildConfigProperty);
			}
		}

		return result;
	}

	public static List<BuildConfigProperty> getTopFiles(Invocation invocation, LanguageKind languageKind) {
		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();

		for (BuildConfigProperty buildConfigProperty : invocation.getProperties()) {
			if (buildConfigProperty.getKind() != 0) {
				continue;
			}

			// Files flagged to be ignored as tops are skipped; the flag defaults to false when
			// absent.
			if (buildConfigProperty.getAttribute("ATTRIBUTE_IGNORE_TOP", Boolean.valueOf(false)).booleanValue()) { //$NON-NLS-1$
				continue;
			}

			// check if it's a file with a HDL extension
			IBuildConfigParserConstants.LanguageSyntax languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) buildConfigProperty
					.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$

			if (languageSyntax == null) {
				continue;
			}

			if (languageSyntax.languageKind != languageKind) {
				continue;
			}

			result.add(buildConfigProperty);
		}

		return result;
	}

	/**
	 * Collects include folders in insertion order without duplicates: compilation roots first,
	 * then kind-2 properties, then the VAMS include folders. With a null invocation this covers
	 * every invocation and the compacted cached info. Each path is canonical and ends in
	 * File.separator, e.g. "/a/inc" becomes "/a/inc/".
	 */
	public static List<String> getIncdirs(IProject project, Invocation invocation) {
		List<String> result = new ArrayList<String>();
		LinkedHashSet<String> incdirPaths = new LinkedHashSet<String>();
		try {
			List<Invocation> invocations = getInvocations(project);
			// A non-null invocation with null invocations still proceeds; a null invocation with
			// null invocations would throw, but that case returns early here.
			if ((invocation == null) && (invocations == null)) {
				return Collections.emptyList();
			}

			// inject the compilation roots for each invocation.
			if (invocation == null) {
				for (Invocation i : invocations) {
					incdirPaths.add(getCompilationRoot(project, i));
				}
			} else {
				incdirPaths.add(getCompilationRoot(project, invocation));
			}

			List<BuildConfigProperty> properties = null;
			if (invocation != null) {
				properties = invocation.getProperties();
			} else {
				properties = BuildConfigManager.getActiveBuildConfigCompactedCachedInfo(project);
			}

			for (BuildConfigProperty buildConfigProperty : properties) {
				if (buildConfigProperty.getKind() != 2) {
					continue;
				}

				String value = buildConfigProperty.getValue();

				incdirPaths.add(value);
			}

			// add vams libs incdirs
			if (invocation == null) {
				for (Invocation i : invocations) {
					incdirPaths.add(getVamsIncdir(i));
				}
			} else {
				incdirPaths.add(getVamsIncdir(invocation));
			}

			for (String incdirPath : incdirPaths) {

				// getVamsIncdir may add null to the set; such entries are dropped here.
				if (incdirPath == null) {
					continue;
				}
				// the paths should be canonical
				incdirPath = DVTFileUtils.getInstance().pathOf(incdirPath).toOSString();

				if (incdirPath.endsWith(File.separator)) {
					result.add(incdirPath);
				} else {
					result.add(incdirPath + File.separator);
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * Each language is reported once, in the order first met. The caller's set is changed: found
	 * languages are removed from it, so it must be mutable.
	 */
	public static List<LanguageKind> getLanguageKindOfTopFiles(IProject project, Set<LanguageKind> searchedLanguages) {
		List<Invocation> invocations = getInvocations(project);
		if (invocations == null) {
			return null;
		}

		List<LanguageKind> result = new ArrayList<LanguageKind>();

		for (Invocation invocation : invocations) {
			List<BuildConfigProperty> properties = invocation.getProperties();
			if (properties == null) {
				continue;
			}

			for (BuildConfigProperty buildConfigProperty : properties) {

				// not a file
				if (buildConfigProperty.getKind() != 0) {
					continue;
				}

				// check if it's a file with a HDL extension
				IBuildConfigParserConstants.LanguageSyntax languageSyntax = (IBuildConfigParserConstants.LanguageSyntax) buildConfigProperty
						.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX"); //$NON-NLS-1$

				if (languageSyntax == null) {
					continue;
				}

				LanguageKind currentLanguageKind = languageSyntax.languageKind;

				if (searchedLanguages.contains(currentLanguageKind) == false) {
					continue;
				}

				searchedLanguages.remove(currentLanguageKind);
				result.add(currentLanguageKind);
			}
		}

		return result;
	}

	/**
	 * The filter is cached per project on first request, even when it is null because there is no
	 * cached info; later calls return that cached value. A null build config is not cached.
	 */
	public static SkipCompileFilter getSkipCompileFilter(IProject project) {
		SkipCompileFilter result = fSkipCompileFilters.get(project);

		if (result == null) {
			// get the active build config
			BuildConfigFile buildConfig = getBuildConfig(project);
			if (buildConfig == null) {
				return result;
			}

			if (buildConfig.getCompactedCachedInfo() != null) {
				result = getSkipCompileFilter(project, buildConfig.getCompactedCachedInfo());
			}

			fSkipCompileFilters.put(project, result);
		}

		return result;
	}

	/**
	 * Merges the override-parameter maps of all properties; when two properties override the same
	 * element path, the later one wins.
	 */
	public static Map<ElementPath, ELBuildConfigOverriddenParameter> getBuildConfigOverriddenParameters(
			IProject project) {
		BuildConfigFile buildConfig = getBuildConfig(project);
		if (buildConfig == null) {
			return Collections.emptyMap();
		}

		List<BuildConfigProperty> properties = buildConfig.getCompactedCachedInfo();
		if (properties != null) {

			Map<ElementPath, ELBuildConfigOverriddenParameter> result = new HashMap<ElementPath, ELBuildConfigOverriddenParameter>();
			for (BuildConfigProperty p : properties) {

				if (p.hasAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS")) { //$NON-NLS-1$
					result.putAll((Map<ElementPath, ELBuildConfigOverriddenParameter>) p
							.getAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS")); //$NON-NLS-1$
				}
			}
			return result;
		}

		return Collections.emptyMap();
	}

	/**
	 * A null invocation gets a project-level filter instead of null; the two methods below
	 * likewise return an empty filter or an empty mode set.
	 */
	public static SkipCompileFilter getSkipCompileFilter(IProject project, Invocation invocation) {
		if (invocation == null) {
			return new SkipCompileFilter(project);
		}

		return getSkipCompileFilter(project, invocation.getProperties());
	}

	public static ShallowCompileFilter getShallowCompileFilter(Invocation invocation) {
		if (invocation == null) {
			return new ShallowCompileFilter();
		}

		return getShallowCompileFilter(invocation.getProperties());
	}

	public static Set<ShallowCompileMode> getShallowCompileModes(Invocation invocation) {
		if (invocation == null) {
			return EnumSet.noneOf(ShallowCompileMode.class);
		}

		return getShallowCompileModes(invocation.getProperties());
	}

}
