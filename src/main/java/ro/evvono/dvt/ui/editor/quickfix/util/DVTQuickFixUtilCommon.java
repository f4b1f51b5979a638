/*
 * Shared constants and static helpers for building quick fix proposals. Offset tests decide
 * whether an identifier or operator occurrence lies inside a region or selection, and a matcher
 * collects linked-edit regions for each whole-word occurrence of a name. A daemon timer cancels a
 * progress monitor after a delay, and a polling loop waits on a job flag. A placeholder proposal
 * stands in for elements declared in precompiled files, while rebuild prompting and editor opening
 * are left to subclasses.
 */
package ro.evvono.dvt.ui.editor.quickfix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Class containing helper methods for the creation of quick fix proposals.
 *
 */
public abstract class DVTQuickFixUtilCommon implements IDVTQuickFixUtil {

	public static final String VLOG_INPUT_PORT_DIRECTION = "input";
	public static final String VHDL_INPUT_PORT_DIRECTION = "in";
	public static final String WORK = "work";
	
	public static final String QUICK_FIX_PROPOSAL_CATEGORY = "QuickFixCategory_"; //$NON-NLS-1$
	public static final String COMPUTING_QUICK_FIX_PROPOSALS = "Computing quick fix proposals..."; //$NON-NLS-1$
	public static final String COMPUTING_AI_QUICK_FIX_PROPOSALS = "Computing AI Assistant problem autocorrect proposals..."; //$NON-NLS-1$
	
	public static final long BUSY_INDICATOR_TIMEOUT = 1500;
	
	public static final long COMPUTE_AI_QUICK_FIXES_JOB_TIMEOUT_MS = 5000;
	
	public static final int QUICKFIX_SEARCH_BUFFER_SIZE = 1000;
	
	public static final int QUICK_FIX_TOOLTIP_TIMEOUT = 200;
	
	/** How many suggestions we should try to find when giving a "did you mean" suggestion */
	public static final int NOF_DID_YOU_MEAN_PROPOSALS = 3;
	
	/** Minimum allowed word length for a "did you mean" suggestion */
	public static final int MIN_DID_YOU_MEAN_WORD_LENGTH = 2;

	/**
	 * Wrapped as unmodifiable, so callers sharing this set cannot alter it.
	 */
	public static final Set<HidFlatteningOption> FLATTENING_OPTIONS = Collections.unmodifiableSet(EnumSet.of(
			HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS,
			HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS
			));

	public static final HidOperatorQualifier[] ASSIGN_EXPRESSIONS = new HidOperatorQualifier[] {
		HidOperatorQualifier.IS_DECLARATION_EXPRESSION, // start with this operator
		HidOperatorQualifier.IS_CONTINUOUS_ASSIGN,
		HidOperatorQualifier.IS_ALIAS,
		HidOperatorQualifier.IS_BLOCKING_ASSIGN,
		HidOperatorQualifier.IS_NONBLOCKING_ASSIGN,
		HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN,
		HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN,
		HidOperatorQualifier.IS_SELECT_BLOCKING_ASSIGN,
		null,
	};
	
	/**
	 * Platform dependent, for example "\r\n" on Windows and "\n" on Linux.
	 */
	public static final String NEW_LINE = System.lineSeparator();


	/**
	 * Both region ends are inclusive: for a region at offset 10 with length 5, occurrence offsets
	 * 10 through 15 match. An element without an occurrence is never in the region.
	 */
	public static boolean isHidInRegion(IHidOccurrenceHolder hidObject, IRegion region) {
		HidOccurrence occurence = hidObject.getOccurrence();
		if (occurence == null)
			return false;
		int occOffset = occurence.getOffset();
		if (region.getOffset() <= occOffset && occOffset <= region.getOffset() + region.getLength())
			return true;
		return false;
	}

	/**
	 * Finds every occurrence of word in text that begins and ends at a word boundary and shifts it by
	 * insertOffset; for example, "a foo foo" with word "foo" and offset 10 gives regions (12,3)
	 * and (16,3).
	 */
	public static List<IRegion> computeLinkedRegionsForWord(String text, String word, int insertOffset) {
		List<IRegion> linkedPositionRegions = new ArrayList<>();
		
		// Escaping keeps regex metacharacters in the word literal; both ends are anchored, so
		// "foo" does not match inside "foobar".
		String regexEscaped = FindReplaceDocumentAdapter.escapeForRegExPattern(word);
		Matcher matcher = Pattern.compile("\\b" + regexEscaped + "\\b").matcher(""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int regionOffset = 0;
		// The pattern matches the word literally, so every match has the word's length.
		int regionLength = word.length();
		matcher.reset(text);
		
		while (matcher.find()) {
			regionOffset = matcher.start();
			IRegion wordRegion =  new Region(insertOffset + regionOffset, regionLength);
			linkedPositionRegions.add(wordRegion);
		}
		
		return linkedPositionRegions;
	}


	/**
	 * Returns the offset of the hid occurrence in the region or -1 if
	 * the occurrence offset is outside the specified region.
	 */
	public int getHidOffsetInRegion(IHid hid, IRegion region) {
		HidOccurrence occurrence = hid.getOccurrence();
		if (occurrence == null)
			return -1;
		int occurrenceOffset = occurrence.getOffset();
		int regionOffset = region.getOffset();
		// Same inclusive bounds as isHidInRegion: for region (10,5) an occurrence at 15 returns
		// 15, and one at 16 returns -1.
		if (occurrenceOffset >= regionOffset && occurrenceOffset <= regionOffset + region.getLength())
			return occurrenceOffset;
		return -1;
	}


	/**
	 * Cancels the monitor once the timeout elapses even if the work has finished; the daemon
	 * Timer thread is cancelled after the task runs.
	 */
	protected static void scheduleTimeoutWatchDog(final IProgressMonitor progressMonitor, int timeoutMilliseconds) {
		// Each call starts its own daemon timer thread, so a pending watchdog never keeps the JVM
		// alive.
		final Timer timer = new Timer(true);

		TimerTask tt = new TimerTask() {
		      public void run() {
		    	  progressMonitor.setCanceled(true);
		    	  timer.cancel();
		      }
		};

		// A negative timeout makes Timer.schedule throw IllegalArgumentException.
		timer.schedule(tt, timeoutMilliseconds);
	}


	/**
	 * True when some existing proposal's exact runtime class is listed. List.contains compares
	 * Class objects with equals, so a subclass of a listed class does not match.
	 */
	protected static boolean containsProposal(List<Class<?>> proposalsToCheck, List<ICompletionProposal> existingProposals,
			String elementName) {
		for (ICompletionProposal existingProposal : existingProposals) {
			if (proposalsToCheck.contains(existingProposal.getClass()))
				return true;
		}
		return false;
	}


	/**
	 * Both selection ends are inclusive, so an occurrence starting exactly at endOffset counts.
	 */
	public static boolean isHidInSelection(IHid hid, int startOffset, int endOffset) {
		if (hid == null || hid.getOccurrence() == null) {
			return false;
		}
		
		HidOccurrence occurrence = hid.getOccurrence();
		if (occurrence == null)
			return false;

		int occurenceOffset = occurrence.getOffset();		
		if (occurenceOffset >= startOffset && occurenceOffset <= endOffset) {
			return true;
		}

		return false;
	}


	/**
	 * Unlike isHidInSelection, the end bound is exclusive: with selection 10..20, an operator at
	 * offset 20 is rejected.
	 */
	public static boolean isOperatorInSelection(HidOperator operator, int startOffset, int endOffset) {
		if (operator == null || operator.getOccurrence() == null) {
			return false;
		}
		
		HidOccurrence occurrence = operator.getOccurrence();
		if (occurrence == null)
			return false;
		
		// An occurrence whose virtual offset is anything other than -1 counts as outside the
		// selection, whatever its real offset.
		if (occurrence.getVirtualOffset() != -1)
			return false;

		int occurenceOffset = occurrence.getOffset();
		if (occurenceOffset >= startOffset && occurenceOffset < endOffset) { // < excludes last operand
			return true;
		}

		return false;
	}

	
	/**
	 * timeout is an absolute deadline in System.currentTimeMillis terms, so a duration must be
	 * added to the current time. The caller's thread sleeps 100 ms between checks and may return
	 * up to about 100 ms late. On return, the caller cannot tell whether the job finished or the
	 * deadline passed. An interrupt does not end the wait.
	 */
	public static void busyWaitOnJob(AtomicBoolean jobDone, long timeout) {
		while (jobDone.get() == false && System.currentTimeMillis() < timeout) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Informational entry with no fix: apply does nothing and getSelection returns null, so
	 * choosing it leaves the document and the selection unchanged.
	 */
	public static class PrecompiledQuickFix implements ICompletionProposal {

		private IRfNamedElement namedElement;
		private String name;

		public PrecompiledQuickFix(IRfNamedElement namedElement, String name) {
			this.namedElement = namedElement;
			this.name = name;
		}
		@Override
		public void apply(IDocument document) {
			
		}
			
		
		@Override
		public Point getSelection(IDocument document) {
			return null;
		}
		
		@Override
		public Image getImage() {
			return DVTImages.imageCache.getImage(DVTImages.INFORMATION);
		}
		
		@Override
		public String getDisplayString() {
			return "No quick fix proposals for " + name + ".";
		}
		
		@Override
		public IContextInformation getContextInformation() {
			return null;
		}
		
		
		@Override
		public String getAdditionalProposalInfo() {
			// A missing element, declaration or parser path each yields an empty string, so no
			// message appears when the source file is unknown.
			if (namedElement == null)
				return "";
			
			IRfDefElement declaration = namedElement.getDeclaration();
			
			if (declaration == null)
				return "";
			
			ParserPath parserPath = declaration.getParserPath();
			if (parserPath == null)
				return "";
			return "Unable to apply quick fixes in precompiled file '" + parserPath.path + "'.";
		}
	}

	/**
	 * The result is a future, so implementations may answer later; the workbench implementation
	 * completes it at once.
	 */
	public abstract CompletableFuture<Boolean> doProposeRebuild(IProject project, Path filePath) throws CoreException;

	public abstract IEditorPart openEditor(IFile file);
}
