/*
 * Measures incremental build time for each token by editing the document and saving it twice. The
 * first save puts a unique marker in place of the token's text, and the second save restores the
 * original text. After each save it pumps UI events until the shared buildDone flag is set or a
 * time limit passes. If the limit passes, it cancels the build and waits for the build to stop. It
 * then reads the global incremental build stop watch and logs the time through the
 * IncrementalLogger. getAdditionalLoggers creates that logger and hands it the same buildDone
 * flag, so it must run before any token is triggered.
 */
package ro.evvono.dvt.exploratory.incremental;

import antlr.Token;

import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.BaseExplorationCommandCommon;
import ro.evvono.dvt.exploratory.EditorInfoWrapper;
import ro.evvono.dvt.exploratory.IExploratoryCommandContributor;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.exploratory.XplLogger;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.benchmark.StopWatch;

@ForTestingOrDebuggingOnly
public class BaseIncrementalCommand extends BaseExplorationCommand {

	private static final int RECORDING_DELAY_MS = 3000;
	private static final int RECORDING_INTERVAL_MS = 100;
	private static final int RECORDING_MAX_DUMPS = 10;
	private static final int MAX_INCREMENTAL_DURATION = 20000;
	private static final int MAX_ACCEPTABLE_INCREMENTAL_DURATION = 10000;
	/**
	 * The counter is appended to this base to form each marker text.
	 */
	private static final String BASE_REPLACEMENT_STRING = "DVT_EXPLORATORY_REPLACEMENT";

	/**
	 * The counter is incremented after each full edit-and-restore round, so markers differ from
	 * one token to the next.
	 */
	private long counter;
	private IncrementalLogger incrementalLogger;

	public BaseIncrementalCommand(final boolean randomized) {
		super(randomized);
	}

	@Override
	protected BaseExplorationCommandCommon.TriggeredFunctionalityResult triggerTestedFunctionality(
			final EditorInfoWrapper editorInfoWrapper, final Token token, final IXPLConfig xplConfig, final IExploratoryCommandContributor contributor) {
		BaseExplorationCommandCommon.TriggeredFunctionalityResult result = new BaseExplorationCommandCommon.TriggeredFunctionalityResult(false, null);
		boolean isCreateGeneratedWaiverEnable = false;

		IDocument document = editorInfoWrapper.getDocument();
		DVTEditor editor = editorInfoWrapper.getEditor();
		try {
			if (document != null) {
				String replacementString = BASE_REPLACEMENT_STRING + counter;
				// If the token already equals the marker, the counter is bumped so the edit still
				// changes the text. For example, with counter 3 and token text
				// DVT_EXPLORATORY_REPLACEMENT3, the marker used is DVT_EXPLORATORY_REPLACEMENT4.
				if (replacementString.equals(token.getText())) {
					counter++;
					replacementString = BASE_REPLACEMENT_STRING + counter;
				}
				document.replace(token.getOffset(), token.getLength(), replacementString);

				// The flag is cleared before saving, so the wait below ends only on a completion
				// signalled after this save.
				buildDone.set(false);
				editor.doSave(null);

				long start = System.currentTimeMillis();
				// UI events are dispatched while waiting so that work queued on the display thread
				// can proceed. The wait is capped at 20000 ms.
				while (!buildDone.get() && (System.currentTimeMillis() < start + MAX_INCREMENTAL_DURATION)) {
					try {
						while (Display.getDefault().readAndDispatch());
						Thread.sleep(10);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
				// if the build didn't finish in the maximum reserved time, cancel the ongoing job and wait for it to stop
				if (!buildDone.get()) {
					IRfSingleLangProject dvtProject = RfMixedLangManager.getInstance().getRfSingleLangProject(editor.getProject(), contributor.getLanguage().NATURE_ID, false);
					IProgressMonitor buildProgressMonitor = dvtProject.getBuildProgressMonitor();
					if (buildProgressMonitor != null) {
						buildProgressMonitor.setCanceled(true);
						while (buildProgressMonitor != null) {
							try {
								while (Display.getDefault().readAndDispatch());
								Thread.sleep(10);
								buildProgressMonitor = dvtProject.getBuildProgressMonitor();
							} catch (Exception e) {
								DVTLogger.INSTANCE.logError(e);
							}
						}
					}
				}

				// The time is read from the global stop watch registered under this build name,
				// not measured locally.
				StopWatch incrementalStopWatch = StopWatch.get("[BUILD]" + "  " +  "incremental");
				long incrementalTime =  incrementalStopWatch.timeMillisGCInvariant();
				// Either of the two builds can set the flag, and nothing clears it afterwards.
				if (incrementalTime > MAX_ACCEPTABLE_INCREMENTAL_DURATION) {
					result.longOperation = true;
				}
				incrementalLogger.logIncrementalTime(token, true, replacementString, incrementalTime, editor.getCurrentFile());

				if (incrementalStopWatch.timeMillis() >= xplConfig.getGeneratedWaiverRuntime()) {
					isCreateGeneratedWaiverEnable = true;
				}

				// The replaced length is the marker's length, not the token's, because the marker
				// now occupies that offset.
				document.replace(token.getOffset(), replacementString.length(), token.getText());

				buildDone.set(false);
				editor.doSave(null);

				start = System.currentTimeMillis();
				while (!buildDone.get() && (System.currentTimeMillis() < start + MAX_INCREMENTAL_DURATION)) {
					try {
						while (Display.getDefault().readAndDispatch());
						Thread.sleep(10);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
				// if the build didn't finish in the maximum reserved time, cancel the ongoing job and wait for it to stop
				if (!buildDone.get()) {
					IRfSingleLangProject dvtProject = RfMixedLangManager.getInstance().getRfSingleLangProject(editor.getProject(), contributor.getLanguage().NATURE_ID, false);
					IProgressMonitor buildProgressMonitor = dvtProject.getBuildProgressMonitor();
					if (buildProgressMonitor != null) {
						buildProgressMonitor.setCanceled(true);
						while (buildProgressMonitor != null) {
							try {
								while (Display.getDefault().readAndDispatch());
								Thread.sleep(10);
								buildProgressMonitor = dvtProject.getBuildProgressMonitor();
							} catch (Exception e) {
								DVTLogger.INSTANCE.logError(e);
							}
						}
					}
				}

				incrementalTime =  incrementalStopWatch.timeMillisGCInvariant();
				if (incrementalTime > MAX_ACCEPTABLE_INCREMENTAL_DURATION) {
					result.longOperation = true;
				}
				// Passing false marks this entry as the restoring build, while the first log call
				// passes true.
				incrementalLogger.logIncrementalTime(token, false, replacementString, incrementalTime, editor.getCurrentFile());

				if (incrementalStopWatch.timeMillis() >= xplConfig.getGeneratedWaiverRuntime()) {
					isCreateGeneratedWaiverEnable = true;
				}
				counter++;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// A waiver is requested only when at least one build reached the waiver runtime and
		// generated waivers are enabled.
		if (isCreateGeneratedWaiverEnable && xplConfig.isGeneratedWaiversEnabled()) {
			contributor.createGeneratedWaiverIfScopeOccurencesMatch(xplConfig, editor, token, this);
		}
		
		return result;
	}

	@Override
	protected String getLogPrefix() {
		return "incremental";
	}
	
	@Override
	public List<XplLogger> getAdditionalLoggers(Writer logFileWriter, Writer logObfuscatedWriter,
			IProject project) {
		// The logger receives this command's buildDone flag, which is the same flag the wait loops
		// above poll.
		incrementalLogger = new IncrementalLogger(logFileWriter, logObfuscatedWriter, project, buildDone);
		return Arrays.asList(incrementalLogger);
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
		// Read-only files are skipped because this command replaces text and saves the file.
		return true;
	}

}
