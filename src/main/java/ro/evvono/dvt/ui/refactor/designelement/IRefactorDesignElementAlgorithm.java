package ro.evvono.dvt.ui.refactor.designelement;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.TextFileChange;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.TextChange;

/**
 * The interface for a class which will compute the required modifications for a Refactor 
 * design element change
 */
public interface IRefactorDesignElementAlgorithm {

	/**
	 * Values returned by getNature to tell Verilog from VHDL algorithms.
	 */
	public static final int VLOGDT = 0;
	public static final int VHDLDT = 1;

	int getNature();

	public void setProject(IProject project);

	/**
	 * checks if the project is in the correct nature.
	 */
	public boolean isSupportedProject();

	public String[] getSignalTypeContentAssistSuggestions(IProject project);

	/**
	 * Computes the set of required modifications given a Set of
	 * RefactorInputWrappers. The modifications can be the following:
	 * <ul>
	 * <li>adding ports</li>
	 * <li>adding parameters</li>
	 * <li>connecting existing design element ports</li>
	 * </ul>
	 * 
	 * @param wrappers
	 * @param monitor
	 */
	public Set<TextChange> computeChangesFromWrappers(Set<RefactorInputWrapper> wrappers, IProgressMonitor monitor);

	/**
	 * Gets the document coloring used to preview the given file
	 * 
	 * @param findOrangeFile
	 *            the file to preview
	 * @return the text file change
	 */
	public TextFileChange getPreviewHDLColoring(IFile findOrangeFile);

	/**
	 * Sets the list of excluded instances from processing
	 * 
	 * @param initialList
	 */
	public void setExcludedInstances(List<IRfInstanceElement> initialList);

}
