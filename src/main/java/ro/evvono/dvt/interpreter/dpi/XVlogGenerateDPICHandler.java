/*
 * Handles a workbench command that generates DPI-C headers for one project. It takes the last
 * selected project or asks the user for one, looks up the Verilog elaboration starter, then runs
 * generation in a background Job. The job writes to the project's console, printing either an
 * error line or the folder under the DVT data path where headers land, and returns the starter's
 * status.
 */
package ro.evvono.dvt.interpreter.dpi;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.console.XConsole;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;

/**
 * 
 * Generate DPI-C headers for the selected project
 *
 */
public class XVlogGenerateDPICHandler extends AbstractHandler {
	
	/**
	 * Passed to the console registry so that the non-simulator console is the one fetched.
	 */
	private static final boolean IS_SIMULATOR_MODE	=	false;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project	=	DVTPlugin.getSelectionManager().getLastSelectedProject();
		if ( project == null ){
			project			=	ProjectSelectionDialog.selectProject();
		}
		
		// Copied into a final local because project may be reassigned above, and the anonymous Job
		// below can only capture effectively final variables.
		final IProject finalProject = project;
		
		if ( project == null ){
			return null;
		}
		
		IXUVMElaborationStarter temp = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
		if ( temp == null ){
			DVTLogger.INSTANCE.logError("Unable to locate UVM Elaboration Starter!");
			return null;
		}
		
		final IXUVMElaborationStarter xUVMElaborationStarter	=	temp;
				
		// execute returns null right after scheduling, so results show only in the console and in
		// the job status.
		Job job	= new Job("Generate DPI-C Headers"){ 

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				XConsole console = XConsoleRegistry.getConsole(finalProject, IS_SIMULATOR_MODE, false);
					
				if ( console == null ){
					DVTLogger.INSTANCE.logError("Unable to locate console");
					return Status.CANCEL_STATUS;
				}
				
				console.bringToTop();
				
				console.clean();

				IStatus status		=	xUVMElaborationStarter.generateDPICHeader(finalProject);
				
				// Only CANCEL_STATUS, compared by identity, counts as failure; any other status,
				// including an error status, prints the headers path.
				if ( status == Status.CANCEL_STATUS ){
					console.print("*** Error: Unable to generate headers");
				} else {
					
					console.print("DPI-C Headers generated at: " + IBuildConfigParserConstants.getDVTDataPath(finalProject).
							resolve(SystemCConstants.NATIVE_BRIDGE).
							resolve(SystemCConstants.HEADERS ) + System.lineSeparator());				
				}
			
				return status;
			}
		};
		
		job.schedule();
		
		return null;
	}

}
