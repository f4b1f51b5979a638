package ro.evvono.dvt.buildconfig.splitinvocation;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;

public class SplitInvocationUtils {
	
	public static enum SplitInvocationLibraryElementsMessageType {ADDED, REMOVED};
		
	public static enum SplitInvocationArg {DV, NOF_LINES, LIBRARIES};

	private static final String FAILED_TO_SERIALIZE_BC_ERROR = "Error: Failed to serialize active build config.";
	public static final String GLUE_DIRECTORY_NAME = "split_config";
	private static final String SERIALIZED_BC_SUFFIX = ".before_split";
	public final static String SPLIT_FILE_SUFFIX = ".build.split";
	public final static String MD5_LIBRARIES = "md5_libraries";
	
	public final static String LIBFILE = "LIBFILE";
	public final static String LIBDIR = "LIBDIR";	
		
	/**
	 * Mutable and shared by every caller. The static block fills it once, starting with the
	 * parser's own global directives.
	 */
	public final static List<String> globalDirectives = new ArrayList<>();
	
	static {
		globalDirectives.addAll(IBuildConfigParserConstants.Directive.GLOBAL_DIRECTIVES);
		
		globalDirectives.add("-CFLAGS");
		globalDirectives.add("-ccflags");
		globalDirectives.add("-ccargs");
		globalDirectives.add("-I");
		globalDirectives.add("-D");
		globalDirectives.add("-L");
		globalDirectives.add("-l ");
		globalDirectives.add("-imacros");
		globalDirectives.add("-include");
		globalDirectives.add("+nctop");
		globalDirectives.add("+xmtop");
		globalDirectives.add("-sv_lib");
		globalDirectives.add("-sv_liblist");
		globalDirectives.add("-sv_root");
		globalDirectives.add("-top");
		globalDirectives.add("+UVM_TESTNAME");
		globalDirectives.add("+OVM_TESTNAME");
		globalDirectives.add("+UVM_TIMEOUT");
		globalDirectives.add("+UVM_MAX_QUIT_COUNT");	
	}
	
	private static boolean splitFileExists(IProject project) {
		String projectLocation = project.getLocation().makeAbsolute().toOSString();
		String splitFileName = new StringBuilder().append(BuildConfigManagerCommon.getActiveBuildConfig(project).getName()).append(SPLIT_FILE_SUFFIX).toString();
		// The split file sits directly under .dvt, not inside the split_config glue directory.
		if (Paths.get(projectLocation, ".dvt", splitFileName).toFile().exists()) 
			return true;
		else 
			return false;
	}
	
	/**
	 * Returns true if the serialized top build config exists.
	 *
	 * @param buildConfigsDefaultDirectoryPath the build configs default directory path
	 * @param serializedBCName the serialized BC name
	 * @return true, if the top build config exists serialized
	 */
	private static boolean serializedBCExists(Path buildConfigsDefaultDirectoryPath, String serializedBCName) {
		//check default directory path
		if ( (buildConfigsDefaultDirectoryPath == null) ||
			 (serializedBCName == null) )
			return false;
		
		// The file is only tested for existence. It is not read here.
		IPath serializedBCPath = buildConfigsDefaultDirectoryPath.append(serializedBCName);
		return serializedBCPath.toFile().exists();
	}

	public static boolean isSplitLibrariesUsed(IProject project) {
		SplitInvocationConfig splitInvocationConfig = BuildConfigManager.getAutoSplitInvocation(project);
		
		if (splitInvocationConfig != null && splitInvocationConfig.isSplitLibraries()) {
			return true;
		}
				
		return false;
	}
	
	/*
	 * Here we check for -f <config> -f <split file> 
	 */
	public static boolean isSplitConfigUsed(IProject project) {
		// Only the value suffix is matched. Any include path ending in "<active name>.build.split"
		// counts, whatever its directory.
		List<BuildConfigProperty> cmdFileCalls = BuildConfigManager.getIncludeProperties(project);
		
		for (BuildConfigProperty cmdFileCall : cmdFileCalls) {
			
			String cmdVal = cmdFileCall.getValue();
			//Check if the file from command is not null and that it points to the split file with the same name as the current active BC that we are in 
			if ( (cmdVal != null) &&
				  cmdVal.endsWith(BuildConfigManagerCommon.getActiveBuildConfig(project).getName() + SPLIT_FILE_SUFFIX) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks if the active build config coincides with a serialized and saved build config present in the serialized build configs location.
	 * @param project the project whose active build config is checked
	 * @return true if the invocations of both build configs have the same state
	 */
	public static boolean buildConfigsCoincide(IProject project) {
		ActiveBuildConfig activeBuildConfig = BuildConfigManagerCommon.getActiveBuildConfig(project);
		ActiveBuildConfig deserializedBuildConfig = null;
		
		// Same location and naming that serializeBuildConfig writes to, so the two methods must
		// change together.
		Path buildConfigsDefaultDirectoryPath = (Path) project.getLocation().append(".dvt").append(GLUE_DIRECTORY_NAME);
		String serializedBCName = new StringBuilder().append(activeBuildConfig.getName()).append(SERIALIZED_BC_SUFFIX).toString();
		
		// The cheap existence checks run first, so the serialized config is loaded only when both
		// files are present.
		if ( ! splitFileExists(project) ) {
			return false; //if there is no split file then the build configs certainly don't coincide
		}
		
		if ( ! serializedBCExists(buildConfigsDefaultDirectoryPath, serializedBCName) ) {
			return false; // if the serialized BC does not exist then the build configs certainly don't coincide
		}
		
		//The serialized build config exists so try to read it
		try {
			// A load failure is logged and leaves the config null, which is then reported as a
			// mismatch rather than thrown.
			deserializedBuildConfig = BuildConfigManager.loadBuildConfig(buildConfigsDefaultDirectoryPath, serializedBCName, project);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		if (deserializedBuildConfig == null) //if the deserialization failed for some reason then the serialized build config is certainly not the same with the active build config
			return false;
		
		List<Invocation> activeBCInvocations = activeBuildConfig.getCachedInfo();
		List<Invocation> deserializedBCInvocations = deserializedBuildConfig.getCachedInfo();
		
		//Compare each invocation form the active build config against each invocation from the serialized build config
		if (activeBCInvocations.size() != deserializedBCInvocations.size()) {
			return false;
		}
		
		// Invocations are compared by position. The same invocations in a different order
		// therefore count as not coinciding.
		for (int i=0;i<activeBCInvocations.size();i++) {
			Invocation currentActiveBCInvocation = activeBCInvocations.get(i);
			Invocation currentDeserializedBCInvocation = deserializedBCInvocations.get(i);
			
			if (currentActiveBCInvocation.getState().equals(currentDeserializedBCInvocation.getState()) == false) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Checks if the specified project current build configuration should be used for generating the split build configuration.
	 * 
	 * @param project the project containing the build configuration file
	 * @return true if the build configuration manager  should generate the split build configuration files 
	 */
	public static boolean shouldGenerateSplitBuildConfiguration(IProject project) {
		SplitInvocationConfig splitInvocationConfig = BuildConfigManager.getAutoSplitInvocation(project);
		
		// Generation is wanted whenever auto-split is configured and the split file is not already
		// included. Whether the files are up to date is not checked here.
		if (splitInvocationConfig!=null && !isSplitConfigUsed(project)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean shouldSwitchToSplitBuildConfiguration(IProject project) {
		SplitInvocationConfig splitInvocationConfig = BuildConfigManager.getAutoSplitInvocation(project);
		
		if (splitInvocationConfig == null) 
			return false;
			
		String projectLocation = project.getLocation().makeAbsolute().toOSString();
		java.nio.file.Path glueDirPath = Paths.get(projectLocation, ".dvt", GLUE_DIRECTORY_NAME);
			
		// Switching needs all four: the split file not yet included, an unchanged build config,
		// unchanged library timestamps, and an existing glue directory.
		if (!isSplitConfigUsed(project) && buildConfigsCoincide(project) && librariesCoincide(project) && glueDirPath.toFile().exists()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Gets the glue directory for the given project if it exists. Otherwise, a new one is created.
	 *
	 * @param project the project from which the glue directory is obtained
	 * @return path to the glue directory
	 * @throws IOException if the glue directory cannot be created
	 */
	public static java.nio.file.Path getOrCreateGlueDirectory(IProject project) throws IOException {
		java.nio.file.Path glueDirPath;
		String projectLocation = project.getLocation().makeAbsolute().toOSString();
		glueDirPath = Paths.get(projectLocation, ".dvt", GLUE_DIRECTORY_NAME);
		
		// createDirectories also creates missing parent directories, such as .dvt itself.
		if (!glueDirPath.toFile().exists())
			Files.createDirectories(glueDirPath);
		
		return glueDirPath;
	}
	
	
	/*
	 * Serialize current build config to '<ActiveConfigurationName>.before_split' file in the IProject_location/.dvt/split_config directory
	 */
	public static void serializeBuildConfig(IProject project) {
		
		// A project with no local file system location cannot hold the .dvt directory, so nothing
		// is written.
		if (project.getLocation() == null)
			return;
		
		ActiveBuildConfig activeBuildConfig = BuildConfigManagerCommon.getActiveBuildConfig(project);
		
		Path buildConfigsDefaultDirectoryPath = (Path) project.getLocation().append(".dvt").append(GLUE_DIRECTORY_NAME);
		String serializedBCName = new StringBuilder().append(activeBuildConfig.getName()).append(SERIALIZED_BC_SUFFIX).toString();
		
		boolean success = BuildConfigManagerCommon.saveBuildConfig(activeBuildConfig, buildConfigsDefaultDirectoryPath, serializedBCName);
		
		// A failed save is only logged. Callers get no signal and may go on with a missing or
		// stale .before_split file.
		if (!success)
			DVTLogger.INSTANCE.logError(FAILED_TO_SERIALIZE_BC_ERROR);
	}
	
	@SuppressWarnings("unchecked")
	public static void createLibraryLastModified(IProject project) throws IOException  {
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		// Top-level keys are LIBFILE and LIBDIR. LIBFILE maps a file path to its timestamp. LIBDIR
		// maps a directory path to a map from bare file name to timestamp.
		Map<String, Object> libDescriptorslastModified = new LinkedHashMap<>();
		
		// Obtains lib files and/or paths
		//-------------------------------------------
		Set<String> libexts = invocations.stream().map(BuildConfigManagerCommon::getLibExts).flatMap(Collection::stream).collect(Collectors.toSet());
		for (Invocation invocation : invocations) {					
			List<BuildConfigProperty> libDescriptors = BuildConfigManager.getLibs(invocation);
		
			for (BuildConfigProperty libDescriptor : libDescriptors) {			
				// library file
				if (libDescriptor.getKind() == BuildConfigProperty.LIBFILE) {
					String filePath = libDescriptor.getValue();
					if (filePath == null) {
						continue;
					}
					
					Map<String, Long> libFiles = (Map<String, Long>) (libDescriptorslastModified.get(LIBFILE));
					if (libFiles == null) {
						libFiles = new LinkedHashMap<>();
					}
					// File.lastModified returns 0 for a missing file. A missing library is
					// therefore recorded as 0 rather than skipped.
					libFiles.put(filePath, new File(filePath).lastModified());
					libDescriptorslastModified.put(LIBFILE, libFiles);										
				// library directory
				} else if (libDescriptor.getKind() == BuildConfigProperty.LIBDIR) {
					String dirPath = libDescriptor.getValue();
					if (dirPath == null) {
						continue;
					}
					
					// listFiles returns null for a path that is not a readable directory, so such
					// entries are dropped.
					File[] dirFiles = new File(dirPath).listFiles();
					if (dirFiles == null) {
						continue;
					}
					
					Map<String, Object> libDir = (Map<String, Object>) (libDescriptorslastModified.get(LIBDIR));
					if (libDir == null) {
						libDir = new LinkedHashMap<>();
					}
					
					Map<String, Long> concurrentLibFiles = new ConcurrentHashMap<>();
					
					// The listing is filtered in parallel into a ConcurrentHashMap because the
					// consumer runs on several threads.
					Stream.of(dirFiles).parallel().filter(dirFile -> {
						// This filter must stay identical to the one in librariesCoincide, or the
						// file counts compared there will differ.
						return !dirFile.isDirectory() && libexts.contains(FilenameUtils.getExtension(dirFile.getName()));
					}).forEach(file -> concurrentLibFiles.put(file.getName(), new File(file.getAbsolutePath()).lastModified()));
					// In test mode the files are sorted so that their order is always identical
					Map<String, Long> libFiles = TestHelper.isTestMode()? new TreeMap<>(concurrentLibFiles) : concurrentLibFiles;
					// The same directory seen in a later invocation replaces the earlier entry,
					// filtered with the union of all invocations' extensions.
					libDir.put(dirPath, libFiles);
					libDescriptorslastModified.put(LIBDIR, libDir);
				}
			}
		}
						
		// Create new directory
		// -------------------------------------------
		if (libDescriptorslastModified.isEmpty()) {
			// With no libraries nothing is written. A file left by an earlier run stays in place.
			return;
		}
		
		java.nio.file.Path glueDirectoryPath = SplitInvocationUtils.getOrCreateGlueDirectory(project);
		java.nio.file.Path md5LibrariesPath = glueDirectoryPath.resolve(MD5_LIBRARIES);	
		
		// Dump in new file
		// -------------------------------------------
		DumpSettings settings = DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();
		Dump generatedYaml = new Dump(settings);
		
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(md5LibrariesPath.toUri())))) {
			// Values are last-modified timestamps in milliseconds, written as block-style YAML.
			String yamlString = generatedYaml.dumpToString(libDescriptorslastModified);
			writer.write(yamlString);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static boolean librariesCoincide(IProject project) {
		// Obtain saved yaml map file
		// -------------------------------------------
		java.nio.file.Path librariesFile;
		// Must match the file written by createLibraryLastModified.
		librariesFile = Paths.get(project.getLocation().makeAbsolute().toOSString(), ".dvt", GLUE_DIRECTORY_NAME, MD5_LIBRARIES);
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		// The extensions here are the union over all invocations, the same set used to filter
		// the saved directory lists.
		Set<String> libexts = invocations.stream().map(BuildConfigManagerCommon::getLibExts).flatMap(Collection::stream).collect(Collectors.toSet());
		
		Map<String, Object> libDescriptorsLastModified = null;
		
		File lastModifiedLibraryFiles = librariesFile.toFile();
		
		if (!lastModifiedLibraryFiles.exists()) {
			// No saved timestamps means nothing to compare against, so the libraries are treated
			// as unchanged.
			return true;
		}
			
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(lastModifiedLibraryFiles))) {		
			Load load = new Load(LoadSettings.builder().build());
			Object content = load.loadFromInputStream(inputStream);
			
			if (content instanceof Map<?,?>) {
				libDescriptorsLastModified = (Map<String, Object>) (content);
			} else {
				// Content that is not a map, such as an empty document, is also treated as
				// unchanged.
				return true;
			}
		} catch (IOException e) {
			// A read failure leaves the map null, which the check below reports as unchanged.
			DVTLogger.INSTANCE.logError(e);
		}
		
		if ( libDescriptorsLastModified == null) {
			return true;
		}
		
		// Compare values (old and new)
		// -------------------------------------------
		for (Map.Entry<String, Object> libDescriptor : libDescriptorsLastModified.entrySet()) {			
			String libDescriptorKind = libDescriptor.getKey();
			
			if (LIBFILE.equals(libDescriptorKind)) {

				Map<String, Long> libFiles = (Map<String, Long>) libDescriptor.getValue();

				try {					
					// Throwing RuntimeException is the early exit from the parallel forEach. A
					// ClassCastException from unexpected YAML types is caught the same way and
					// also yields false.
					libFiles.entrySet()
					.parallelStream()
					.forEach(libFile -> {
						Long oldLastModified = libFile.getValue();
						String filePath = libFile.getKey();
						
						if (oldLastModified == null || filePath == null) {
							throw new RuntimeException();
						}
						
						// A deleted file reads as 0 and so differs from any real saved timestamp.
						Long newLastModified = new File(filePath).lastModified();
						if (!oldLastModified.equals(newLastModified)) {
							throw new RuntimeException();
						}
					});
				} catch (RuntimeException e) {
					return false;
				}				
			} else if (LIBDIR.equals(libDescriptorKind)) {
				Map<String, Map<String, Long>> libDirs = (Map<String, Map<String, Long>>) (libDescriptor.getValue());

				for (Map.Entry<String, Map<String, Long>> libDir : libDirs.entrySet()) {
					String dirPath = libDir.getKey();
					Map<String, Long> libFiles = libDir.getValue();
					
					if (dirPath == null || libFiles == null) {
						return false;
					}
					
					File[] listFiles = new File(dirPath).listFiles();
					
					if (listFiles == null) {
						return false;
					}
					
					// Added or removed files are detected by count only. A rename inside the
					// directory keeps the count and is caught only if the old name no longer
					// matches on disk.
					long listFileSize = Stream.of(listFiles).filter(dirFile -> {
						return !dirFile.isDirectory() && libexts.contains(FilenameUtils.getExtension(dirFile.getName()));
					}).count();
					
					// Check if there was a file added or deleted
					if (libFiles.size() != listFileSize) {
						return false;
					}
					
					java.nio.file.Path dir = Paths.get(dirPath);
					
					try {					
						libFiles.entrySet()
						.parallelStream()
						.forEach(libFileEntry -> {
							Long oldLastModified = libFileEntry.getValue();
							String filePath = libFileEntry.getKey();
							// The keys are bare file names, so they are resolved against the
							// directory. A missing file gives 0.
							Long newLastModified = new File(dir.resolve(filePath).toString()).lastModified();
							if (!oldLastModified.equals(newLastModified)) {
								throw new RuntimeException();
							}
						});
					} catch (RuntimeException e) {
						return false;
					}
				}
			}
		}
		
		
		return true;
	}
	
	
}
