/*
 * Triggers hyperlink computation at one token's offset in the editor and times it with a stop
 * watch, so the inherited exploration flow can judge how long hyperlinks take for each token. The
 * base class calls triggerTestedFunctionality once per token and reads the recording hooks here to
 * set how thread dumps are taken. A run that reaches the configured waiver runtime may request a
 * generated waiver. A run is reported as a long operation when its time exceeds the acceptable
 * limit.
 */
package ro.evvono.dvt.exploratory.hyperlink;

import antlr.Token;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Class that triggers the hyperlinks for a token and measures the time it takes. 
 * Marks the time as acceptable or non-acceptable (based on MAX_ACCEPTABLE_HYPERLINK_DURATION).
 */
@ForTestingOrDebuggingOnly
public class BaseHyperlinkCommand extends BaseExplorationCommand {

	public static final int RECORDING_HYPERLINK_TIMEOUT_MS = 5000;
	private static final int RECORDING_DELAY_MS = 500;
	private static final int RECORDING_INTERVAL_MS = 100;
	private static final int RECORDING_MAX_DUMPS = 10;
	/**
	 * The limit is compared with the GC-invariant time using a strict greater-than, so 3000 ms
	 * passes and 3001 ms is flagged.
	 */
	private static final int MAX_ACCEPTABLE_HYPERLINK_DURATION = 3000;

	public BaseHyperlinkCommand(final boolean randomized) {
		super(randomized);
	}

	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult triggerTestedFunctionality(
			final EditorInfoWrapper editorInfoWrapper, final Token token, final IXPLConfig xplConfig, final IExploratoryCommandContributor contributor) {
		final DVTEditor editor = editorInfoWrapper.getEditor();
		StopWatch stopWatch = new StopWatch("");
		stopWatch.reset().start();
		
		int tokeOffset = token.getOffset();
		TestHelper.getAllHyperlinks(editor, tokeOffset, false);
		stopWatch.stop();
		
		// The waiver check uses the raw elapsed time and an inclusive comparison, while the
		// long-operation flag below uses the GC-invariant time.
		if (xplConfig.isGeneratedWaiversEnabled() && (stopWatch.timeMillis() >= xplConfig.getGeneratedWaiverRuntime())) {
			contributor.createGeneratedWaiverIfScopeOccurencesMatch(xplConfig, editor, token, this);
		}
		
		// The second argument is left null, and only the long-operation flag is set.
		return new BaseExplorationCommandCommon.TriggeredFunctionalityResult(stopWatch.timeMillisGCInvariant() > MAX_ACCEPTABLE_HYPERLINK_DURATION, null);
	}

	@Override
	protected String getLogPrefix() {
		return "hyperlinks";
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

	@Override
	protected boolean skipContentFilteredFiles() {
		return true;
	}

	@Override
	protected boolean shouldSkipReadOnly() {
		// Read-only files are explored too, because this command only queries hyperlinks and never
		// edits or saves the document.
		return false;
	}

}
