/*
 * Provides one shared instance, created lazily, with two helpers for exploration runs. The first
 * maps a command to the label used for its generated waivers. The second runs a full build while
 * keeping the UI responsive: fullBuild clears the given flag, starts the build, then pumps the
 * display's event queue until other code sets the flag back to true.
 */
package ro.evvono.dvt.exploratory;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.exploratory.contentassist.BaseContentAssistCommand;
import ro.evvono.dvt.exploratory.hyperlink.BaseHyperlinkCommand;
import ro.evvono.dvt.exploratory.incremental.BaseIncrementalCommand;
import ro.evvono.dvt.exploratory.references.BaseReferencesCommand;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTBuildUtils;

/** 
 * This class contains functionality common to incremental, hyperlink and content assist features.
 */
public class XPLUtil extends XPLUtilCommon {

	private static XPLUtil INSTANCE;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static XPLUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new XPLUtil();
		}
		return INSTANCE;
	}

	/**
	 * Get the waiver string for a specific corresponding project test
	 */
	public String getCommandForGeneratedWaivers(BaseExplorationCommand command) {
		// The result stays null for a command that is none of the four kinds checked below.
		String commandAsString = null;
		if (command instanceof BaseHyperlinkCommand) {
			commandAsString = "hyperlink";
		} else if (command instanceof BaseIncrementalCommand) {
			commandAsString = "incremental";
		} else if (command instanceof BaseContentAssistCommand) {
			commandAsString = "content-assist";
		} else if (command instanceof BaseReferencesCommand) {
			commandAsString = "references";
		}
		return commandAsString;
	}

	/**
	 * do a full build on selected project before starting the test
	 */
	@Override
	public void fullBuild(AtomicBoolean buildDone, IProject selectedProject) {
		buildDone.set(false);
		DVTBuildUtils.testFullBuildWithProgress(selectedProject);
		// Each pass drains all pending display events and then sleeps 10 ms; the loop ends only
		// once other code sets the flag to true.
		while (buildDone != null && !buildDone.get()) {
			try {
				while (Display.getDefault().readAndDispatch());
				Thread.sleep(10L);
			} catch (Exception e) {
				// A failure in one pass is logged and the wait goes on with the next pass.
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
}
