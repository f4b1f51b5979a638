/*
 * Handles F1 help requests by joining a product prefix with the last dot-separated segment of the
 * active part's id and passing the result to the workbench help system. The prefix comes from the
 * natures of the last selected project, tried in a fixed order where the first match wins. When
 * there is no accessible project, it comes from the active perspective id instead. Any exception
 * is swallowed, so a failure simply shows no help.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;

/**
 * Listens to F1 help requests and opens the help page of the active view.
 * */
public class DVTHelpListener implements HelpListener {
	
	/**
	 * Help context prefixes; the last segment of the active part id is appended, e.g. prefix
	 * "ro.evvono.vlogdt.help." with view id "a.b.Foo" gives "ro.evvono.vlogdt.help.Foo".
	 */
	public static final String EDT_HELP          = "ro.evvono.edt.help.";
	public static final String SLN_HELP          = "ro.evvono.slndt.help.";
	public static final String MSDL_HELP         = "ro.evvono.msdldt.help.";
	public static final String PSS_HELP          = "ro.evvono.pssdt.help.";
	
	public static final String VLOG_HELP         = "ro.evvono.vlogdt.help.";
	public static final String VHDL_HELP         = "ro.evvono.vhdldt.help.";
	/**
	 * Used when neither a project nature nor a perspective id matches.
	 */
	public static final String DEFAULT_HELP      = VLOG_HELP;

	protected DVTHelpListener() {}
	
	/**
	 * volatile so a thread reading it without the lock sees the instance written inside the
	 * synchronized block.
	 */
	private volatile static DVTHelpListener fInstance;
	
	private static final Object fSyncInstance = new Object();
	
	public static DVTHelpListener getInstance() {
		if (fInstance != null) {
			return fInstance;
		}
		
		synchronized (fSyncInstance) {
			fInstance = new DVTHelpListener();
		}
		
		return fInstance;
	}
	
	@Override
	public void helpRequested(HelpEvent e) {
		try {
			IWorkbenchPage wbp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IWorkbenchPartReference activePartReference = wbp.getActivePartReference();
			if (activePartReference == null) {
				// there is no active part
				return;
			}
			String helpUrl = DEFAULT_HELP;
			
			IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
			// A missing or closed project falls back to the perspective check.
			if (project == null || !project.isAccessible()) {
				// check the perspective
				String id = wbp.getPerspective().getId();
				if (id.equals("ro.evvono.vlogdt.ui.perspectives.VlogPerspective")) {
					helpUrl = VLOG_HELP;
				} else if (id.equals("ro.evvono.edt.ui.perspectives.EDTPerspective")) {
					helpUrl = EDT_HELP;
				} else if (id.equals("ro.evvono.vhdldt.ui.perspectives.VhdlPerspective")) {
					helpUrl = VHDL_HELP;
				} 
			} else {
				// Order decides ties: a project with both the EDT and Vlog natures gets the EDT
				// prefix.
				if (project.hasNature("ro.evvono.edt.enature")) {
					helpUrl = EDT_HELP;
				} else if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
					helpUrl = VLOG_HELP;
				} else if (project.hasNature("ro.evvono.slndt.slnnature")) {
					helpUrl = SLN_HELP;
				} else if (project.hasNature("ro.evvono.msdldt.msdlnature")) {
					helpUrl = MSDL_HELP;
				} else if (project.hasNature("ro.evvono.pssdt.pssnature")) {
					helpUrl = PSS_HELP;
				} else if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) { 
					helpUrl = VHDL_HELP;
				}
			}
			// determine which view we have a hold on
			
			String id = activePartReference.getId();
			// Splits on a literal dot; an id without dots yields a single segment, the whole id.
			String parts[] = id.split("\\.");
			// An id made only of dots splits to an empty array, and then no help is shown.
			if (parts == null || parts.length == 0) {
				return;
			}
			String viewName = parts[parts.length - 1];
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpUrl + viewName);
		} catch (Exception ex) {
			//ignore
		}
	}

}
