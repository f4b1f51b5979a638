/*
 * Central simulator contract used by the interpreter. It gives access to the mixed-language
 * project, the thread scheduler, the value-holder factory and the evaluation guardian, and it
 * creates thread definitions. It also carries logging at several severities, termination, tracking
 * of the current parser path and line for diagnostics, and print-verbosity settings. The
 * ELManager, build-phase handler, VCD and wave-viewer members have defaults that return null or
 * false or do nothing, so implementations can leave them out.
 */
package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IXSim {
	
	/**
	 * The trailing comments give the numeric level of each constant, which rises by 100 per step,
	 * from 0 for UVM_NONE to 500 for UVM_DEBUG.
	 */
	public enum XUvmVerbosity {
		UVM_NONE, // 0
		UVM_LOW, // 100
		UVM_MEDIUM, // 200
		UVM_HIGH, // 300
		UVM_FULL, // 400
		UVM_DEBUG // 500
	};
	
	/**
	 * Tells the kind of run the simulator is performing; simulatorMode reports which one is in
	 * effect.
	 */
	public enum XSimMode {
		SIMULATOR,
		UVM_RUNTIME_ELAB,
		STANDALONE_FUNCTION,
		LINTER
	}

	
	public XThreadDefinition createThreadDefinition(IHidObject methodHid, IHidEvaluator evalScope,
			ParserPath xParserPath, String name, XThreadDefinition.ThreadKind threadKind);

	/**
	 * Returns null unless overridden, so callers must handle a simulator that has no ELManager.
	 */
	public default ELManager getELManager() {
		return null;
	}

	/**
	 * Returns null unless overridden, in which case there is no build-phase handler to consult.
	 */
	public default IXRunBuildPhaseHandler getRunBuildPhaseHandler() {
		return null;
	}

	public RfMixedLangProject getRfMixedLangProject();

	public IXThreadScheduler getXThreadScheduler();

	public XValueHolderFactory getFactory();

	public XSimMode simulatorMode();
	
	public IHidEvaluationGuardian getEvaluationGuardian(boolean force);

	public IProject getProject();
	
	
	
	public void logMessage(String message);

	/**
	 * allowDuplicate lets a caller choose whether the same message may be logged more than once.
	 */
	public void logWarning(String message, boolean allowDuplicate);

	public void logError(String message, boolean allowDuplicate);

	public void logWarning(String message, IRfDefElement source);

	public void logWarning(String message, IRfDefElement source, int objLine);

	public void logError(String message, IRfDefElement source);

	public void logErrorWhenTerminated(String message);

	public void logIssue(String message, String caseReference);

	public void logNativeError(String message);

	public void terminate();



	public ParserPath getCurrentParserPath();

	public void setCurrentParserPath(ParserPath parserPath);

	public int getCurrentLineNumber();

	public void setCurrentLineNumber(int curretRow);

	/**
	 * Overload that takes the current line from a model element rather than from a row number.
	 */
	public void setCurrentLineNumber(IRfNamedElement source);

	public void setInstanceScopeDebugContext(XInstValueHolder ivh);

	public void printStackTrace(boolean print);

	public void printConcurrentAssertionsCursors();

	public void printSimTime();

	public boolean isRunInBatch();

	/**
	 * No-op by default, so the matching getter stays false unless both are overridden.
	 */
	public default void setIsGenerateVcdFile(boolean isGenerateVcdFile) {

	}

	public default boolean isGenerateVcdFile() {
		return false;
	}
	
	public int getMaxLoopIterations();

	public void setPrintVerbosity(String uvmVerbosity);
	
	public String getPrintVerbosity();

	public default boolean isOpenWaveViewer() {
		return false;
	}

	public default void openWaveViewer(String vcdAbsolutePath) {
		
	}

	/**
	 * Empty by default; the parameter name does not match the method name.
	 */
	public default void setIsStartedWithoutDebugTarget(boolean isTestModeDisconnected) {
		;
	}

}
