package ro.evvono.dvt.exploratory.incremental;

import antlr.Token;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IdOperationTimePair;
import ro.evvono.dvt.exploratory.XPLUtil;
import ro.evvono.dvt.exploratory.XplLogger;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.IHighlightListener;
import ro.evvono.dvt.ui.editor.highlight.SemanticHighlightPosition;
import ro.evvono.dvt.utils.BaseUtils;

/**
 * This class contains methods used for generating a log and a report of the differences in markers, outline and
 * semantic highlight positions. A {@link IncrementalReporter} is used for writing the report.<br/>
 * Intended to be used when testing incremental functionality.
 */
@ForTestingOrDebuggingOnly
public class IncrementalLogger extends XplLogger {

	/** 2 seconds */
	private static final int MAX_SH_TIMEOUT = 2000;
	/** The incremental reporter used for this logger */
	private IncrementalReporter reporter;
	/** The selected project */
	private IProject selectedProject;
	/** The problems used as a reference in order to compare to the next ones */
	private Set<DVTProblem> problemsDumpReference;
	/** The outline list used as a reference in order to compare to the next ones */
	private List<String> fileOutlineReference;
	/** The positions list used as a reference in order to compare to the next ones */
	private List<SemanticHighlightPosition> filePositionsReference;
	/** The state of the build flag */
	private AtomicBoolean buildDone;
	/** A listener hooked to the highlight updates */
	private IHighlightListener highlightListener;
	/** Flag saying if waiting for positions timed out since the command started */
	private boolean timedOutWaitingForPositions;
	/** A {@link AtomicBoolean} used to monitor when the positions have been calculated */
	private AtomicBoolean positionsCalculated = new AtomicBoolean();
	/** Comparator used for sorting {@link SemanticHighlightPosition} objects in order to be able to find differences between them */
	private static final Comparator<SemanticHighlightPosition> SHP_COMPARATOR = Comparator
			.<SemanticHighlightPosition> comparingInt(Position::getOffset)
			.thenComparingInt(Position::getLength)
			.thenComparing(SemanticHighlightPosition::getHighlightKind);

	/**
	 * Constructor which allows child classes to instantiate this class
	 * 
	 * @param fileWriter       the writer used to write to the log file
	 * @param obfuscatedWriter the writer used to write to the obfuscated log
	 *                         file
	 * @param project          the selected project
	 * @param buildDone        the state of the build flag
	 */
	protected IncrementalLogger(Writer fileWriter, Writer obfuscatedWriter, IProject project, AtomicBoolean buildDone) {
		super(fileWriter, obfuscatedWriter);
		this.selectedProject = project;
		this.buildDone = buildDone;
	}

	@Override
	public void startCommand(List<IExploratoryCommandContributor> commandContributors) {
		// listen for highlight updates in order to know when the highlighting has been done
		highlightListener = new IHighlightListener() {
			/** {@inheritDoc} */
			@Override
			public void updateSHPositions(IDocument document, IRfFileDef file) {
				try {
					// Any non-null position array counts as a finished highlight pass, even an
					// empty one; the flag is cleared again by waitForSHPositions.
					if (document.getPositions("SEMANTIC_HIGHLIGHT") != null) {
						positionsCalculated.set(true);
					}
				} catch (BadPositionCategoryException e) {
					// A missing category is only logged; the flag stays false, so the waiting side
					// runs into its timeout.
					DVTLogger.INSTANCE.logError(e);
				}
			}

			/** {@inheritDoc} */
			@Override
			public void updateKeywords() {
			}
		};
		// The listener must be registered before any file is opened, or the first
		// waitForSHPositions could only end by timing out; stopCommand removes it.
		DVTHlUtils.addListener(highlightListener);
		timedOutWaitingForPositions = false;
		// The reference is rebuilt from scratch for each command, so differences are measured
		// against the state at command start, merged over all contributors.
		problemsDumpReference = new HashSet<>();
		// get all problems for all command contributors at the beginning of a command
		for (IExploratoryCommandContributor commandContributor : commandContributors) {
			problemsDumpReference.addAll(getDVTProblems(commandContributor));
		}
	}

	/** {@inheritDoc} */
	@Override
	public void stopCommand() {
		// remove the highlight listener
		DVTHlUtils.removeListener(highlightListener);
	}

	/** {@inheritDoc} */
	@Override
	public void createReporter(Writer reportFileWriter, Writer obfuscatedReportFileWriter) {
		reporter = new IncrementalReporter(reportFileWriter, obfuscatedReportFileWriter);
	}

	/** {@inheritDoc} */
	@Override
	public void createReport() throws IOException {
		reporter.report();
	}

	/** {@inheritDoc} */
	@Override
	public void clear() {
		reporter.clear();
	}

	/** {@inheritDoc} */
	@Override
	public void openFileLog(IExploratoryCommandContributor commandContributor, EditorInfoWrapper editorInfoWrapper,
			int currentFileIndex, int totalNumberOfFiles, ExploreState state) throws IOException {
		if (ExploreState.CONTENT_FILTERED.equals(state) || ExploreState.PATH_SKIPPED.equals(state) || ExploreState.READ_ONLY_SKIP.equals(state)) {
			// do not waste time with files that are not explored
			return;
		}
		// A timeout is recorded and the capture goes ahead anyway, so the reference below may be
		// taken from positions that are still being recomputed.
		boolean timedOut = waitForSHPositions();
		// The flag is sticky for the whole command: once any wait times out, every positions diff
		// logged until the next startCommand reports a timeout.
		timedOutWaitingForPositions = timedOutWaitingForPositions || timedOut;
		// This snapshot is the reference for this file only; closeFileLog compares against it, so
		// both calls must be paired for the same file.
		fileOutlineReference = commandContributor.getFileOutline(editorInfoWrapper);
		filePositionsReference = getFilePositions(editorInfoWrapper);
	}
	
	/** {@inheritDoc} */
	@Override
	public void closeFileLog(EditorInfoWrapper editorInfoWrapper, IExploratoryCommandContributor commandContributor) throws IOException {
		// wait up to 2 seconds for the highlight positions to be calculated
		boolean timedOut = waitForSHPositions();
		timedOutWaitingForPositions = timedOutWaitingForPositions || timedOut;
		// get all the current problems
		Set<DVTProblem> problems = getDVTProblems(commandContributor);
		// get the current outline for the file
		List<String> fileOutline = commandContributor.getFileOutline(editorInfoWrapper);
		List<SemanticHighlightPosition> filePositions = getFilePositions(editorInfoWrapper);
		String absoluteStringPath = editorInfoWrapper.getAbsolutePath();
		// Problems are compared across all files of the project, so the difference is attributed
		// to whichever file is being closed when it shows up.
		if (!problemsDumpReference.equals(problems)) {
			logProblemsDifferencesAndUpdateReference(problems, absoluteStringPath, commandContributor);
		}
		// if the last outline found is different than the current one
		if (!fileOutlineReference.equals(fileOutline)) {
			logOutlineDifferences(fileOutline, absoluteStringPath);
		}
		// List equality depends on order and on SemanticHighlightPosition.equals;
		// logPositionsDifferences uses the comparator instead, so it may list no removals or
		// additions even when this check fails.
		if (!filePositionsReference.equals(filePositions)) {
			logPositionsDifferences(filePositions, absoluteStringPath);
		}
	}

	/**
	 * Waits for the Semantic Highlight positions to be finished processing.
	 * 
	 * @return {@code true} if the timeout has been reached, {@code false} otherwise
	 */
	private boolean waitForSHPositions() {
		// The flag is cleared first so that a notification from an earlier pass does not end this
		// wait early.
		positionsCalculated.set(false);
		long startTime = System.currentTimeMillis();
		// wait for the positions only 2 seconds
		do {
			if (positionsCalculated.get()) {
				// The flag is cleared on success too, leaving it false for the next wait.
				positionsCalculated.set(false);
				return false;
			}
			// Must run on the UI thread: Display.getCurrent() is null on other threads. Pumping
			// the event queue lets highlight updates posted to the UI thread run, which is what
			// sets the flag.
			Display.getCurrent().readAndDispatch();
		} while (System.currentTimeMillis() - startTime <= MAX_SH_TIMEOUT);
		// Reached only after more than MAX_SH_TIMEOUT ms (2000) without a notification.
		return true;
	}

	/**
	 * Sorts the current file positions & the ones saved as a reference and finds the
	 * removals and additions in their lists. The removals and additions are then
	 * saved to the log files.
	 * 
	 * @param filePositions     the current file positions
	 * @param absoluteStringPath the absolute path of the current file
	 * @throws IOException when dealing with the writers
	 */
	private void logPositionsDifferences(List<SemanticHighlightPosition> filePositions, String absoluteStringPath)
			throws IOException {
		String timeStamp = hourFormat.format(System.currentTimeMillis());
		logFileWriter.append(timeStamp).append(" In file: ").append(absoluteStringPath)
				.append(" found positions differences (waiting for highlight timed out: ")
				.append(timedOutWaitingForPositions ? "true" : "false").append(")\n\n");
		obfuscatedLogFileWriter.append(timeStamp).append(" In file: ").append(absoluteStringPath)
				.append(" found positions differences (waiting for highlight timed out: ")
				.append(timedOutWaitingForPositions ? "true" : "false").append(")\n\n");
		// Membership uses SHP_COMPARATOR, not equals: offset, then length, then highlight kind.
		// Two positions that match on all three count as the same; duplicates collapse in the
		// lookup sets.
		TreeSet<SemanticHighlightPosition> actualSet = new TreeSet<>(SHP_COMPARATOR);
		// add all current file positions to a sorted set
		actualSet.addAll(filePositions);
		// add all positions from the last saved reference file positions to a sorted set
		TreeSet<SemanticHighlightPosition> referenceSet = new TreeSet<>(SHP_COMPARATOR);
		referenceSet.addAll(filePositionsReference);
		// create a list containing the removals
		// (old positions that are not found in the current positions list)
		List<SemanticHighlightPosition> removals = filePositionsReference.stream().filter(p -> !actualSet.contains(p))
				.collect(Collectors.toList());
		// create a list containing the addition
		// (new positions that were not found in the reference positions list)
		List<SemanticHighlightPosition> additions = filePositions.stream().filter(p -> !referenceSet.contains(p))
				.collect(Collectors.toList());
		logFileWriter.append("REMOVALS:\n");
		obfuscatedLogFileWriter.append("REMOVALS:\n");
		for (SemanticHighlightPosition position : removals) {
			logFileWriter.append(position.toString()).append(' ').append("\n");
			obfuscatedLogFileWriter.append(position.toString()).append(' ').append("\n");
		}
		logFileWriter.append("ADDITIONS:\n");
		obfuscatedLogFileWriter.append("ADDITIONS:\n");
		for (SemanticHighlightPosition position : additions) {
			logFileWriter.append(position.toString()).append(' ').append("\n");
			obfuscatedLogFileWriter.append(position.toString()).append(' ').append("\n");
		}
		// A file can be recorded more than once, once per differing close.
		reporter.addDifferentPositionsFiles(absoluteStringPath);
	}

	/**
	 * Finds the new and removed outline elements for the given file and saves them
	 * in the log file
	 * 
	 * @param fileOutline            the current file outline containing the list of elements in the current outline
	 * @param absoluteStringPath the current file absolute string path
	 * @throws IOException when dealing with the writers
	 */
	private void logOutlineDifferences(List<String> fileOutline, String absoluteStringPath) throws IOException {
		// find all the elements that were added and removed based on that
		String timeStamp = hourFormat.format(System.currentTimeMillis());
		logFileWriter.append(timeStamp).append(" In file: ").append(absoluteStringPath)
				.append(" found outline differences\n\n");
		obfuscatedLogFileWriter.append(timeStamp).append(" In file: ").append(absoluteStringPath)
				.append(" found outline differences\n\n");
		// check all removals
		Set<String> setActual = new HashSet<>(fileOutline);
		Set<String> setReference = new HashSet<>(fileOutlineReference);
		List<String> removals = fileOutlineReference.stream().filter(e -> !setActual.contains(e))
				.collect(Collectors.toList());
		List<String> additions = fileOutline.stream().filter(e -> !setReference.contains(e))
				.collect(Collectors.toList());
		logFileWriter.append("REMOVALS:\n");
		obfuscatedLogFileWriter.append("REMOVALS:\n");
		for (String outlineElement : removals) {
			logFileWriter.append(outlineElement).append(' ').append("\n");
			obfuscatedLogFileWriter.append(outlineElement).append(' ').append("\n");
		}
		logFileWriter.append("ADDITIONS:\n");
		obfuscatedLogFileWriter.append("ADDITIONS:\n");
		for (String outlineElement : additions) {
			logFileWriter.append(outlineElement).append(' ').append("\n");
			obfuscatedLogFileWriter.append(outlineElement).append(' ').append("\n");
		}
		// for better point of view add the diff outline file to the report dump
		reporter.addDifferentOutlineFiles(absoluteStringPath);
	}

	/**
	 * Compares the current problems with the generated reference after a command
	 * has been run and provides a list of additions or removals that are saved in a
	 * report later.
	 * 
	 * @param problems               the problems that are currently
	 *                               present in the workspace for the expired command
	 * @param absoluteStringPath the absolute string path of the current file
	 * @param commandContributor the contributor used to get the problems again
	 * @throws IOException when dealing with the write
	 */
	private void logProblemsDifferencesAndUpdateReference(Set<DVTProblem> problems, String absoluteStringPath,
			IExploratoryCommandContributor commandContributor) throws IOException {
		String timeStamp = hourFormat.format(System.currentTimeMillis());
		logFileWriter.append(timeStamp).append(" In file: ").append(absoluteStringPath)
				.append(" found markers differences\n\n");
		obfuscatedLogFileWriter.append(timeStamp).append(" In file: ").append(absoluteStringPath)
				.append(" found markers differences\n\n");
		logFileWriter.append("REMOVALS:\n");
		obfuscatedLogFileWriter.append("REMOVALS:\n");
		// Guava's Sets.difference is a live view; both sets are left untouched while it is read,
		// and the reference is replaced only after logging.
		for (DVTProblem problem : Sets.difference(problemsDumpReference, problems)) {
			logFileWriter.append(problem.getPath()).append(' ').append(problem.getMessage()).append("\n");
			obfuscatedLogFileWriter.append(problem.getPath()).append(' ').append(problem.getMessage()).append("\n");
		}
		logFileWriter.append("ADDITIONS:\n");
		obfuscatedLogFileWriter.append("ADDITIONS:\n");
		for (DVTProblem problem : Sets.difference(problems, problemsDumpReference)) {
			logFileWriter.append(problem.getPath()).append(' ').append(problem.getMessage()).append("\n\n");
			obfuscatedLogFileWriter.append(problem.getPath()).append(' ').append(problem.getMessage()).append("\n\n");
		}
		// for better point of view add the diff problems file to the report dump
		reporter.addDifferentProblemsFiles(absoluteStringPath);
		// after saving the problems to the log for the current file a full build is
		// done and the reference problems are built
		try {
			// A full build after a difference rebuilds the baseline, so later files are not blamed
			// for this one's problems. If the build throws, the old reference stays and the same
			// differences may be reported again.
			XPLUtil.getInstance().fullBuild(buildDone, selectedProject);
			// after the build is done get the list of problems again to update the reference
			problemsDumpReference = getDVTProblems(commandContributor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Gets the problems present in the workspace after a command expires
	 * 
	 * @return the set of {@link DVTProblem} copies that are currently in the workspace
	 */
	private Set<DVTProblem> getDVTProblems(IExploratoryCommandContributor commandContributor) {
		Set<DVTProblem> problemsSet = new HashSet<>();
		// get the list of error categories for the contributor's language
		List<DVTProblemCategory> errorCategories = BaseUtils.getErrorCategories(commandContributor.getLanguage());
		// iterate through all categories and get the problems for each of them
		for (DVTProblemCategory errorCategory : errorCategories) {
			// get the map of files markers
			Map<String, Collection<DVTProblem>> problemsWithCategoryByFile = DVTProblemManager.getInstance()
					.getProblemsWithCategoryByFile(selectedProject, errorCategory);
			Set<String> keySet = problemsWithCategoryByFile.keySet();
			// copy the keys to a list before iterating through them
			List<String> keySetList = new ArrayList<>();
			// The keys are copied first so that iteration does not run over the live key set of
			// the returned map.
			keySetList.addAll(keySet);
			for (String file : keySetList) {
				Collection<DVTProblem> problemsByFile = problemsWithCategoryByFile.get(file);
				// if the problems retrieved are not null and not empty
				if ((problemsByFile != null) && !problemsByFile.isEmpty()) {
					// iterate through all markers (problems) and add copies of them to the problems set
					for (DVTProblem problem : problemsByFile) {
						// Copies are stored so later changes in the problem manager cannot alter
						// the reference snapshot.
						problemsSet.add(new DVTProblem(problem));
					}
				}
			}
		}
		return problemsSet;
	}

	/**
	 * Gets the semantic highlighting positions for the provided editor info wrapper
	 * and returns them as a list
	 * 
	 * @param editorInfoWrapper the editor info wrapper whose editor document
	 *                          provides the positions
	 * @return a {@link List} of copies of the {@link SemanticHighlightPosition} objects
	 */
	private List<SemanticHighlightPosition> getFilePositions(EditorInfoWrapper editorInfoWrapper) {
		IDocument document = editorInfoWrapper.getEditor().getDocument();
		// With no document there are no positions; an empty list makes any previous positions show
		// up as removals.
		if (document == null) {
			return Collections.emptyList();
		}
		Position[] positions;
		try {
			positions = document.getPositions("SEMANTIC_HIGHLIGHT");
			List<SemanticHighlightPosition> newPositions = new ArrayList<>();
			for (Position position : positions) {
				// Only SemanticHighlightPosition entries are kept; other Position types in the
				// category are dropped.
				if (position instanceof SemanticHighlightPosition) {
					SemanticHighlightPosition sHP = (SemanticHighlightPosition) position;
					// Copies are taken because the document updates its positions in place as text
					// is edited.
					newPositions.add(new SemanticHighlightPosition(sHP));
				}
			}
			return newPositions;
		} catch (BadPositionCategoryException e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}

	/**
	 * Logs the Incremental single test operation details to the log file and adds
	 * the information to the report
	 * 
	 * @param token the token on which the change was done
	 * @param firstChanged <code>true</code> when the first word will be replaced by
	 *                     the second one
	 * @param replacementString the new string that will replace the previous one
	 * @param functionalityTime the time spent in performing the operation
	 * @param file              the file which was changed
	 * @throws IOException when dealing with the writers
	 */
	public void logIncrementalTime(Token token, boolean firstChanged, String replacementString, long functionalityTime,
			IFile file) throws IOException {
		String word = token.getText();
		int line = token.getLine();
		int column = token.getColumn();
		String timeStamp = hourFormat.format(System.currentTimeMillis());
		// firstChanged decides the direction: true logs word -> replacement, false logs
		// replacement -> word.
		if (firstChanged) {
			logFileWriter.append(timeStamp).append(" - ")
					.append(makeFileLineIncrementalWord(line, column, word, replacementString)).append(' ')
					.append(String.valueOf(functionalityTime)).append("ms\n");
		} else {
			logFileWriter.append(timeStamp).append(" - ")
					.append(makeFileLineIncrementalWord(line, column, replacementString, word)).append(' ')
					.append(String.valueOf(functionalityTime)).append("ms\n");
		}
		obfuscatedLogFileWriter.append(timeStamp).append(" - ")
				.append(makeFileLineIncrementalWord(line, column, replacementString, replacementString)).append(' ')
				.append(String.valueOf(functionalityTime)).append("ms\n");
		// add a new entry to the incremental report
		if (firstChanged) {
			// The report entry uses the same direction as the plain log line.
			reporter.addEntry(new IdOperationTimePair(functionalityTime, word + "->" + replacementString,
					file.getName(), line, column, file.getLocation().toOSString()));
		} else {
			reporter.addEntry(new IdOperationTimePair(functionalityTime, replacementString + "->" + word,
					file.getName(), line, column, file.getLocation().toOSString()));
		}
	}

	/**
	 * Generates the string used for logging an incremental operation, formatted as
	 * <code>fromWord -> toWord@line,column</code>
	 * 
	 * @param line     line of the word in initial file
	 * @param column   column of the word in initial file
	 * @param fromWord the word before the change
	 * @param toWord   the word after the change
	 * @return the formatted string
	 */
	private static String makeFileLineIncrementalWord(int line, int column, String fromWord, String toWord) {
		// For example, line 12, column 5, "a" to "b" gives "a -> b@12,5".
		return new StringBuilder().append(fromWord).append(" -> ").append(toWord).append('@').append(line)
				.append(',').append(column).toString();
	}
}
