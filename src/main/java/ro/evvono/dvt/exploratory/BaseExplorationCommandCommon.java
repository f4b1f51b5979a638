/*
 * Runs an exploratory test over a set of workspace files: internalLaunchExplorationCommand filters
 * the files, then hands each one (or a random sample) to exploreFile, which lexes it and times the
 * tested functionality on each token (or a random sample of tokens). Results go to a list of
 * XplLogger instances, which share four writers opened by createFilesAndOpenStreams. After the
 * run, reports are written, heap usage is compared, the writers are closed and the files are
 * zipped. Subclasses supply the abstract hooks for editors, waivers, progress reporting and the
 * functionality under test. Any logged failure or user cancel sets cancelExploration.
 */
package ro.evvono.dvt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.exploratory.XplLogger.ExploreState;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTExplorationGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Common base for exploration commands: filters the input files, explores
 * their tokens and writes the logs, reports and heap dumps.
 */
public abstract class BaseExplorationCommandCommon {
	/**
	 * Used by the one-argument constructor as the number of files and tokens per file to sample in
	 * randomized mode.
	 */
	private static final int DEFAULT_RANDOM_FILES = 20;
	private static final int DEFAULT_RANDOM_TOKENS = 100;
	/**
	 * The "k/5" strings and FULL are the values filterInputFiles accepts for xplConfig.getPart();
	 * only the first character of a "k/5" string is read.
	 */
	public static final String TARGET_PROJECT = "Project";
	public static final String TARGET_FILE = "Current File";
	public static final String _1_5 = "1/5";
	public static final String _2_5 = "2/5";
	public static final String _3_5 = "3/5";
	public static final String _4_5 = "4/5";
	public static final String _5_5 = "5/5";
	public static final String FULL = "FULL";
	/**
	 * Shared by all instances; getRandomizedSubset draws from it.
	 */
	protected static final Random random = new Random();
	
	/**
	 * Both counts are read only in randomized mode, as the sample sizes for files and for tokens
	 * per file.
	 */
	protected int nOfFilesToExplore;
	protected int nOfTokensExplored;
	public static final int MAX_LONG_OPERATIONS_IN_SCOPE = 10;
	/**
	 * Formats the wall-clock time at which each sampled token is triggered; that time is passed to
	 * the loggers.
	 */
	protected SimpleDateFormat hourFormat;
	/**
	 * Set to true on a user cancel and on every failure caught and logged here; nothing in this
	 * class sets it back to false.
	 */
	protected boolean cancelExploration;
	
	/**
	 * Prefix for every output path: the heap dumps, the four log and report files and both zip
	 * archives append a suffix and getLogPrefix() to it.
	 */
	protected String baseLogPath;
	protected String jmapDumpStartStringPath;
	protected String jmapDumpEndStringPath;
	/**
	 * The four writers are opened together in createFilesAndOpenStreams, shared by all loggers,
	 * and closed in cleanupCommandSession before the files are zipped.
	 */
	protected Writer logFileWriter;
	protected Writer reportWriter;
	protected Writer obfuscatedLogFileWriter;
	protected Writer obfuscatedReportWriter;
	protected File plainLogFile;
	protected File plainReportFile;
	protected File obfuscatedLogFile;
	protected File obfuscatedReportFile;
	
	protected boolean randomizedExploration;
	/**
	 * Rebuilt at the start of every launch and cleared at its end; the logger loops in this class
	 * do nothing while it is empty.
	 */
	protected List<XplLogger> loggers;
	
	/**
	 * Set to null by cleanupCommandSession, so any use after a session ends must expect null.
	 */
	protected Set<String> fWaivers = new HashSet<String>();
	
	/**
	 * Holds what one triggered functionality reported; each logger receives it in
	 * afterFunctionalityLog.
	 */
	public static class TriggeredFunctionalityResult {
		public boolean longOperation;
		public String extraLogInfo;
		
		public TriggeredFunctionalityResult(boolean longOperation, String extraLogInfo) {
			this.longOperation = longOperation;
			this.extraLogInfo = extraLogInfo;
		}
	}
	
	protected IProject selectedProject;	
	
	/**
	 * A new flag set to false is created on each launch.
	 */
	protected AtomicBoolean buildDone;
	
	/**
	 * Expected to be filled by getMatchOnlyPaths from the filter string before filterInputFiles
	 * calls filterFilesByPath.
	 */
	protected List<StringMatcher> matchOnlyPaths;
	
	protected BaseExplorationCommandCommon(boolean randomizedExploration, int nOfFilesToExplore, int nOfTokensExplored) {
		hourFormat = new SimpleDateFormat("HH:mm:ss");
		this.randomizedExploration    = randomizedExploration;
		this.nOfFilesToExplore        = nOfFilesToExplore;
		this.nOfTokensExplored        = nOfTokensExplored;
	}
	
	protected BaseExplorationCommandCommon(boolean randomizedExploration) {
		this(randomizedExploration, DEFAULT_RANDOM_FILES, DEFAULT_RANDOM_TOKENS);
	}
	
	/* Abstract methods */
	protected abstract boolean launchExplorationCommand(IProject selectedProject, List<IFile> selectedFiles, List<IExploratoryCommandContributor> contributors, IXPLConfig xplConfig);
	protected abstract void loadWaivers(IProject selectedProject);
	protected abstract void refreshGUI();
	protected abstract boolean checkWaiversAndElementUnderCursor(EditorInfoWrapper editorInfoWrapper, IXPLConfig xplConfig, IDocument document, IExploratoryCommandContributor contributor, CharScanner lexer, Token token, String fileLineWord);
	protected abstract void updateThreaddumpStatus(String dumpFolder);
	protected abstract void getMatchOnlyPaths(String exclusionString);
	protected abstract boolean filterFilesByPath(IFile selectedFile) throws IOException;
	protected abstract void removeListenerAndFinishSubMonitor(SubMonitor progressMonitor, IBuildDoneListener buildDoneListener);
	protected abstract void subMonitorEndMemory(SubMonitor progressMonitor, String typeString);
	protected abstract void subMonitorWritingReports(SubMonitor progressMonitor, String typeString);
	protected abstract EditorInfoWrapper getEditorInfoWrapper(IFile selectedFile);
	protected abstract void reportCurrentFile(String typeString, List<IFile> files, int i);
	protected abstract IBuildDoneListener addBuildDoneListener();
	protected abstract void subMonitorExploringAndMemory(SubMonitor progressMonitor, List<IFile> files, String typeString);
	protected abstract void subMonitorSetRemaining(SubMonitor progressMonitor, List<IFile> files);
	protected abstract void subMonitorCreatingReportFiles(SubMonitor progressMonitor, String typeString);
	protected abstract boolean explorationIsCancelled();
	protected abstract TriggeredFunctionalityResult triggerTestedFunctionality(EditorInfoWrapper editorInfoWrapper, Token token, IXPLConfig xplConfig, IExploratoryCommandContributor contributor);
	protected abstract int getRecordingDelay();
	protected abstract int getRecordingInterval();
	protected abstract int getRecordingMaxDumps();
	protected abstract String getLogPrefix();
	protected abstract boolean skipContentFilteredFiles();
	protected abstract boolean shouldSkipReadOnly();
	protected abstract void closeAllEditors();
	protected abstract void setupEndpointParamsOfFile(String targetFileAbsolutePath);
	
	/* Common methods */
	protected void internalLaunchExplorationCommand(IProject selectedProject, List<IFile> selectedFiles, List<IExploratoryCommandContributor> contributors, IXPLConfig xplConfig, String typeString, IProgressMonitor monitor, SubMonitor progressMonitor) {
		// Must exist before createFilesAndOpenStreams, which adds the loggers into it.
		loggers = new ArrayList<XplLogger>();
		long memUsedStart = -1;
		IBuildDoneListener buildDoneListener = null;
		try {
			baseLogPath = XPLUtil.getInstance().getLogDirectoryPath(true);
			
			subMonitorCreatingReportFiles(progressMonitor, typeString);
			// Returning here still runs the finally block; memUsedStart stays -1 there, so it
			// takes the end-heap-dump branch.
			if (!createFilesAndOpenStreams(selectedProject)) {
				return;
			}
			
			buildDone  = new AtomicBoolean(false);
			
			// filterInputFiles removes entries from selectedFiles in place and may return a
			// subList view backed by it.
			List<IFile> files = filterInputFiles(selectedFiles, xplConfig.getPart(), xplConfig.getFilters());
			
			subMonitorSetRemaining(progressMonitor, files);
			subMonitorExploringAndMemory(progressMonitor, files, typeString);
			
			memUsedStart = logMemoryUsage();
			
			// Taken before any file is explored; kept only if the end-of-run check reports a
			// possible leak.
			MemUtils.dumpHeap(jmapDumpStartStringPath);
			for (XplLogger log : loggers) {
				log.startCommand(contributors);
			}
			
			buildDoneListener = addBuildDoneListener();
			
			final Set<Integer> randomFiles;
			if (randomizedExploration) {
				// The indexes refer to positions in the filtered list, so sampling happens after
				// filtering and part selection.
				randomFiles = getRandomizedSubset(files.size(), nOfFilesToExplore);
			} else {
				randomFiles = Collections.emptySet();
			}
			
			loadWaivers(selectedProject);
			
			// File names already explored. With isSkipRecompiledFiles, matching is by simple name,
			// not path: a second "a.sv" in another folder is logged as PATH_SKIPPED instead of
			// being explored.
			Set<String> names = new HashSet<String>();
			for (int i = 0; i < files.size(); i++) {
				reportCurrentFile(typeString, files, i);
				IFile selectedFile = files.get(i);
				if (!randomizedExploration || randomFiles.contains(Integer.valueOf(i))) {
					EditorInfoWrapper editorWrapper = getEditorInfoWrapper(selectedFile);
					// A missing editor ends the whole run, not just this file.
					if (editorWrapper == null || editorWrapper.getEditor() == null) {
						return;
					}
					if (xplConfig.isSkipRecompiledFiles()) {
						if (names.contains(selectedFile.getName())) {
							for (XplLogger log : loggers) {
								log.openFileLog(null, editorWrapper, i + 1, files.size(), ExploreState.PATH_SKIPPED);
								log.newlineLog();
							}
						} else {
							exploreFile(editorWrapper, i + 1, files.size(), monitor, contributors, xplConfig);
							names.add(selectedFile.getName());
						}
					} else {
						exploreFile(editorWrapper, i + 1, files.size(), monitor, contributors, xplConfig);
					}
				}
				// Checked after every index, including files that were not sampled.
				if (monitor.isCanceled()) {
					this.cancelExploration = true;
					return;
				}
				refreshGUI();
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			this.cancelExploration = true;
			return;
		} finally {
			try {
				// Reports are written while the writers are still open, because
				// cleanupCommandSession closes them only later in this block.
				subMonitorWritingReports(progressMonitor, typeString);
				writeReportFile();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				this.cancelExploration = true;
			}
			for (XplLogger log : loggers) {
				log.stopCommand();
			}
			for (XplLogger log : loggers) {
				log.clear();
			}
			
			subMonitorEndMemory(progressMonitor, typeString);
			
			long memUsedEnd = logMemoryUsage();
			// The start dump is deleted only when a start reading exists and MemUtils finds no
			// possible leak. Otherwise, including after an early exit, an end dump is also taken
			// so the two can be compared.
			if ((memUsedStart != -1) && (!MemUtils.isPossibleMemoryLeak(memUsedStart, memUsedEnd))) {
				try {
					Files.delete(Paths.get(jmapDumpStartStringPath));
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError("Could not delete heap dump from: " + jmapDumpStartStringPath, e);
					this.cancelExploration = true;
				}
			} else {
				MemUtils.dumpHeap(jmapDumpEndStringPath);
			}
			// Closing the buffered writers flushes them, so the zip step below reads complete
			// files.
			cleanupCommandSession();
			try {
				createZipLogsAndReports();
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
				this.cancelExploration = true;
			}
			
			loggers.clear();
			removeListenerAndFinishSubMonitor(progressMonitor, buildDoneListener);
			progressMonitor = null;
		}
	}

	/**
	 * Returns silently when the file has no document, no location, no language property matching a
	 * known syntax, or no contributor for that language. The first contributor whose language
	 * equals the syntax's languageKind is used. Its startExecution is balanced by endExecution on
	 * every path after it.
	 */
	protected final void exploreFile(EditorInfoWrapper file, int currentFileNumber, int totalFilesNumber, IProgressMonitor monitor, List<IExploratoryCommandContributor> contributors, IXPLConfig config) throws IOException {
		IFile selectedFile = file.getFile();
		IDocument document = file.getDocument();
		if (document == null) {
			return;
		}
		monitor.worked(1);
		monitor.setTaskName(String.format("Exploring file %s[%d/%d]", selectedFile.getName(), Integer.valueOf(currentFileNumber), Integer.valueOf(totalFilesNumber)));
		IPath absPath = selectedFile.getLocation();
		if (absPath == null) {
			return;
		}
		String targetFileAbsolutePath = absPath.toOSString();
		
		setupEndpointParamsOfFile(targetFileAbsolutePath);
		
		String importFileTypeLang = PropertiesManager.getSessionProperty(selectedFile, PropertyTypes.QN_IMPORTED_FILE);
		IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.from(importFileTypeLang);
		if (languageSyntax == null) {
			return;
		} else {
			IExploratoryCommandContributor contributor = null;
			for(IExploratoryCommandContributor iExploratoryCommandContributor : contributors) {
				if(iExploratoryCommandContributor.getLanguage() == languageSyntax.languageKind) {
					contributor = iExploratoryCommandContributor;
					break;
				}
			}			
			if(contributor == null) {
				return;
			}
			contributor.startExecution();
			
			int tokens = 0;
			if (randomizedExploration) {
				
				// In randomized mode, a first pass only counts tokens, so that the sample of token
				// indexes can be drawn over the whole file. A failure here has to end the
				// contributor itself, because it happens outside the later finally.
				try(Reader input = new BufferedReader(new FileReader(new File(selectedFile.getLocation().toOSString())))) {
					CharScanner lexer = contributor.getLexer(input , selectedFile);					
					for (Token token = getNextLexerToken(contributor, lexer); token.getType() != Token.EOF_TYPE; token = getNextLexerToken(contributor, lexer)) {					
						tokens++;
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
					this.cancelExploration = true;
					contributor.endExecution();
					return;
				}
			}
			
			int currentToken = 0;
			
			
			try(Reader input = new BufferedReader(new FileReader(new File(selectedFile.getLocation().toOSString())))) {
				
				// The thread-dump collector is configured per file (named after the file) and
				// paused straight away. It is then resumed only around each timed call, so dumps
				// cover the tested functionality and not the lexing.
				DVTThreadDumpCollector.with()
						.interval(getRecordingInterval())
						.delay(getRecordingDelay())
						.prefix(selectedFile.getName())
						.path("exploration_logs")
						.maxDumps(getRecordingMaxDumps())
						.start();
				DVTThreadDumpCollector.pause();
				
				for (XplLogger log : loggers) {
					log.openFileLog(contributor, file, currentFileNumber, totalFilesNumber, ExploreState.Exploring);
				}
				
				String word;
				String fileLineWord;							
				Token token;				
				Set<Integer> tokenIxs = Collections.emptySet();							
				if (randomizedExploration) {
					tokenIxs = getRandomizedSubset(tokens, nOfTokensExplored);
				}
				String timeToken;					
				boolean mustContinue;
				TriggeredFunctionalityResult triggeredFunctionality;
				StopWatch stopWatch;
				
				// The second pass reopens the file with a fresh lexer; tokens are numbered from 0
				// in lexer order, the same order the counting pass used.
				CharScanner lexer = contributor.getLexer(input, selectedFile);
				token = getNextLexerToken(contributor, lexer);
				while (token.getType() != Token.EOF_TYPE) {
					if (monitor.isCanceled()) {
						return;
					}
					// For example, with tokenIxs {0, 3}, tokens 0 and 3 are handled and tokens 1
					// and 2 are read past without logging.
					if (randomizedExploration && !tokenIxs.contains(Integer.valueOf(currentToken))) {
						token = getNextLexerToken(contributor, lexer);
						currentToken++;
						continue;
					}
					currentToken++;
					word = token.getText();
					int line = token.getLine();
					int column = token.getColumn();					
									
					fileLineWord = makeFileLineWord(line, column, word);				
					
					// A true result skips the token with no timing and no logging. currentToken
					// has already been advanced, so sampled indexes stay aligned.
					mustContinue = checkWaiversAndElementUnderCursor(file, config, document, contributor, lexer, token, fileLineWord);
					if (mustContinue) {
						token = getNextLexerToken(contributor, lexer);	
						continue;
					}
					timeToken = hourFormat.format(Long.valueOf(System.currentTimeMillis()));
	
					stopWatch = new StopWatch(getLogPrefix());
					// Labels the dumps with the token's text@line,column and resumes collection
					// just before the stopwatch starts.
					DVTThreadDumpCollector.with().event(fileLineWord).resetDumps().resume();
					
					stopWatch.start();
					triggeredFunctionality = triggerTestedFunctionality(file, token, config, contributor);
					stopWatch.stop();
					
					DVTThreadDumpCollector.pause();
					
					for (XplLogger log : loggers) {
						// Each logger gets the token, the start time and the duration from
						// timeMillisGCInvariant.
						log.afterFunctionalityLog(token, selectedFile, timeToken, triggeredFunctionality, stopWatch.timeMillisGCInvariant());
					}
					token = getNextLexerToken(contributor, lexer);
					refreshGUI();
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				this.cancelExploration = true;
				return;
			} finally {
				for (XplLogger log : loggers) {
					log.closeFileLog(file, contributor);
				}
				closeAllEditors();
				String dumpFolder = DVTThreadDumpCollector.stop();
				updateThreaddumpStatus(dumpFolder);
				contributor.endExecution();
			}
		}
	}
	
	/**
	 * Returns subsetSize distinct indexes drawn from 0 to range - 1, or all of them if subsetSize
	 * is at least range. A negative size or a range of zero or less gives an empty set. The loop
	 * is a partial Fisher-Yates shuffle: with range 5 and size 2, pool[0] is swapped with a random
	 * slot in [0,5), then pool[1] with one in [1,5), and the first two slots are returned.
	 */
	public static Set<Integer> getRandomizedSubset(int range, int subsetSize) {
		if (range <= 0 || subsetSize < 0) {
			return Collections.emptySet();
		}
		int takenElements = Math.min(subsetSize, range);
		if (takenElements == 0) {
			return Collections.emptySet();
		}
		if (takenElements == range) {
			Set<Integer> full = new HashSet<>(range);
			for (int i = 0; i < range; i++) {
				full.add(Integer.valueOf(i));
			}
			return full;
		}
		int[] pool = new int[range];
		for (int i = 0; i < range; i++) {
			pool[i] = i;
		}
		for (int i = 0; i < takenElements; i++) {
			int j = random.nextInt(i, range);
			int tmp = pool[i];
			pool[i] = pool[j];
			pool[j] = tmp;
		}
		final Set<Integer> result = new HashSet<>(takenElements);
		for (int i = 0; i < takenElements; i++) {
			result.add(Integer.valueOf(pool[i]));
		}
		return result;
	}
	
	/**
	 * The contributor advances the lexer and is given this command along with it.
	 */
	private Token getNextLexerToken(IExploratoryCommandContributor contributor, CharScanner lexer) {
		return contributor.getLexerNextToken(lexer, this);		
	}
	
	/**
	 * Kept separate from shouldSkipReadOnly so subclasses can override how read-only status is
	 * decided.
	 */
	protected boolean checkIfReadonly(IFile f) {
		boolean isReadOnly = f.isReadOnly();		
		return isReadOnly;
	}
	
	/**
	 * Removes entries from input in place. Files with no location are dropped without a log entry.
	 * Read-only and compile-order-filtered files are logged with file numbers of -1. Files
	 * rejected by filterFilesByPath are dropped without a log entry here. A shared newline is
	 * logged once if anything was removed other than a file with no location.
	 */
	protected List<IFile> filterInputFiles(List<IFile> input, String expectedCommandPart, String arguments) throws IOException {
		getMatchOnlyPaths(arguments);
		boolean filtered = false;		
		for (Iterator<IFile> it = input.iterator(); it.hasNext();) {
			IFile file = it.next();			
			IPath path = file.getLocation();
			if (path == null) {
				it.remove();
				continue;
			}
			String absolutePath = path.toOSString();
			if (shouldSkipReadOnly() && checkIfReadonly(file)) {
				for (XplLogger log : loggers) {
					log.openFileLog(null, new EditorInfoWrapper(null, file), -1, -1, ExploreState.READ_ONLY_SKIP);
					
				}
				filtered = true;
				it.remove();
				continue;
			}
			if (skipContentFilteredFiles()) {
				boolean compileOrderFilter = (DVTExplorationGUIFilterMatcher.filterElement(ViewSet.ViewName.COMPILE_ORDER, file.getProject(), absolutePath, () -> absolutePath) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED);
				if (compileOrderFilter) {
					for (XplLogger log : loggers) {
						log.openFileLog(null, new EditorInfoWrapper(null, file), -1, -1, ExploreState.CONTENT_FILTERED);
					}
					filtered = true;
					it.remove();
					continue;
				}
			}		
			
			if(filterFilesByPath(file)) {
				filtered = true;
				it.remove();
			}			
		}
		
		if (filtered) {
			for (XplLogger log : loggers) {
				log.newlineLog();
			}
		}		
		if (expectedCommandPart.equals(FULL)) {
			return input;
		}
		// Picks one fifth of the remaining list. With 12 files, the chunk is 2, so "3/5" gives
		// indexes 4 to 5 and "5/5" gives 8 to 11, taking the remainder. With fewer than 5 files,
		// the chunk is 0, parts 1 to 4 are empty and part 5 gets everything. A first character
		// outside 1 to 5 returns the whole list.
		int part = expectedCommandPart.charAt(0) - '0';
		if (part < 1 || part > 5) {
			return input;
		}
		int chunk = input.size() / 5;
		int from = (part - 1) * chunk;
		int to = part != 5 ? part * chunk : input.size();
		return input.subList(from, to);
	}
	
	/**
	 * Asks each logger to write its report through the report writer it was given in getLoggers.
	 */
	protected final void writeReportFile() throws IOException {
		for (XplLogger log : loggers) {
			log.createReport();
		}
	}
	
	/**
	 * Builds all six output paths from baseLogPath and getLogPrefix() and creates any missing
	 * file. It returns false if a file cannot be created or an IOException is thrown. FileWriter
	 * truncates an existing file, so a repeated prefix overwrites the earlier run. Loggers are
	 * added only after the writers exist, because getLoggers hands those writers to them.
	 */
	protected boolean createFilesAndOpenStreams(IProject selectedProject) {
		try {
			jmapDumpStartStringPath = baseLogPath + "_heap_dump_start" + "_" + getLogPrefix() + ".hprof";
			jmapDumpEndStringPath = baseLogPath + "_heap_dump_end" + "_" + getLogPrefix() + ".hprof";
			plainLogFile = new File(baseLogPath + "_" + getLogPrefix() + ".expl.log");
			plainReportFile = new File(baseLogPath + "_" + getLogPrefix() + ".expl.report");
			obfuscatedLogFile = new File(baseLogPath + "_" + getLogPrefix() + ".expl.log.obfuscated");
			obfuscatedReportFile = new File(baseLogPath + "_" + getLogPrefix() + ".expl.report.obfuscated");
			
			if ((!plainLogFile.exists() && !plainLogFile.createNewFile()) || (!plainReportFile.exists() && !plainReportFile.createNewFile()) || (!obfuscatedLogFile.exists() && !obfuscatedLogFile.createNewFile()) || (!obfuscatedReportFile.exists() && !obfuscatedReportFile.createNewFile())) {
				return false;
			}

			logFileWriter = new BufferedWriter(new FileWriter(plainLogFile));
			reportWriter = new BufferedWriter(new FileWriter(plainReportFile));
			obfuscatedLogFileWriter = new BufferedWriter(new FileWriter(obfuscatedLogFile));
			obfuscatedReportWriter = new BufferedWriter(new FileWriter(obfuscatedReportFile));
			loggers.addAll(getLoggers(selectedProject));
			return true;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Closes all four writers through DVTUtilsCommon and drops the waiver set.
	 */
	protected void cleanupCommandSession() {
		fWaivers = null;
		DVTUtilsCommon.INSTANCE.closeClosable(logFileWriter);
		DVTUtilsCommon.INSTANCE.closeClosable(obfuscatedLogFileWriter);
		DVTUtilsCommon.INSTANCE.closeClosable(reportWriter);
		DVTUtilsCommon.INSTANCE.closeClosable(obfuscatedReportWriter);
	}

	/**
	 * Builds two archives, each holding one log file and its report, named from baseLogPath and
	 * the prefix.
	 */
	protected void createZipLogsAndReports() throws IOException {
		ZipOutputStream outFile2 = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(baseLogPath + "_" + getLogPrefix() + "_logs_and_reports" + ".zip")));
		writeInZip(plainLogFile, plainReportFile, outFile2);
		outFile2.close();
		ZipOutputStream outFile3 = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(baseLogPath + "_" + getLogPrefix() + "_logs_and_reports_obfuscated" + ".zip")));
		writeInZip(obfuscatedLogFile, obfuscatedReportFile, outFile3);
		outFile3.close();
	}

	/**
	 * Copies each file into its own entry, named after the file, line by line. Each line ends with
	 * "\n" and is encoded with the platform default charset. A failed write of a single line is
	 * logged and skipped. A read failure is logged and not rethrown. The stream is closed here, in
	 * the finally block.
	 */
	protected void writeInZip(File file2, File file3, ZipOutputStream outFile) throws IOException {
		ZipEntry record1 = new ZipEntry(file2.getName());
		ZipEntry record2 = new ZipEntry(file3.getName());
		try {
			outFile.putNextEntry(record1);
			Stream<String> lines = Files.lines(file2.toPath());
			try {
				lines.forEach((String line) -> {
					try {
						outFile.write((line + "\n").getBytes());
					} catch (IOException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				});
			} finally {
				lines.close();
			}
			outFile.flush();
			outFile.putNextEntry(record2);
			Stream<String> lines1 = Files.lines(file3.toPath());
			try {
				lines1.forEach((String line) -> {
					try {
						outFile.write((line + "\n").getBytes());
					} catch (IOException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				});
			} finally {
				lines1.close();
			}
			outFile.flush();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			outFile.close();
		}
	}
	
	/**
	 * Converts bytes to whole megabytes by integer division; for example, 1,610,612,736 bytes
	 * gives 1536. The value is still returned if logging it fails.
	 */
	protected long logMemoryUsage() {
		long usedMemInMB = MemUtils.computeUsedMemory(true) / 1024 / 1024;
		try {
			for (XplLogger log : loggers) {
				log.memoryLog(usedMemInMB);
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return usedMemInMB;
	}
	
	/**
	 * BaseLogger always comes first, followed by any subclass loggers; each then gets a reporter
	 * bound to the two report writers.
	 */
	public List<XplLogger> getLoggers(IProject project) {
		List<XplLogger> usedLoggers = new ArrayList<XplLogger>();
		
		XplLogger baseLogger = new BaseLogger(logFileWriter, obfuscatedLogFileWriter);
		usedLoggers.add(baseLogger);
		
		//get the additional loggers
		usedLoggers.addAll(getAdditionalLoggers(logFileWriter, obfuscatedLogFileWriter, project));
		
		//create reporters
		for(XplLogger logger : usedLoggers) {
			logger.createReporter(reportWriter, obfuscatedReportWriter);
		}
		
		return usedLoggers;
	}
	
	/**
	 * Hook for subclasses to add loggers; by default it adds none.
	 */
	protected List<XplLogger> getAdditionalLoggers(Writer logFileWriter, Writer obfuscated, IProject project) {
		return new ArrayList<XplLogger>();
	}
	
	protected static String makeFileLineWord(int line, int column, String word) {
		return new StringBuilder().append(word).append('@').append(line).append(',').append(column).toString();
	}

	public boolean isRandomizedExploration() {
		return this.randomizedExploration;
	}
}
