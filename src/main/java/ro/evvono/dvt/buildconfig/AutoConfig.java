/*
 * Picks how to auto-configure a compilation root, then runs the per-language contributors that
 * build the result. getAutoConfigResult first tries the vendor project flows detected under the
 * root, through AlteraAutoconfigUtils and XilinxAutoconfigUtils. It returns their result when it
 * is OK or CANCELED; otherwise it falls back to one subclass instance per language nature of the
 * project. That fallback walks the scan directories, either breadth-first through
 * AutoConfigFileScan or depth-first through scanUsingDFS, and feeds files to scan before merging
 * each contributor's getResult. The two static TimeoutTimer objects split the time budget between
 * scanning and result building, and the static skip-compile filter is shared by all instances and
 * replaced on every init.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTProfilingUtils;

public abstract class AutoConfig {
	/**
	 * Used by getDirectives to split the reused invocation text into lines, whatever line ending
	 * it uses.
	 */
	private static final String ALL_LINE_SEPARATORS = "\r\n|\n\r|\n|\r";

	/**
	 * Severity tag that comment() places after the autoconfig prefix; ERROR gives a line starting
	 * '### AUTOCONFIG ERROR: '.
	 */
	public static enum CommentType {
		ERROR, WARNING;
	}

	/**
	 * This pattern is used so that we can replace blanks lines only.
	 */
	protected final static Pattern MULTIPLE_BLANK_LINE_PATTERN = Pattern.compile("([\\n\\r]+\\s*){3,}");

	/**
	 * Matches a "-work name" directive: the "-work" string, followed by white space and a word
	 * (letters, digits or underscores).
	 */
	protected final static Pattern WORK_REGEX_PATTERN = Pattern.compile("-work\\s+\\w+");

	/**
	 * Console notices printed when a vendor project flow fails or finds nothing, just before
	 * control falls through to the language-based scan.
	 */
	private static final String QUARTUS_FAIL_MESSAGE= "Could not perform Quartus project autoconfig, running default autoconfig...";
	private static final String QUARTUS_EMPTY_MESSAGE= "Quartus project autoconfig found no source files, running default autoconfig...";
	private static final String QUARTUS_DETECTED_MESSAGE= "Detected Quartus project root, running Quartus project autoconfig...";
	/**
	 * Built once when the class loads, so the section header names the force directive with a
	 * leading '+'.
	 */
	private static final String QUARTUS_QIPS_MESSAGE = new StringBuilder("+")
			.append(IBuildConfigParserConstants.Directive.DVT_AUTOCONFIG_FORCE_QUARTUS)
			.append(" specified, running Quartus autoconfig for *.qip files...").toString();

	/**
	 * Executable name looked up in each $PATH directory by getQuartusRootDir.
	 */
	private static final String QUARTUS_EXECUTABLE = "quartus";
	protected static final String QUARTUS_DEBUG_PREFIX = "Auto-config - Quartus: ";
	/**
	 * Serves both as the environment variable checked by getQuartusRootdirDirective and as the
	 * StrSubstitutor key in QUARTUS_TEMPLATE.
	 */
	protected static final String QUARTUS_ROOTDIR = "QUARTUS_ROOTDIR";

	/**
	 * Program names passed to getXilinxLibsHome; a match with either one decides whether a
	 * trailing separator is appended.
	 */
	protected static final String VIVADO = "vivado";
	protected static final String VIVADO_LIBS_DIR = "";
	protected static final String DVT_XILINX_HOME = "DVT_XILINX_HOME";
	/**
	 * Placeholder key that getXilinxDirectives fills with the '+'-joined upper-cased library
	 * names.
	 */
	protected static final String DVT_INIT_XILINX = "DVT_INIT_XILINX";
	protected static final String XILINX_ISE = "ise";
	protected static final String XILINX_LIBS_DIR = "";

	private static final String CANNOT_DETECT_HOME= "Unable to infer Xilinx installation location because no vivado or ise executable found in $PATH environment variable.\n";
	private static final String CANNOT_DETECT_QUARTUS_INSTALLATION = "Unable to infer Quartus installation location because no quartus executable was found in $PATH environment variable.\n";
	/**
	 * Template keys: MESSAGE holds an ERROR comment line or nothing, and COMMENTED holds '#' or
	 * nothing, so when no installation is found every generated directive line is commented out.
	 */
	private static final String MESSAGE = "message";
	private static final String COMMENTED = "commented";

	/**
	 * Expands to a blank line, the optional message, a +dvt_init_xilinx+<LIBS> line and a
	 * +dvt_env+DVT_XILINX_HOME=<home> line, each behind COMMENTED; libraries {a, b} give
	 * '+dvt_init_xilinx+A+B'.
	 */
	private static final String XILINX_TEMPLATE=
		"\n" + //
		"${" + MESSAGE + "}${" + COMMENTED + "}" + "+dvt_init_xilinx" + "+${"+DVT_INIT_XILINX+"}" + "\n" + //
		"${" + COMMENTED + "}" + "+dvt_env+"+DVT_XILINX_HOME+"=${"+DVT_XILINX_HOME+"}" + "\n";
	/**
	 * Same scheme as XILINX_TEMPLATE, with a single +dvt_setenv+QUARTUS_ROOTDIR=<dir> line.
	 */
	private static final String QUARTUS_TEMPLATE=
			"\n" + //
			"${" + MESSAGE + "}${" + COMMENTED + "}" + "+dvt_setenv+"+QUARTUS_ROOTDIR+"=${"+QUARTUS_ROOTDIR+"}" + "\n";


	/**
	 * Platform line separator used when joining generated text; input text is split with
	 * ALL_LINE_SEPARATORS instead, so every line ending is accepted.
	 */
	final static public String NEWLINE = System.lineSeparator();
	final static public String COMMENT_PREFIX = "### ";
	final static public String COMMENT_PREFIX_AUTOCONFIG = "### AUTOCONFIG ";
	final static public String TAG_SEPARATOR = ":";
	/**
	 * MessageFormat pattern for comment(): argument 0 is the CommentType name and argument 1 is
	 * the message.
	 */
	final static public String COMMENT_FORMAT= "### AUTOCONFIG {0}: {1}";

	/**
	 * Evaluated once when the class loads, so the 'INFO: ' prefix reflects the batch-mode flag as
	 * it was at that moment.
	 */
	final static public String AUTO_CONFIG_MSG_PREFIX = (BuildConfigManager.isBatchMode() ? "INFO: " : "") + "Auto-config - ";

	/**
	 * A {@link LinkedHashMap} keeps the insertion order, which is the order in which the language contributors
	 * are created and their results merged.
	 */
	private static final Map<LanguageKind, Class<? extends AutoConfig>> CONTRIBUTORS = new LinkedHashMap<LanguageKind, Class<? extends AutoConfig>>() {
		private static final long serialVersionUID = 1L;
		{
			// Contributor classes are created with newInstance in initContributors, so each one
			// needs an accessible no-argument constructor.
			put(LanguageKind.VLOG, AutoConfigVlog.class);
			put(LanguageKind.VHDL, AutoConfigVhdl.class);
			put(LanguageKind.E, AutoConfigE.class);
		}
	};

	/**
	 * Orders paths by their reversed OS path string; null paths come first.
	 */
	final static public Comparator<IPath> REVERSE_IPATH_COMPARATOR = new Comparator<IPath>() {
			@Override
			public int compare(IPath o1, IPath o2) {
				// The same reference, including two nulls, compares equal; after that, null sorts
				// before any path.
				if (o1 == o2) return 0;
				if (o1 == null) return -1;
				if (o2 == null) return 1;

				// Reversed strings are compared from the file-name end, so a/x.sv and b/x.sv
				// reverse to 'vs.x/a' and 'vs.x/b' and sort next to each other, ordered by the
				// differing directory character.
				final String o1String = new StringBuilder(o1.toOSString()).reverse().toString();
				final String o2String = new StringBuilder(o2.toOSString()).reverse().toString();

				return o1String.compareTo(o2String);
			}
	};

	/**
	 * Orders paths by their OS path string; null paths come first.
	 */
	final static public Comparator<IPath> NORMAL_IPATH_COMPARATOR = new Comparator<IPath>() {
			@Override
			public int compare(IPath o1, IPath o2) {
				if (o1 == o2) return 0;
				if (o1 == null) return -1;
				if (o2 == null) return 1;

				// Plain lexical order of the OS path strings, so /a/z.sv comes before /b/a.sv.
				final String o1String = new StringBuilder(o1.toOSString()).toString();
				final String o2String = new StringBuilder(o2.toOSString()).toString();

				return o1String.compareTo(o2String);
			}
	};

	private IProject fProject;
	/**
	 * Set by init; getExtensions, getCompilationRoot and getDirectives read it, so init must have
	 * run first.
	 */
	private BuildConfigParser.AutoConfigParameters fParameters;
	private LanguageKind fLanguage;
	/**
	 * Static, so every contributor shares one filter; each init overwrites it, and shouldSkip uses
	 * the filter that was set last.
	 */
	private static SkipCompileFilter fSkipCompileFilter;
	/**
	 * Include directories of the invocation as IPaths, filled by init and read by
	 * isUserDefinedIncdir and isFileInUserDefinedIncdir.
	 */
	private Set<IPath> fIncdirs;

	/**
	 * Creates a new AutoConfig instance for each language enabled for the given project,
	 * calls {@link AutoConfig#scan(IPath)} for each input file and then sorts the input files.
	 *
	 * @param paths The collection to be sorted. On output, it holds the scanned files grouped and sorted per
	 *              language, followed by the files no language accepted.
	 */
	public static void scanAndSortFilePaths(IProject project, BuildConfigParser.AutoConfigParameters parameters,
			List<IPath> paths) {

		// Null or empty input leaves the list untouched and creates no contributors.
		if(paths == null || paths.isEmpty()) {
			return;
		}

		try {
			// Fresh contributors are created for each call, so no scanned state carries over from
			// earlier runs.
			final Map<LanguageKind, AutoConfig> contributors = initContributors(project, parameters);
			// EnumMap iterates in LanguageKind declaration order, and that order, not the
			// contributor order, sets the order of the language groups in the output.
			final Map<LanguageKind, List<IPath>> scannedFiles = new EnumMap<>(LanguageKind.class);
			final List<IPath> notScannedFiles = new ArrayList<IPath>();

			for (IPath path : paths) {
				boolean wasScanned = false;

				// Contributors are tried in CONTRIBUTORS order, limited to the languages whose
				// nature the project has.
				for (AutoConfig autoConfig : contributors.values()) {
					// the first contributor that accepts the file scans it
					if ((validExtension(path.toOSString(), autoConfig.getExtensions())
							|| autoConfig.shouldScanFile(path))) {
						wasScanned = true;

						// scan only records the file; the ordering happens later in
						// sortGraphUsingDegree.
						autoConfig.scan(path);

						// Gets or creates the per-language list; the put below registers a new
						// list so that later files of that language append to it.
						final List<IPath> scannedFileList = scannedFiles.containsKey(autoConfig.fLanguage) ?
								scannedFiles.get(autoConfig.fLanguage) : new ArrayList<IPath>();

						if(!scannedFiles.containsKey(autoConfig.fLanguage)) {
							scannedFiles.put(autoConfig.fLanguage, scannedFileList);
						}

						scannedFileList.add(path);
						// Stops at the first contributor that accepts the file, so a file appears
						// in at most one language group.
						break;
					}
				}

				if(!wasScanned) {
					notScannedFiles.add(path);
				}
			}

			// The caller's list is rebuilt in place: each language's sorted files in EnumMap
			// order, then the unaccepted files in their input order.
			paths.clear();
			for(Map.Entry<LanguageKind, List<IPath>> entry : scannedFiles.entrySet()) {
				final LanguageKind lk = entry.getKey();
				final List<IPath> scannedFileList = entry.getValue();

				// Sorts the sublist in place before it is appended.
				contributors.get(lk).sortGraphUsingDegree(scannedFileList);
				paths.addAll(scannedFileList);
			}

			paths.addAll(notScannedFiles);

		}
		catch (InstantiationException | IllegalAccessException | CoreException e) {
			// The checked exceptions caught here can only come from initContributors, which runs
			// before the list is touched, so on these failures paths stays as given.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the OK or CANCELED result of a vendor flow directly, or else the merged language
	 * results, which start as EMPTY; any Throwable becomes an ERROR result whose text is
	 * '#'-prefixed lines.
	 */
	public static AutoConfigResult getAutoConfigResult(IProject project, BuildConfigParser.AutoConfigParameters parameters) {
		try {
			IProgressMonitor buildConfigMonitor = BuildConfigManager.getProgressMonitor(project);
			// Scanning gets nine tenths of the timeout in milliseconds: timeoutSeconds 60 gives
			// 1000*60*9/10 = 54000 ms, computed in long with the multiplications first so nothing
			// is lost to integer division early.
			AutoConfig.scanningTimer.schedule(1000L * parameters.timeoutSeconds * 9L / 10L);
			final String compilationRootPath = parameters.compilationRoot.toOSString();
			final String scanMessage = AUTO_CONFIG_MSG_PREFIX + "Scanning: " + compilationRootPath;

			// Marks the start of the autoconfig run on the console before any of its messages.
			DVTBuildConsoleRegistry.getConsole(project).buildAutoConfigStart();

			DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(project);
			buildConsole.print(scanMessage);

			buildConfigMonitor.subTask(scanMessage);

			// attempt to get infos about the project on this compilation root, decide which autoconfig method to use
			AutoconfigCompilationRootInfo infoForDirectory = AutoconfigCompilationRootInfo.computeInfoForDirectory(parameters.compilationRoot.toFile(), AutoConfig.scanningTimer);

			// check whether Quartus autoconfig is disabled, Quartus debug output is requested or Quartus autoconfig is forced
			boolean alteraAutoconfigDisabled = (boolean) BuildConfigManager.getDVTConfig(project, parameters.invocation, IBuildConfigParserConstants.Directive.DVT_AUTOCONFIG_DISABLE_QUARTUS);
			// Disable wins over force: with the disable directive set, neither vendor branch below
			// runs, even when the force directive is on.
			boolean debugInfo = (boolean) BuildConfigManager.getDVTConfig(project, parameters.invocation, IBuildConfigParserConstants.Directive.QUARTUS_DEBUG);
			final boolean initQuartus = (boolean) BuildConfigManager.getDVTConfig(project, parameters.invocation, IBuildConfigParserConstants.Directive.DVT_AUTOCONFIG_FORCE_QUARTUS);

			// A null info skips both this branch and the later vendor branch.
			if (!alteraAutoconfigDisabled && infoForDirectory != null) {
				if (infoForDirectory.isQuartusProject) {
					// QUARTUS PROJECT
					buildConsole.printSection(QUARTUS_DETECTED_MESSAGE);

					// An explicit non-empty revision overrides the one read from the first
					// detected project file.
					Object quartusProjectRevision = BuildConfigManager.getDVTConfig(project, parameters.invocation, IBuildConfigParserConstants.Directive.DVT_AUTOCONFIG_QUARTUS_PROJECT_REVISION);
					final List<String> qipFiles = BuildConfigManager.getAlteraAutoconfigQipFiles(project, parameters.invocation);
					String revisionName = null;
					if(quartusProjectRevision instanceof String && !((String)quartusProjectRevision).isEmpty()) {
						revisionName = (String)quartusProjectRevision;
					}
					else {
						revisionName = AlteraAutoconfigUtils.getRevisionNameFromProjectConfigFile(infoForDirectory.quartusProjectInfo.projectFiles[0]);
					}

					// Each failure in this branch only prints a message and falls through to the
					// next stage; none of them returns an error.
					if(revisionName == null) {
						buildConsole.print("Auto-config - Quartus: " + "Could not find project revision.");
						buildConsole.print(QUARTUS_DEBUG_PREFIX + QUARTUS_FAIL_MESSAGE);
					}
					else {
						// The revision file is expected directly in the compilation root, so
						// revision top gives <root>/top.qsf.
						File projectRevisionFile = new File(compilationRootPath, revisionName + ".qsf");
						if(!projectRevisionFile.exists()) {
							buildConsole.print(QUARTUS_DEBUG_PREFIX + "Could not find project revision file: " + projectRevisionFile.getAbsolutePath());
							buildConsole.print(QUARTUS_DEBUG_PREFIX + QUARTUS_FAIL_MESSAGE);
						}
						else {
							// print the scan root(s) before running the Tcl based autoconfig, which may be interrupted by the time-out
							List <String> qipSearchPaths = BuildConfigManager.getAlteraAutoconfigQipSearchPaths(project, parameters.invocation);
							if ((qipSearchPaths != null) && (!qipSearchPaths.isEmpty())) {
								buildConsole.print(QUARTUS_DEBUG_PREFIX + "Scan roots:\n\t" + qipSearchPaths.stream().collect(Collectors.joining("\n\t")));
							}

							AutoConfigResult result = AlteraAutoconfigUtils.getAlteraAutoConfigResultWithTclInterp(project, compilationRootPath, revisionName, qipFiles, parameters, debugInfo, buildConfigMonitor);

							// CANCELED is returned as well, so a user cancel stops the whole
							// autoconfig instead of falling back.
							if(result.getResultKind() == AutoConfigResult.Status.OK || result.getResultKind() == AutoConfigResult.Status.CANCELED) {
								return result;
							}
							else if(result.getResultKind() == AutoConfigResult.Status.EMPTY) {
								buildConsole.print(QUARTUS_DEBUG_PREFIX + QUARTUS_EMPTY_MESSAGE);
							}
							else {
								buildConsole.print(QUARTUS_DEBUG_PREFIX + QUARTUS_FAIL_MESSAGE);
							}
						}
					}
				} else if (initQuartus) {
					// QUARTUS IPS ONLY
					buildConsole.printSection(QUARTUS_QIPS_MESSAGE);

					// Without a detected project, the force directive runs only the IP-file flow
					// on the configured qip files.
					final List <String> qipFiles = BuildConfigManager.getAlteraAutoconfigQipFiles(project, parameters.invocation);
					AutoConfigResult result = AlteraAutoconfigUtils.getIPFilesAutoConfigResult(project, compilationRootPath, qipFiles, parameters, debugInfo, buildConfigMonitor);

					if(result.getResultKind() == AutoConfigResult.Status.OK || result.getResultKind() == AutoConfigResult.Status.CANCELED) {
						return result;
					}
					else if(result.getResultKind() == AutoConfigResult.Status.EMPTY) {
						buildConsole.print(QUARTUS_DEBUG_PREFIX + QUARTUS_EMPTY_MESSAGE);
					}
					else {
						buildConsole.print(QUARTUS_DEBUG_PREFIX + QUARTUS_FAIL_MESSAGE);
					}
				}
			}

			// Checked between stages so that a cancel during a vendor flow that fell back does not
			// start the next stage.
			if (buildConfigMonitor.isCanceled()) {
				return AutoConfigResult.CANCELED;
			}

			// XILINX PROJECT
			boolean xilinxAutoconfigDisabled = (boolean) BuildConfigManager.getDVTConfig(project, parameters.invocation,IBuildConfigParserConstants.Directive.DVT_AUTOCONFIG_DISABLE_XILINX);
				// isVivadoProject takes precedence over isISEProject when both are set.
				if (!xilinxAutoconfigDisabled && infoForDirectory!=null) {
				XilinxAutoconfigUtils.XilinxProjectInfo xilinxProjectInfo = null;
					if (infoForDirectory.isVivadoProject) {
					xilinxProjectInfo = infoForDirectory.vivadoProjectInfo;
					} else if (infoForDirectory.isISEProject) {
					xilinxProjectInfo = infoForDirectory.iseProjectInfo;
					}

				if(xilinxProjectInfo != null) {
					final String xilinxToolName = xilinxProjectInfo.projectType.getXilinxTool();

					buildConsole.printSection("Detected Xilinx " + xilinxToolName + " project root, running Xilinx project autoconfig");

						AutoConfigResult result = XilinxAutoconfigUtils.getXilinxAutoConfigResult(project, compilationRootPath, xilinxProjectInfo, parameters, buildConsole, buildConfigMonitor);

						// Same status handling as the first vendor flow: OK or CANCELED ends the
						// run, while EMPTY and any other status fall back with a message.
						if (result.getResultKind() == AutoConfigResult.Status.OK || result.getResultKind() == AutoConfigResult.Status.CANCELED) {
							return result;
						} else if (result.getResultKind() == AutoConfigResult.Status.EMPTY) {
							buildConsole.print("Xilinx " + xilinxToolName + " project autoconfig found no source files, running default autoconfig...");
						} else {
							buildConsole.print("Could not perform Xilinx " + xilinxToolName + " project autoconfig, running default autoconfig...");
						}
					}
				}

			if (buildConfigMonitor.isCanceled()) {
				return AutoConfigResult.CANCELED;
			}

			/*
			 * INITIALIZE LANGUAGE CONTRIBUTORS
			 */
			final Map<LanguageKind, AutoConfig> contributors = initContributors(project, parameters);

			// In the depth-first walk this is the deepest nesting of symlinked directories that is
			// entered; 0 or less means no linked directory is entered.
			final int followSymlinksDepth = (int) BuildConfigManager.getDVTConfig(project, parameters.invocation,IBuildConfigParserConstants.Directive.FOLLOW_SYMLINKS);

			final boolean disableScanUsingBfs = (boolean) BuildConfigManager.getDVTConfig(project, parameters.invocation,IBuildConfigParserConstants.Directive.DVT_AUTOCONFIG_DISABLE_BFS_SCAN);

			// Breadth-first scanning is the default; scanUsingDFS runs only when the disable-BFS
			// directive is set.
			if(!disableScanUsingBfs) {
				final AutoConfigFileScan autoConfigFileScan = new AutoConfigFileScan(parameters, buildConfigMonitor, buildConsole, contributors, followSymlinksDepth);
				autoConfigFileScan.start();
			}
			else {
				scanUsingDFS(parameters, buildConfigMonitor, buildConsole, contributors, followSymlinksDepth);
			}


			// The value stop returns is added to the result-stage budget below.
			final long remainingTimeFromScanning = AutoConfig.scanningTimer.stop();
			// 1000 work units are split into one step per contributor plus one; three contributors
			// give 1000/4 = 250 per step, and this first step covers scanning.
			int deltaStep = 1000 / (contributors.keySet().size() + 1); //one step is always reserved for computing the result
			buildConfigMonitor.worked(deltaStep);

			if (buildConfigMonitor.isCanceled()) {
				return AutoConfigResult.CANCELED;
			}

			/*
			 *  CREATE THE RESULT
			 */
			AutoConfigResult globalResult = new AutoConfigResult(AutoConfigResult.Status.EMPTY);
			// The result stage gets a tenth of the timeout plus the carried-over time: 60 s with
			// 5000 ms left gives 6000 + 5000 = 11000 ms.
			AutoConfig.creatingResultTimer.schedule(1000L * parameters.timeoutSeconds * 1L / 10L + remainingTimeFromScanning);

			// Results merge in initContributors order, which follows CONTRIBUTORS.
			for (Map.Entry<LanguageKind, AutoConfig> entry : contributors.entrySet()) {
				if (buildConfigMonitor.isCanceled()) {
					return AutoConfigResult.CANCELED;
				}

				final LanguageKind langKind = entry.getKey();
				final AutoConfig langAutoConfig = entry.getValue();
				final String langMessage = AUTO_CONFIG_MSG_PREFIX + langKind + ": " + compilationRootPath;

				buildConsole.print(langMessage);
				buildConfigMonitor.subTask(langMessage);

				final AutoConfigResult langResult = langAutoConfig.getResult(parameters);

				// With no contributors, the loop never runs and the result stays EMPTY.
				globalResult.merge(langResult);
				buildConfigMonitor.worked(deltaStep);
			}

			AutoConfig.creatingResultTimer.stop();

			return globalResult;
		}
		catch(Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			// The text reads like '# java.lang.IllegalStateException: msg' followed by a pointer
			// to the log; a null message drops the ': ' part.
			return new AutoConfigResult(AutoConfigResult.Status.ERROR).append("# ").append(e.getClass().getName()).
					append(e.getMessage() == null ? "" : (": " + e.getMessage())).append(AutoConfig.NEWLINE).append("# More details are available in the logfile.");
		}
	}

	/**
	 * Walks each root of autoconfigScanDirs depth-first with Files.walkFileTree, following links,
	 * offers every file to the contributors, and stops on timeout or cancel.
	 */
	private static void scanUsingDFS(final BuildConfigParser.AutoConfigParameters parameters, final IProgressMonitor buildConfigMonitor, final DVTBuildConsole buildConsole, final Map<LanguageKind, AutoConfig> contributors,
			final int followSymlinksDepth) {
		FileVisitor<Path> fv = new FileVisitor<Path>() {

			private long enterDirectoryTimeStamp;
			private long leaveDirectoryTimeStamp;
			// Counts the symlinked directories entered on the current path; postVisitDirectory
			// undoes the increment for each linked directory that was walked.
			private int nrOfNestedSymlinks;

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
				// An unreadable file or directory is skipped and the walk goes on.
				return FileVisitResult.SKIP_SUBTREE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				IPath sourcePath = null;
				// sourcePath is the resolved real path, used to recognise a file reached twice,
				// for example through a linked directory; symlinked files keep it null and are
				// never recorded.
				if(Files.isSymbolicLink(file) == false) {
					sourcePath = org.eclipse.core.runtime.Path.fromOSString(file.toRealPath().toString());
				}

				for(AutoConfig autoConfig: contributors.values()) {
					// Unlike scanAndSortFilePaths, each contributor is offered the file; reaching
					// a contributor that already scanned this real path ends the loop for it and
					// all later ones.
					if(sourcePath != null && autoConfig.getScannedFiles() != null && autoConfig.getScannedFiles().contains(sourcePath)) {
						break;
					}

					final IPath filePath = org.eclipse.core.runtime.Path.fromOSString(file.toString());
					// A file rejected by the shared skip-compile filter leaves the loop before any
					// remaining contributor sees it.
					if(shouldSkip(filePath, true)) {
						break;
					}

					// An extension match on the file name or the contributor's own shouldScanFile
					// selects scan; otherwise the path is recorded as skipped for that
					// contributor.
					if(!validExtension(file.getFileName().toString(), autoConfig.getExtensions())
							&& !autoConfig.shouldScanFile(filePath)) {
						autoConfig.addSkippedPath(filePath);
					}
					else {
						autoConfig.scan(filePath);

						if(sourcePath != null) {
							// Recording the real path lets the check above recognise the same file
							// when it is reached by another route.
							autoConfig.addScannedFiles(sourcePath);
						}
					}
				}

				// The timeout is checked after each file, so a long scan ends the walk with
				// whatever was gathered so far.
				if(AutoConfig.scanningTimer.isTimeout()) {
					return FileVisitResult.TERMINATE;
				}

				return buildConfigMonitor.isCanceled() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				final IPath dirPath = org.eclipse.core.runtime.Path.fromOSString(dir.toString());

				// With SCAN debugging on, each directory entry is logged and its time stamp taken.
				if (parameters.autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN)) {
					buildConsole.print("Scanning " + dir.toString());
					enterDirectoryTimeStamp = System.currentTimeMillis();
				}
				buildConfigMonitor.subTask(dir.toString());

				// A skipped directory's subtree is pruned, so the VLOG contributor records only
				// the directories that pass the filter.
				if(shouldSkip(dirPath, false)) {
					return buildConfigMonitor.isCanceled() ? FileVisitResult.TERMINATE : FileVisitResult.SKIP_SUBTREE;
				}
				else if(contributors.containsKey(LanguageKind.VLOG)){
					((AutoConfigVlog)contributors.get(LanguageKind.VLOG)).addVisitedDirectory(dir);
				}

				// With followSymlinksDepth 2, a link inside a link is entered (count 2), but a
				// third nested link makes the count 3, which is decremented back and skipped; with
				// 0 or less, every linked directory is skipped.
				if(Files.isSymbolicLink(dir)) {
					nrOfNestedSymlinks++;
					if(followSymlinksDepth > 0) {
						if(nrOfNestedSymlinks > followSymlinksDepth) {
							nrOfNestedSymlinks--;
							return buildConfigMonitor.isCanceled() ? FileVisitResult.TERMINATE : FileVisitResult.SKIP_SUBTREE;
						}
					}
					else {
						return buildConfigMonitor.isCanceled() ? FileVisitResult.TERMINATE : FileVisitResult.SKIP_SUBTREE;
					}
				}

				return buildConfigMonitor.isCanceled() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				// Undoes the preVisitDirectory increment for a linked directory that was walked.
				if(Files.isSymbolicLink(dir)) {
					nrOfNestedSymlinks--;
				}

				if (parameters.autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN)) {
					leaveDirectoryTimeStamp = System.currentTimeMillis();
					buildConsole.print("Done " + dir.toString() + " [" + (leaveDirectoryTimeStamp - enterDirectoryTimeStamp) + " ms]");
				}

				// A listing error passed in exc is ignored and the walk continues.
				return FileVisitResult.CONTINUE;
			}
		};

		// keep only the scan directories that are not nested inside another scan directory
		java.util.List<Path> result = new ArrayList<>();
		final List<String> autoconfigScanDirs = parameters.autoconfigScanDirs;
		// With no scan directories configured, nothing is walked.
		if (autoconfigScanDirs != null && !autoconfigScanDirs.isEmpty()) {
			// Paths are made absolute and normalized so that the prefix test below compares like
			// with like.
			List<Path> autoconfigPaths = autoconfigScanDirs.stream().map(x -> Paths.get(x).toAbsolutePath().normalize()).collect(Collectors.toList());
			// Lexical order puts a directory right before the entries it contains, as in /a, /a/b,
			// /c.
			autoconfigPaths.sort(new Comparator<Path>() {

				@Override
				public int compare(Path o1, Path o2) {
					return o1.toString().compareTo(o2.toString());
				}
			});

			// Path.startsWith compares whole name elements, so /a/b counts as inside /a but /ab
			// does not; nested or duplicate entries are nulled, and a non-nested entry becomes the
			// new base.
			Path basePath = autoconfigPaths.get(0);
			for(int i = 1; i < autoconfigPaths.size(); i++) {
				Path path = autoconfigPaths.get(i);
				if(path.startsWith(basePath)) {
					autoconfigPaths.set(i, null);
				}
				else {
					basePath = path;
				}
			}

			result = autoconfigPaths.stream().filter(x -> x!=null).collect(Collectors.toList());
		} else {
			result = Collections.emptyList();
		}

		try {
			for (Path dirName : result) {
				// FOLLOW_LINKS lets the walker enter linked directories, while the visitor's own
				// depth limit decides which of them are walked; an IOException from any root ends
				// the loop, so later roots are not walked.
				Set<FileVisitOption> options = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
				Files.walkFileTree(dirName, options, Integer.MAX_VALUE, fv);
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	/**
	 * Returns the reused invocation text with the user-written text of top files removed from
	 * their lines, framed by newlines.
	 */
	protected String getDirectives() {
		// The split pattern tries "\r\n" and "\n\r" before "\n" and "\r", so either pair counts
		// as one break. Arrays.asList gives
		// a fixed-size list, so set works here but add or remove would throw.
		final List<String> linesReuseText = Arrays.asList(getParameters().reuseText.split(AutoConfig.ALL_LINE_SEPARATORS));

		// Top files of both VLOG and VHDL are considered, whatever this contributor's language is.
		final List<BuildConfigProperty> properties = new ArrayList<>();
		properties.addAll(BuildConfigManager.getTopFiles(getParameters().invocation, LanguageKind.VLOG));
		properties.addAll(BuildConfigManager.getTopFiles(getParameters().invocation, LanguageKind.VHDL));
		for(BuildConfigProperty property : properties) {
			final BuildConfigToken token = (BuildConfigToken) property.getAttribute("ATTRIBUTE_TOKEN");
			if(token == null) {
				continue;
			}

			final String filenameContainingInvocation = getParameters().invocation.getFilename();
			final String filenameContainingFile = token.getFilename();
			// Only tokens from the same file as the invocation can map onto its lines.
			if(filenameContainingFile == null || !filenameContainingFile.equals(filenameContainingInvocation)) {
				continue;
			}

			final int lineIndex = token.getLine() - getParameters().invocation.getLine();
			if(lineIndex >= linesReuseText.size() || lineIndex < 0) {
				continue;
			}

			final String line = linesReuseText.get(lineIndex);
			// Lines mentioning -uvm or -ovm keep the token.
			if(line.contains("-uvm") || line.contains("-ovm")) {
				continue;
			}

			// Removes every occurrence of the token text on that line; String.replace matches
			// literally, not as a regex.
			linesReuseText.set(lineIndex, line.replace(token.getText(), ""));
		}

		final StringBuilder headerDirectivesSB = new StringBuilder();
		// Lines 'a' and 'b' give NEWLINE a NEWLINE b NEWLINE.
		headerDirectivesSB.append(AutoConfig.NEWLINE).append(linesReuseText.stream().collect(Collectors.joining(AutoConfig.NEWLINE)));
		headerDirectivesSB.append(AutoConfig.NEWLINE);

		final String headerDirectives = headerDirectivesSB.toString();

		return headerDirectives;
	}

	/**
	 * Prefers the token text as the user wrote it, and falls back to the property value when there
	 * is no BuildConfigToken or its text is null.
	 */
	protected String getTokenOrPath(BuildConfigProperty property) {
		final Object token = property.getAttribute("ATTRIBUTE_TOKEN");
		final String path = property.getValue();

		if(!(token instanceof BuildConfigToken)) {
			return path;
		}

		final String text = ((BuildConfigToken)token).getText();
		if(text != null) {
			return text;
		}

		return path;
	}

	/**
	 * Keys are property values as IPaths and values are the user-written text; LinkedHashMap keeps
	 * the getTopFiles order, and a repeated path keeps its first position but takes the last text.
	 */
	protected Map<IPath, String> computeUserSpecifiedTopFiles(LanguageKind languageKind, Predicate<? super BuildConfigProperty> predicate) {
		final List<BuildConfigProperty> filteredTopProperties = BuildConfigManager.getTopFiles(getParameters().invocation, languageKind)
				.stream().filter(predicate).collect(Collectors.toList());

		/*
		 * Maps each top file path to the text the user wrote for it.
		 */
		final Map<IPath, String> userSpecifiedTops = new LinkedHashMap<>();
		for (BuildConfigProperty property : filteredTopProperties) {
			final IPath pathUserSpecifiedTop = new org.eclipse.core.runtime.Path(property.getValue());
			final String stringUserSpecifiedTop = getTokenOrPath(property);

			userSpecifiedTops.put(pathUserSpecifiedTop, stringUserSpecifiedTop);
		}
		return userSpecifiedTops;
	}

	/**
	 * Initializes auto-config information collector for recognized language natures.
	 */
	private static Map<LanguageKind, AutoConfig> initContributors(IProject project,
			BuildConfigParser.AutoConfigParameters parameters) throws CoreException, InstantiationException,
			IllegalAccessException {
		// LinkedHashMap keeps CONTRIBUTORS order, which sets both the order in which files are
		// offered and the order in which results merge.
		final Map<LanguageKind, AutoConfig> contributors = new LinkedHashMap<>();

		for (Map.Entry<LanguageKind, Class<? extends AutoConfig>> entry : AutoConfig.CONTRIBUTORS.entrySet()) {
			final LanguageKind language = entry.getKey();

			// Only languages whose nature the project has get a contributor; with none, the map is
			// empty.
			if (project.hasNature(language.NATURE_ID)) {
				final AutoConfig instance = entry.getValue().newInstance();
				// init must run before the instance is used, since it sets the parameters,
				// language, include directories and the shared skip filter.
				instance.init(project, parameters, language);
				contributors.put(language, instance);
			}
		}
		return contributors;
	}

	/**
	 * Case-sensitive suffix match: '.sv' matches 'a.sv' but not 'A.SV', and a null set matches
	 * nothing; callers pass both bare names and full OS paths, which works because only the end is
	 * compared.
	 */
	public static boolean validExtension(final String filename, final Set<String> extensions) {
		if(extensions == null) {
			return false;
		}

		for(String extension : extensions) {
			if(filename.endsWith(extension)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Shared by all instances and all calls; getAutoConfigResult schedules and stops both timers,
	 * and the depth-first visitor polls scanningTimer for a timeout.
	 */
	protected static final TimeoutTimer scanningTimer = new TimeoutTimer();
	protected static final TimeoutTimer creatingResultTimer = new TimeoutTimer();


	private void init(IProject project, BuildConfigParser.AutoConfigParameters parameters, LanguageKind language) {
		fParameters = parameters;
		fProject = project;
		fLanguage = language;
		// Overwrites the static filter for every contributor, including those created earlier.
		fSkipCompileFilter = BuildConfigManager.getSkipCompileFilter(project, parameters.invocation);

		final List<String> incdirs = BuildConfigManager.getIncdirs(project, parameters.invocation);
		// The set is created before the empty check, so fIncdirs is non-null after init.
		fIncdirs = new HashSet<IPath>(incdirs.size());
		if(incdirs.isEmpty()) {
			return;
		}

		for(String incdir : incdirs) {
			fIncdirs.add(org.eclipse.core.runtime.Path.fromOSString(incdir));
		}
	}

	public boolean isWildcardSortingAutoconfig() {
		return fParameters != null ? fParameters.isWildcardSortingAutoconfig : false;
	}

	public BuildConfigParser.AutoConfigParameters getParameters() {
		return fParameters;
	}

	public IProject getProject() {
		return fProject;
	}

	public void setProject(IProject project) {
		this.fProject = project;
	}

	public IPath getCompilationRoot() {
		return fParameters.compilationRoot;
	}

	/**
	 * Looks up this language's extension set; a missing entry yields null, which validExtension
	 * treats as no match.
	 */
	protected Set<String> getExtensions() {
		return fParameters.extensionsMap.get(fLanguage);
	}

	/**
	 * Should store input files in an internal data structure instead of directly sorting them.
	 */
	protected abstract void scan(IPath resource);
	/**
	 * The depth-first walk uses these two to record real paths; a null from getScannedFiles is
	 * treated as nothing recorded yet.
	 */
	protected abstract void addScannedFiles(IPath resource);
	protected abstract Set<IPath> getScannedFiles();

	/**
	 * Used to actually sort the input files stored via {@link AutoConfig#scan(IPath)}.
	 */
	protected abstract void sortGraphUsingDegree(List<IPath> paths);
	/**
	 * Called once per contributor after scanning, while creatingResultTimer runs.
	 */
	protected abstract AutoConfigResult getResult(BuildConfigParser.AutoConfigParameters parameters);

	/**
	 * Check if the resource should be skipped using the skip-compile filter of the current invocation.
	 *
	 * @return true if the resource must be skipped
	 */
	public static boolean shouldSkip(IPath resource, boolean isFile) {
		// With no filter set, nothing is skipped; otherwise the path is checked through a
		// ParserPath built from its OS string, with isFile telling files from directories.
		if(fSkipCompileFilter != null) {
			if(fSkipCompileFilter.shouldSkip(new ParserPath(resource.toOSString()), isFile)) {
				return true;
			}
		}
		return false;
	}


	public boolean isUserDefinedIncdir(IPath resource) {
		// Exact IPath equality: the path must equal an include directory as stored by init, with
		// no resolution.
		return fIncdirs.contains(resource);
	}

	public boolean isFileInUserDefinedIncdir(String fileName) {
		// Returns true as soon as fileName exists under any include directory, so incdir /inc and
		// 'pkg.svh' checks /inc/pkg.svh; an empty set returns false.
		for(IPath incdir : fIncdirs) {
			java.nio.file.Path fullPath = Paths.get(incdir.toOSString(), fileName);
			if(fullPath.toFile().exists()) {
				return true;
			}
		}

		return false;
	}


	protected static String comment(CommentType commentType, String message) {
		// comment(ERROR, "x") gives '### AUTOCONFIG ERROR: x'; the message is passed as an
		// argument, so its quotes and braces are inserted as they are.
		return MessageFormat.format(COMMENT_FORMAT, commentType.toString(), message);
	}

	public static String getXilinxDirectives(Set<String> requiredXilinxLibs, Invocation invocation) {
		// No required libraries means no directives at all.
		if(requiredXilinxLibs.isEmpty()) {
			return "";
		}

		// A value set in the invocation environment takes precedence over $PATH detection.
		String xilinxHome = BuildConfigManager.getenv(invocation, DVT_XILINX_HOME);

		if(xilinxHome == null || xilinxHome.isEmpty()) {
			// The vivado lookup runs first, and the ise lookup runs only if it found nothing.
			xilinxHome = getXilinxLibsHome("vivado");
		}

		if(xilinxHome.isEmpty()) {
			xilinxHome = getXilinxLibsHome("ise");
		}

		final Map<String, String> varMap = new HashMap<>();
		// When nothing is found, the directive lines are commented out behind an ERROR message and
		// a placeholder path is filled in.
		if(xilinxHome.isEmpty()) {
			varMap.put(COMMENTED, "#");
			varMap.put(MESSAGE, comment(CommentType.ERROR, CANNOT_DETECT_HOME));
			xilinxHome = "/path/to/xilinx/ISE";
		}
		else {
			varMap.put(COMMENTED, "");
			varMap.put(MESSAGE, "");
		}
		varMap.put(DVT_XILINX_HOME, xilinxHome);
		// {a, b} gives 'A+B', in the set's iteration order.
		varMap.put(DVT_INIT_XILINX, joinUppercase(requiredXilinxLibs));

		return StrSubstitutor.replace(XILINX_TEMPLATE, varMap);
	}

	/**
	 * Joins the upper-cased elements with "+".
	 */
	protected static String joinUppercase(final Collection<String> c) {
		StringBuilder result = new StringBuilder();

		for (String xilinxLib : c) {
			result.append(xilinxLib.toUpperCase()).append("+");
		}
		// Removes the '+' appended after the last element.
		result.deleteCharAt(result.lastIndexOf("+"));

		return result.toString();
	}


	/**
	 * Finds the parent of the $PATH directory that contains the given Xilinx executable, with a trailing separator.
	 *
	 * @param progName e.g., vivado or ise
	 * @return the location, or an empty string if the executable was not found
	 */
	protected static String getXilinxLibsHome(String progName) {
		// The first $PATH entry that holds the executable wins and its parent is returned, so
		// /opt/tool/bin holding vivado gives /opt/tool/ with a trailing separator.
		String result = "";
		String pathVariable = System.getenv("PATH");

		for (String path : pathVariable.split(File.pathSeparator)) {
			String candidatePath = path + File.separator + progName;

			if (!executableExists(candidatePath)) {
				continue;
			}

			IPath exePath = new org.eclipse.core.runtime.Path(path);
			// path is the directory, not the executable, so removing one segment yields its
			// parent.
			String trimmedPath = exePath.removeLastSegments(1).toOSString();

			// Either recognised program name gets a trailing separator; any other name gets none.
			if (progName.equals(VIVADO)) {
				trimmedPath += File.separator;
			}

			if (progName.equals(XILINX_ISE)) {
				trimmedPath += File.separator;
			}

			result = trimmedPath;

			break;
		}

		return result;
	}

	public static String getQuartusRootdirDirective(Invocation invocation) {
		String quartusRootDir = BuildConfigManager.getenv(invocation, QUARTUS_ROOTDIR);

		// When the invocation already defines a non-empty value, no directive is emitted.
		if(quartusRootDir != null && !quartusRootDir.isEmpty()) {
			return "";
		}

		quartusRootDir = getQuartusRootDir();
		final Map<String, String> varMap = new HashMap<>();
		// Same commented-out fallback with a placeholder path as getXilinxDirectives uses.
		if(quartusRootDir.isEmpty()) {
			varMap.put(COMMENTED, "#");
			varMap.put(MESSAGE, comment(CommentType.ERROR, CANNOT_DETECT_QUARTUS_INSTALLATION));
			quartusRootDir = "/path/to/quartus";
		}
		else {
			varMap.put(COMMENTED, "");
			varMap.put(MESSAGE, "");
		}
		varMap.put(QUARTUS_ROOTDIR, quartusRootDir);

		return StrSubstitutor.replace(QUARTUS_TEMPLATE, varMap);
	}

	/**
	 * Use this for determining QUARTUS_ROOTDIR
	 *
	 * @return the parent of the $PATH directory containing the quartus executable, or an empty string
	 */
	protected static String getQuartusRootDir() {
		String result = "";
		String pathVariable = System.getenv("PATH");

		// Works like getXilinxLibsHome but without a trailing separator: /opt/q/bin holding the
		// executable gives /opt/q.
		for (String path : pathVariable.split(File.pathSeparator)) {
			String candidatePath = path + File.separator + QUARTUS_EXECUTABLE;

			if (!executableExists(candidatePath)) {
				continue;
			}

			IPath exePath = new org.eclipse.core.runtime.Path(path);
			result = exePath.removeLastSegments(1).toOSString();

			break;
		}

		return result;
	}

	protected static boolean executableExists(String fileName) {
		File executable = new File(fileName);

		// The file must both exist and be executable.
		boolean exists = executable.exists() && executable.canExecute();

		if (!exists) {
			// On Windows a '.bat' variant is also tried, unless the name already ends in .bat.
			if (DVTProfilingUtils.isWinOS() && !fileName.endsWith(".bat")) {
				executable = new File(fileName + ".bat");
				exists = executable.exists() && executable.canExecute();
			}
		}

		return exists;
	}


	protected boolean invocationContainsUserDefinedLib(BuildConfigParser.AutoConfigParameters parameters) {
		final String reuseText = parameters.reuseText;
		// Any '-work' followed by whitespace and a word anywhere in the reused text counts as a
		// user-defined library.
		Matcher m = WORK_REGEX_PATTERN.matcher(reuseText);

		if (m.find()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Records a file that this contributor does not scan.
	 */
	public abstract void addSkippedPath(IPath path);


	/**
	 * Returns true if this file should be scanned.
	 */
	public abstract boolean shouldScanFile(IPath path);

	public static TimeoutTimer getCreatingResultTimer() {
		return creatingResultTimer;
	}

	public static TimeoutTimer getScanningTimer() {
		return scanningTimer;
	}

}
