package ro.evvono.dvt.model.preproc;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The listener interface for receiving notifications that the P file or the G file of a PVlog file changed.
 */
public interface IPreprocFileChangeListener {

	/**
	 * This method is called when the P file of the PVlog file is changed.
	 * 
	 * @param preprocDiffWrapper
	 *            The wrapper containing the documents of the changed P file.
	 * @param monitor
	 *            A progress monitor to report progress and request cancellation.
	 */
	public void onPChange(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor);

	/**
	 * This method is called when the G file of the PVlog file is changed.
	 * 
	 * @param preprocDiffWrapper
	 *            The wrapper containing the documents of the changed G file.
	 * @param monitor
	 *            A progress monitor to report progress and request cancellation.
	 */
	public void onGChange(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor);
}
