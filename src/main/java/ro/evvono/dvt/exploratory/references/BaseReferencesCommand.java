package ro.evvono.dvt.exploratory.references;

import antlr.Token;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.IQueryListener;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.IReferencesAction;
import ro.evvono.dvt.utils.benchmark.StopWatch;

@ForTestingOrDebuggingOnly
public class BaseReferencesCommand extends BaseExplorationCommand {

	/**
	 * Recording timings handed to the base class through the getters below: first dump after 3000
	 * ms, then every 100 ms, at most 10 dumps.
	 */
	private static final int RECORDING_DELAY_MS = 3000;
	private static final int RECORDING_INTERVAL_MS = 100;
	private static final int RECORDING_MAX_DUMPS = 10;

	/**
	 * A run slower than this, measured without GC time, is reported as a failing result;
	 * MAX_REFERENCES_DURATION only bounds the wait for the search.
	 */
	private static final int MAX_ACCEPTABLE_REFERENCES_DURATION = 3000; // ms
	private static final int MAX_REFERENCES_DURATION = 10000; // ms

	/**
	 * Registered with NewSearchUI in the constructor and removed in cleanupCommandSession, so it
	 * must outlive every command run of the session.
	 */
	private QueryDoneListener queryDoneListener = new QueryDoneListener();

	/**
	 * Records the last finished search query and lets the caller block until it finishes, while
	 * still pumping UI events.
	 */
	public static class QueryDoneListener implements IQueryListener {
		private ISearchQuery query;
		private AtomicBoolean isFinished = new AtomicBoolean();

		@Override
		public void queryAdded(ISearchQuery query) {
		}

		@Override
		public void queryRemoved(ISearchQuery query) {
		}

		@Override
		public void queryStarting(ISearchQuery query) {
		}

		@Override
		public void queryFinished(ISearchQuery query) {
			this.query = query;
			isFinished.set(true);
		}

		/**
		 * Spins at most MAX_REFERENCES_DURATION (10000 ms) and returns silently on timeout; the
		 * caller then reads whatever matches the query holds so far.
		 */
		public void waitForQueryDone() {
			long start = System.currentTimeMillis();
			while (!isFinished.get() && System.currentTimeMillis() < start + MAX_REFERENCES_DURATION) {
				try {
					// Drains the UI event queue each round, since the search may need the display
					// thread to report completion; without it the wait could stall when called
					// from the UI thread.
					while (Display.getDefault().readAndDispatch()) {
					}
					Thread.sleep(10);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		public ISearchQuery getQuery() {
			return query;
		}

		public void setFinishedFalse() {
			isFinished.set(false);
		}

	}

	public BaseReferencesCommand(boolean randomized) {
		super(randomized);
		NewSearchUI.addQueryListener(queryDoneListener);
	}

	/**
	 * Computes and returns an exploratory result, determined by the functionality being tested.
	 * 
	 * @param editorInfoWrapper
	 *            -> all the info regarding the current content in the editor
	 * @param token
	 *            -> the token considered in the current exploratory stimulus
	 * @param config
	 *            -> the current exploratory configuration
	 * @param commandContributor
	 *            -> contributor used for creating generated waivers
	 * @return an exploratory result, determined by the functionality being tested
	 */
	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult triggerTestedFunctionality(EditorInfoWrapper editorInfoWrapper, Token token,
			IXPLConfig config, IExploratoryCommandContributor commandContributor) {
		DVTEditor editor = editorInfoWrapper.getEditor();
		StopWatch statWatch = new StopWatch("");

		int tokenOffset = token.getOffset();

		statWatch.reset().start();
		// Cleared before the search is launched so a finish from the previous run is not mistaken
		// for this one.
		queryDoneListener.setFinishedFalse();

		int result = computeReferences(editor, tokenOffset);

		statWatch.stop();

		// A waiver is only considered when enabled and the plain wall-clock time reaches the
		// configured runtime.
		if (config.isGeneratedWaiversEnabled() && statWatch.timeMillis() >= config.getGeneratedWaiverRuntime()) {
			commandContributor.createGeneratedWaiverIfScopeOccurencesMatch(config, editor, token, this);
		}

		//And we return the response
		return new BaseExplorationCommandCommon.TriggeredFunctionalityResult(statWatch.timeMillisGCInvariant() > MAX_ACCEPTABLE_REFERENCES_DURATION,
				result + "");
	}

	/**
	 * @param textEditor
	 *            the editor in which the references search is triggered
	 * @param offset
	 *            the offset of the searched element
	 * @return the number of references found
	 */
	public int computeReferences(DVTEditor textEditor, int offset) {

		IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		IReferencesAction refAction = (IReferencesAction) textEditor.testGetReferencesInProjectAction();
		ISearchQuery query = refAction.searchReferences(textEditor, document, offset, false);

		// No query was started for this offset, so there is nothing to wait for and zero
		// references are reported.
		if (query == null) {
			return 0;
		}

		// wait for the search to finish
		queryDoneListener.waitForQueryDone();

		return ((AbstractTextSearchResult) query.getSearchResult()).getMatchCount();

	}

	@Override
	protected String getLogPrefix() {
		return "references";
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
		return false;
	}

	@Override
	protected void cleanupCommandSession() {
		// Must run before the base cleanup so no listener stays attached to the global search UI
		// after the session.
		NewSearchUI.removeQueryListener(queryDoneListener);
		super.cleanupCommandSession();
	}
}
