/*
 * Measures content assist on each explored token. For up to four cursor positions inside the
 * token, it requests completion proposals, times each request and finds where the token's own name
 * appears among them. Each measurement goes to the ContentAssistLogger built in
 * getAdditionalLoggers, so that method must be called before triggerTestedFunctionality. Slow
 * requests set the result's longOperation flag. Requests that reach the configured runtime can
 * make the contributor create a generated waiver once all tries are done.
 */
package ro.evvono.dvt.exploratory.contentassist;

import antlr.Token;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.exploratory.XplLogger;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * This class serves as the superclass of all content assist actions in DVT.
 */
@ForTestingOrDebuggingOnly
public class BaseContentAssistCommand extends BaseExplorationCommand {

	/**
	 * These values are handed out unchanged by the getRecording overrides at the end of the class.
	 */
	private static final int RECORDING_DELAY_MS = 1000;
	private static final int RECORDING_INTERVAL_MS = 100;
	private static final int RECORDING_MAX_DUMPS = 10;

	/**
	 * The cursor is tried at 0 through 3 letters past the token start.
	 */
	private static final int CONTENT_ASSIST_TRIES = 4;
	/**
	 * Any single try longer than this marks the whole token as a long operation.
	 */
	private static final int MAX_ACCEPTABLE_CONTENT_ASSIST_DURATION = 3 * 1000; // 3 seconds

	private ContentAssistLogger contentAssistLogger;

	public BaseContentAssistCommand(boolean randomized) {
		super(randomized);
	}

	/**
	 * Iterate by a letter a search's elements with the same name as the current token.
	 */
	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult triggerTestedFunctionality(EditorInfoWrapper editorInfoWrapper, Token currentToken,
			IXPLConfig xplConfig,IExploratoryCommandContributor contributor) {
		BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
		boolean isCreateGeneratedWaiverEnable = false;
		try {
			int offset = currentToken.getOffset();
			String name = currentToken.getText();

			StopWatch stopWatch = new StopWatch("");

			// Tries run while i does not exceed the token length: for "ab", offsets 0, 1 and 2 are
			// timed and i = 3 is skipped, with offset 2 placing the cursor right after the token.
			for (int i = 0; i < CONTENT_ASSIST_TRIES; i++) {
				// request proposals with the cursor i letters into the token
				if (name.length() >= i) {
					stopWatch.reset().start();
					// The score is the index of the token's name in the proposal list, or -1 when
					// no proposal matches.
					int score = getProposalIndex(offset + i, name);
					stopWatch.stop();
					long contentAssistTime = stopWatch.timeMillisGCInvariant();
					if (contentAssistTime > MAX_ACCEPTABLE_CONTENT_ASSIST_DURATION) {
						result.longOperation = true;
					}

					// One try at or above the configured runtime is enough to request a waiver
					// after the loop.
					if (contentAssistTime >= xplConfig.getGeneratedWaiverRuntime()) {
						isCreateGeneratedWaiverEnable = true;
					}

					contentAssistLogger.logContentAssist(currentToken, score, i, contentAssistTime,
							editorInfoWrapper.getFile());
				}
			}
		} catch (IOException e) {
			// A logging failure ends the remaining tries, but the waiver check below still runs on
			// what was measured.
			DVTLogger.INSTANCE.logError(e);
		}

		// Add Waiver
		if (isCreateGeneratedWaiverEnable && xplConfig.isGeneratedWaiversEnabled()) {
			// A waiver is created only when the configuration also has generated waivers switched
			// on.
			contributor.createGeneratedWaiverIfScopeOccurencesMatch(xplConfig, editorInfoWrapper.getEditor(),
					currentToken, this);
		}
		return result;
	}

	// get the index of a specific completion proposal
	private int getProposalIndex(int offset, String expectedProposal) {
		ICompletionProposal[] proposals = TestHelper.getProposals(offset);
		for (int i = 0; i < proposals.length; i++) {
			String displayString = proposals[i].getDisplayString();
			// A proposal matches when it starts with the name and the next character, if any,
			// cannot continue an identifier: for "foo", "foobar" is rejected and "foo()" is
			// accepted.
			if (displayString.startsWith(expectedProposal)
					&& (displayString.length() == expectedProposal.length()
						|| !Character.isJavaIdentifierPart(displayString.charAt(expectedProposal.length())))) {
				return i;
			}
		}
		// The reporter files a -1 score under its no-match entries.
		return -1;
	}

	@Override
	protected String getLogPrefix() {
		return "contentAssist";
	}

	@Override
	public List<XplLogger> getAdditionalLoggers(Writer logFileWriter, Writer logObfuscatedWriter, IProject project) {
		// Stores the logger in the field that triggerTestedFunctionality writes to.
		contentAssistLogger = new ContentAssistLogger(logFileWriter, logObfuscatedWriter);
		return Arrays.asList(contentAssistLogger);
	}

	@Override
	protected boolean shouldSkipReadOnly() {
		// Read-only files are explored as well.
		return false;
	}

	@Override
	protected boolean skipContentFilteredFiles() {
		return true;
	}

	@Override
	protected int getRecordingDelay() {
		return RECORDING_DELAY_MS;
	}

	@Override
	protected int getRecordingInterval() {
		return RECORDING_INTERVAL_MS;
	}

	@Override
	protected int getRecordingMaxDumps() {
		return RECORDING_MAX_DUMPS;
	}
}
