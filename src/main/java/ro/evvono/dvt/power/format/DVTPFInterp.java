package ro.evvono.dvt.power.format;

import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.problems.TclProblemKinds;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.DVTTclUtils;

/**
 * Custom implementation of the DVTTclInterp because the reason we evaluate the
 * tcl script is different comparing with the rest of tcl scripts. In this case we
 * want to build the database and this is useful to get accurate information about the elements
 * 
 * @see DVTTclInterp
 */
public abstract class DVTPFInterp extends DVTTclInterp {
	/** The pf model */
	protected DVTPFModel pfModel;
	
	/**
	 * C-tor
	 * @param pfModel The pfModel that will be filled with information from the power file.
	 * @param progressMonitor 
	 */
	public DVTPFInterp(DVTPFModel pfModel, IProgressMonitor progressMonitor) {
		super(progressMonitor);
		this.pfModel = pfModel;
	}

	/**
	 * The script is only evaluated when the model and all of its mandatory parts are set. On
	 * failure a null model is only logged at debug level, while missing parts are printed to the
	 * console with each missing item named.
	 */
	@Override
	protected boolean validateInitialConditions() {
		if (pfModel==null || pfModel.getScope() == null || pfModel.getTopDesign() == null || 
				pfModel.getHierarchySeparator() == null || pfModel.getPfFilePath() == null ||
				pfModel.getAllTops() == null){
			if (pfModel == null) {
				DVTLogger.INSTANCE.logDebug("[PF] Power format model is null");	
			} else {
				String message = "[PF] One or more mandatory null elements. [";
				message += pfModel.getScope() == null ? "Current scope is null. " : "";
				message += pfModel.getTopDesign() == null ? "Current top design is null. " : "";
				message += pfModel.getHierarchySeparator() == null ? "Hierarchy separator is null. " : "";
				message += pfModel.getPfFilePath() == null ? "PF file path is null. " : "";
				message += pfModel.getAllTops() == null ? "Top config is null. " : "";
				message += "]";
				DVTTclUtils.printToConsole("[PF] " + message, pfModel.getProject(), 
						pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());
			}
			return false;
		}
		return true;
	}

	/**
	 * Commands gathered while the script ran are executed afterwards, so one command can depend on
	 * another defined later in the file.
	 */
	@Override
	protected void postEvalScriptActions() {
		if (pfModel == null){
			return;
		}
		/* Execute all commands that were signaled while evaluating the script */
		pfModel.executeAllCommands();
	}

	/**
	 * The "+ 1" turns the interpreter's line number into the one used by the problem marker.
	 */
	@Override
	protected void addTCLProblem(String message, int lineNumber, String fileName){
		if (pfModel == null){
			return;
		}
		DVTProblem prob = new DVTProblem(pfModel.getProject(), TclProblemKinds.TCL_GENERIC, 
				fileName, false, lineNumber + 1, new String[]{message});
		if (pfModel.reportErrorsToConsole()){
			prob.setToConsole(true);
		}
		DVTProblemManager.getInstance().reportProblem(prob);
	}

	@Override
	public IProject getProject() {
		if (pfModel == null) {
			return null;
		}
		return pfModel.getProject();
	}

	/**
	 * -1 marks that no model is available.
	 */
	@Override
	public int getBuildKind() {
		if (pfModel == null)
			return -1;
		return pfModel.getBuildKind();
	}

	/**
	 * Only a missing argument or an unknown option becomes a power-format problem. Every
	 * exception, including those two, is logged as an error.
	 */
	@Override
	public void handleException(Exception e, String filePath, int errorLine, String message) {
		if (e instanceof MissingArgumentException) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, filePath, errorLine, 
					((MissingArgumentException)e).getOption().getOpt(), message);
		} else if (e instanceof UnrecognizedOptionException) {
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_NON_EXISTING_ARGUMENT, pfModel, filePath, 
					errorLine, ((UnrecognizedOptionException)e).getOption(), message);
		}			
		DVTLogger.INSTANCE.logError(e);
	}

	@Override
	public boolean isDebugMode() {
		return pfModel == null ? false : pfModel.isDebugMode();
	}

}
