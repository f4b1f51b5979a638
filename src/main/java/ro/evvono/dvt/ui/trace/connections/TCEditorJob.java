/*
 * A job that traces a connection from an instance path chosen in an editor. runTrace returns a
 * cancel status at once when the monitor is already canceled, or when no instance path is given,
 * in which case it first shows a no-instance dialog. Otherwise it runs the inherited trace
 * operation and shows an error dialog if that reports failure, yet still returns OK. A
 * CanceledTraceException thrown during the run also becomes a cancel status.
 */
package ro.evvono.dvt.ui.trace.connections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCViewUtils;

public class TCEditorJob extends TCJob {

	private ElementPath instancePath;

	public TCEditorJob(final IRfNamedElement tracedConn, final IRfNamedElement tracedModule, final ElementPath instancePath,
			final boolean matchPrefix, final boolean forceDiagramAll, final IProject project,
			final TCOperation traceOperation) {
		super(tracedConn, tracedModule, instancePath, matchPrefix, forceDiagramAll, project, traceOperation);
		this.instancePath = instancePath;
	}

	@Override
	protected IStatus runTrace(final IProgressMonitor monitor) {
		try {
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			// Clears any earlier subtask text before the trace starts.
			monitor.subTask("");
			if (instancePath == null || instancePath.isEmpty()) {
				popNoInstanceFoundDialog();
				return Status.CANCEL_STATUS;
			} else {
				if (!traceConnectionOperation(tracedConn, instancePath, forceDiagramAll, traceOperation,
						monitor)) {
					TCViewUtils.popDialog(MessageDialog.ERROR, TCViewMessages.fFailedTraceOperationMessage);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		} catch (final CanceledTraceException e) {
			return Status.CANCEL_STATUS;
		}
	}
}
