package ro.evvono.dvt.model.preproc;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;

/**
 * The interface for computing the diff between the old content and the new content of a document.
 * <p>
 * There are computed both the incremental diff based on the previous two versions of the preprocessed file and the full
 * diff between the preprocessed file and the generated file.
 * <p>
 * Check the documentation of the implementing algorithms for further information.
 */
public interface IDiffAlgorithm {

	/**
	 * Compute the incremental diff between the previous saved version of the P file and the current version of the P
	 * file in the editor.
	 * 
	 * @param preprocDiffWrapper
	 *            The context which specifies the documents between which the incremental diff should be computed.
	 * @param monitor
	 *            A progress monitor to report progress and request cancellation.
	 * @return A list of diff regions which will be employed for updating the positions of the diff regions.
	 * @throws BadLocationException
	 *             If the method tries to compute an invalid offset in a certain document.
	 */
	public List<DiffRegion> computeIncrementalDiff(PreprocDiffWrapper preprocDiffWrapper,
			IProgressMonitor monitor) throws BadLocationException;

	/**
	 * Compute the full diff between the P file and the G file.
	 * 
	 * @param preprocDiffWrapper
	 *            The context which specifies the documents between which the full diff should be computed.
	 * @param monitor
	 *            A progress monitor to report progress and request cancellation.
	 * @return A list of regions, each having the start and end offsets of the P file region and of the G file region,
	 *         along with the G file replacement content.
	 * @throws BadLocationException
	 *             If the method tries to compute an invalid offset in a certain document.
	 */
	public List<PreprocMacro> computeFullDiff(PreprocDiffWrapper preprocDiffWrapper,
			IProgressMonitor monitor) throws BadLocationException;
}
