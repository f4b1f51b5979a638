/*
 * Contract for a connect algorithm taken from ConnectContributors. The processor sets the project,
 * skips the algorithm when isSupportedProject is false, and then calls setRefactorInput before the
 * path-based validateWrappers and computeChangeWrappers.
 */
package ro.evvono.dvt.ui.refactor.connect;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.refactor.designelement.IRefactorDesignElementAlgorithm;

public interface IRefactorConnectAlgorithm extends IRefactorDesignElementAlgorithm {
	public void setRefactorInput(DVTRefactorConnectWizardInput refactorInput);

	public Set<RefactorInputWrapper> computeChangeWrappers(
			DVTNode srcNode, IRfPortElement srcPort, DVTNode dstNode,
			IRfPortElement dstPort);
	
	/**
	 * May return null, which the processor treats as no changes from this algorithm.
	 */
	public Set<RefactorInputWrapper> computeChangeWrappers(
			String[] srcPath, IRfPortElement srcPort, String[] dstPath,
			IRfPortElement dstPort, final IProject project, final IProgressMonitor pm);
	
	public Set<RefactorInputWrapper> computeDirectChangeWrappers(
			String[] srcPath, IRfPortElement srcPort, String[] dstPath,
			IRfPortElement dstPort, final IProject project, final IProgressMonitor pm);

	public Set<RefactorInputWrapper> computeIndirectChangeWrappers(
			String[] srcPath, IRfPortElement srcPort, String[] dstPath,
			IRfPortElement dstPort, final IProject project, final IProgressMonitor pm);

	public String validateWrappers(
			DVTNode srcNode, IRfPortElement srcPort, DVTNode dstNode,
			IRfPortElement dstPort, DVTRefactorConnectWizardInput refactorInput);

	/**
	 * A null return means the connection is valid; the processor turns any non-null string into a
	 * fatal error message.
	 */
	public String validateWrappers(
			String[] srcPath, IRfPortElement srcPort, String[] dstPath, 
			IRfPortElement dstPort, IProject project, DVTRefactorConnectWizardInput refactorInput, final IProgressMonitor pm);
}
