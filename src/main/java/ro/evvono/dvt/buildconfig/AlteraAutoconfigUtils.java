/*
 * Runs Quartus autoconfiguration in these steps: read the revision name from a project file,
 * evaluate that revision's .qsf and any QIP files through an AlteraAutoconfigTCLInterp, and let
 * the shared AlteraAutoconfigModel collect the findings. The model writes into a temporary file
 * that is deleted on every exit path. The result starts as EMPTY and becomes OK once every file is
 * interpreted and written. Any exception is logged instead of rethrown, and the result becomes
 * ERROR.
 */
package ro.evvono.dvt.buildconfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.altera.autoconfig.AlteraAutoconfigModel;
import ro.evvono.dvt.altera.autoconfig.AlteraAutoconfigTCLInterp;
import ro.evvono.dvt.altera.autoconfig.AlteraFileType;
import ro.evvono.dvt.startup.core.DVTLogger;

public class AlteraAutoconfigUtils {
	private final static String NEW_LINE = System.lineSeparator();
	
	final static String QPF_SUFFIX = ".qpf";
	final static String QSF_SUFFIX = ".qsf";
	
	private static final String TEMP_FILE_NAME = "build_file";
	/**
	 * Matches a PROJECT_REVISION line; group 3 holds the revision name.
	 */
	private static final String PROJECT_REVISION_REGEX = "(PROJECT_REVISION\\s*=\\s*)(\\\"?)(\\w+)(\\\"?)(\\s*)";
	
	public static class QuartusProjectInfo {
		public QuartusProjectInfo(File[] quartusProjectFiles, Set<File> quartusRevisionFiles) {
			// The project name is the base name of the first file, so "top.qpf" gives "top"; an
			// empty array throws ArrayIndexOutOfBoundsException.
			this.projectName = FilenameUtils.getBaseName(quartusProjectFiles[0].getName());
			this.projectFiles = quartusProjectFiles;
			// Keys are bare file names, so two revision files with the same name in different
			// folders make toMap throw IllegalStateException.
			this.quartusRevisionNamesToFiles = quartusRevisionFiles.stream().collect(
					Collectors.toMap(File::getName, Function.identity()));
		}
		
		public void setProjectNatures(String[] dvtNatureIds) {
			dvtNatures = dvtNatureIds;
		}
		public String projectName;
		public File[] projectFiles;
		private Map<String, File> quartusRevisionNamesToFiles;
		public String[] dvtNatures;
	}
	
	/**
	 * Returns the revision from the first line that matches the pattern as a whole, for example
	 * PROJECT_REVISION = "top" gives "top". It returns null if no line matches, and leading spaces
	 * or trailing text keep a line from matching. The reader is closed in finally.
	 */
	public static String getRevisionNameFromProjectConfigFile(File projectConfigFile) throws Exception {
		BufferedReader input = new BufferedReader(new FileReader(projectConfigFile));
		try {
			Stream<String> fileLines = input.lines();
			Stream<String> revisionLines;
			
			revisionLines = fileLines.filter(new Predicate<String>() {
				@Override
				public boolean test(String s) {
					return s.matches(PROJECT_REVISION_REGEX);
				}
			});
			
			if(revisionLines == null) {
				return null;
			}
			Optional<String> firstRevision = revisionLines.findFirst();
			if(!firstRevision.isPresent()) {
				return null;
			}
			
			// The filter only tests lines, so a Matcher is built again here to pull out group 3.
			Pattern pattern = Pattern.compile(PROJECT_REVISION_REGEX);
			Matcher matcher = pattern.matcher(firstRevision.get());
			if(!matcher.matches()) {
				return null;
			}
			
			return matcher.group(3);
		} finally {
			input.close();
		}
	}
	
	public static AutoConfigResult getAlteraAutoConfigResultWithTclInterp(IProject project, String rootDirPath, String revisionName, List<String> additionalQIPFiles,
			BuildConfigParser.AutoConfigParameters parameters, boolean debugInfo, IProgressMonitor buildConfigMonitor) throws Exception {
		File tempBuildFile = null;
		AutoConfigResult result = new AutoConfigResult(AutoConfigResult.Status.EMPTY, AutoConfigResult.AlgorithmKind.ALTERA);
		try {
			// With rootDirPath "/work/proj" and revision "top", the script is
			// "/work/proj/top.qsf", and processFile receives "top.qsf" with the root as its
			// folder.
			String tclScriptPath = Path.fromOSString(rootDirPath).append(revisionName + QSF_SUFFIX).toOSString();
			tempBuildFile = File.createTempFile(TEMP_FILE_NAME, null);
			String tempBuildFilePath = tempBuildFile.getAbsolutePath();
			
			AlteraAutoconfigModel model = new AlteraAutoconfigModel(revisionName, project, rootDirPath, tempBuildFilePath, parameters, debugInfo);
			AlteraAutoconfigTCLInterp tclInterp = new AlteraAutoconfigTCLInterp(buildConfigMonitor, 
					project,
					model);

			tclInterp.setAlteraCurrentInterpretedFile(Paths.get(tclScriptPath).toFile().getName());
			// The QSF variable and the current file are set before processing, so that source
			// commands record the file that called them.
			tclInterp.setVar(tclInterp.getVariableName(AlteraFileType.QSF_FILE), rootDirPath, 131072);
			tclInterp.processFile(Paths.get(tclScriptPath).toFile().getName(), rootDirPath, parameters);
			
			for(String file : additionalQIPFiles) {
				File qipFile = new File(file);
				String qipParent = qipFile.getParent();
				// The QIP variable holds the QIP's own folder: the parent path if the path is
				// absolute, otherwise the root when the path has no parent, otherwise root plus
				// parent, so "ip/pll.qip" gives "/work/proj/ip".
				tclInterp.setVar(tclInterp.getVariableName(AlteraFileType.QIP_FILE), 
						(qipFile.isAbsolute() ? 
								qipParent :
								(qipParent == null ? rootDirPath : rootDirPath + File.separator + qipParent)), 131072);
				tclInterp.setAlteraCurrentInterpretedFile(file);
				tclInterp.processFile(file, rootDirPath, parameters);
			}
			
			// The build file is written only after every script has run, and the model's result is
			// appended before the finally block deletes the temporary file.
			model.writeBuildFile();
			result.append(model.getAutoconfigResult());
			result.setResultKind(AutoConfigResult.Status.OK);
		} catch (Exception e) {
			result.setResultKind(AutoConfigResult.Status.ERROR);
			DVTLogger.INSTANCE.logError("Auto-config - Quartus: ", e);
		} finally {
			if(tempBuildFile != null && tempBuildFile.exists()) {
				tempBuildFile.delete();
			}
		}
		return result;
	}
	
	

	/**
	 * Creates a TCL interpreter and runs all the requested IP files one by one.
	 * 
	 * @param project
	 * @param rootDirPath path to the root location of the project
	 * @param additionalQIPFiles list of paths relative to the root location
	 * @param parameters autoconfig parameters for the current process
	 * @param debugInfo true if the TCL interpreter is part of a debugged autoconfig
	 * @param buildConfigMonitor 
	 * @return the autoconfig result, with status ERROR if processing failed
	 */
	public static AutoConfigResult getIPFilesAutoConfigResult(IProject project, String rootDirPath,
			List<String> additionalQIPFiles, BuildConfigParser.AutoConfigParameters parameters, boolean debugInfo, IProgressMonitor buildConfigMonitor) {
		File tempBuildFile = null;
		AutoConfigResult result = new AutoConfigResult(AutoConfigResult.Status.EMPTY, AutoConfigResult.AlgorithmKind.ALTERA);
		try {
			tempBuildFile = File.createTempFile(TEMP_FILE_NAME, null);
			String tempBuildFilePath = tempBuildFile.getAbsolutePath();
			
			// The model has no revision name here, because only the IP files are interpreted and
			// no .qsf is read.
			AlteraAutoconfigModel model = new AlteraAutoconfigModel(null, project, rootDirPath, tempBuildFilePath, parameters, debugInfo);
			AlteraAutoconfigTCLInterp tclInterp = new AlteraAutoconfigTCLInterp(buildConfigMonitor, 
					project,
					model);
			
			for(String file : additionalQIPFiles) {
				// Each entry is resolved against the root: "ip/pll.qip" under "/work/proj" gives
				// folder "/work/proj/ip" and file name "pll.qip", and both are used for the
				// variable, the current file and processFile.
				IPath fileFullPath = Path.fromOSString(rootDirPath).append(file);
				IPath parentDir = fileFullPath.removeLastSegments(1);
				String alteraFileName = fileFullPath.lastSegment();
				tclInterp.setVar(tclInterp.getVariableName(AlteraFileType.QIP_FILE), parentDir.toOSString(), 131072);
				tclInterp.setAlteraCurrentInterpretedFile(alteraFileName);
				tclInterp.processFile(alteraFileName, parentDir.toOSString(), parameters);
			}
			
			model.writeBuildFile();
			result.append(model.getAutoconfigResult());
			result.setResultKind(AutoConfigResult.Status.OK);
		} catch (Exception e) {
			result.setResultKind(AutoConfigResult.Status.ERROR);
			DVTLogger.INSTANCE.logError("Auto-config - Quartus: ", e);
		} finally {
			if(tempBuildFile != null && tempBuildFile.exists()) {
				tempBuildFile.delete();
			}
		}
		return result;
	}

}
