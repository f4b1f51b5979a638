package ro.evvono.dvt.ui.trace.connections;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView;

/**
 * Singleton entry point for connection traces started from the hierarchy or from the editor.
 */
public enum TCEngine {

	INSTANCE;

	private TraceConnectionsView traceConnectionsView;

	// ===============================================================================
	// EXTERNAL API
	// ===============================================================================

	/**
	 * Runs a connection trace from the position in the design hierarchy.
	 * 
	 * @param traceOperation The operation within the trace.
	 * @param conn The connection/pin.
	 * @param monitor The progress monitor.
	 * @throws CanceledTraceException If the trace was canceled.
	 */
	public void runFromHierarchy(final TCOperation traceOperation, final IRfNamedElement conn,
			final Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap, final IProgressMonitor monitor,
			final ElementPath dhTopElementPath, final ElementPath selectedInstanceElementPath) throws CanceledTraceException {
		// A missing argument ends the call silently. Unlike runFromEditor, nothing is reported to
		// the caller.
		if (conn == null || selectedInstanceElementPath == null || traceOperation == null) {
			return;
		}
		if (ViewsUtils.isCanceled(monitor)) {
			throw new CanceledTraceException();
		}
		this.traceConnection(conn, traceOperation, dummyPortMap, false, monitor, dhTopElementPath,
				selectedInstanceElementPath);
	}

	/**
	 * Runs a connection trace operation at the position of the editor cursor.
	 * 
	 * @param traceOperation The operation within the trace.
	 * @param signal The connection/pin.
	 * @param instanceElementPath
	 *            The path to the selected instance
	 * @param monitor The progress monitor.
	 * @return <code>true</code> if the trace was run, <code>false</code> if an argument was missing.
	 * @throws CanceledTraceException If the trace was canceled.
	 */
	public boolean runFromEditor(final TCOperation traceOperation, final IRfNamedElement signal,
			final ElementPath instanceElementPath, final boolean forceShowDiagramAll, final IProgressMonitor monitor)
					throws CanceledTraceException {
		if (signal == null || instanceElementPath == null || traceOperation == null) {
			return false;
		}
		if (ViewsUtils.isCanceled(monitor)) {
			throw new CanceledTraceException();
		}

		// Throws if no elaborated instance exists for the path, because elInstance is used without
		// a null check.
		final ELManager elManager = signal.getRfProject().getELManager();
		final ELInstance elInstance = elManager.getMemory().instanceFor(instanceElementPath);
		final IRfNamedElement instance = elInstance.getDescription();
		final IRfNamedElement componentHint = elInstance.getBinding(true);
		final List<IRfPortElement> ports = DesignUtils
				.getPorts(DesignUtils.DesignRequest.of(instance, componentHint), false, null);
		IRfNamedElement tracedConn = signal;
		// If the trace is performed on a port declaration, use the port of the
		// instance that has the same name
		if (tracedConn instanceof IRfPortElement) {
			/*
			 * If the signal was partially matched against a port (like inputs
			 * matched against an internal reg) the signal is not a port (not an
			 * instance of IRfPortElement) even if the name matches a signal
			 */
			for (final IRfPortElement possiblePort : ports) {
				if (possiblePort.getName().equals(signal.getName())) {
					tracedConn = possiblePort;
					break;
				}
			}
		}
		// Walks up until the parent path is null or empty, leaving the outermost non-empty
		// ancestor as the trace root. Example: a.b.c gives a.
		ElementPath topElementPath = instanceElementPath;
		ElementPath upperPath = ElementPath.upperPathOf(instanceElementPath);
		while (upperPath != null && !upperPath.isEmpty()) {
			topElementPath = upperPath;
			upperPath = ElementPath.upperPathOf(upperPath);
		}
		// Editor traces start with an empty identity-keyed dummy port map.
		this.traceConnection(tracedConn, traceOperation, new IdentityHashMap<>(0), forceShowDiagramAll, monitor,
				topElementPath, instanceElementPath);
		return true;
	}

	// ===============================================================================
	// INTERNAL API
	// ===============================================================================

	/**
	 * Finds and activates the trace view.
	 * 
	 * @return The trace view.
	 */
	private TraceConnectionsView openTracePortsView() {
		try {
			final IWorkbenchPage page = DVTUiUtils.getActivePage();
			IViewPart view = null;
			if (page == null) {
				return null;
			}
			// If the view has never been opened, it is first shown as visible. The VIEW_CREATE
			// call then returns that instance without changing activation.
			if (page.findViewReference("ro.evvono.dvt.ui.views.TraceConnectionsView") == null) {
				view = page.showView("ro.evvono.dvt.ui.views.TraceConnectionsView", null, IWorkbenchPage.VIEW_VISIBLE);
			}
			view = page.showView("ro.evvono.dvt.ui.views.TraceConnectionsView", null, IWorkbenchPage.VIEW_CREATE);
			if (!(view instanceof TraceConnectionsView)) {
				return null;
			}
			page.bringToTop(view);
			return (TraceConnectionsView) view;
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Runs a connection trace.
	 * 
	 * @param signal The connection/pin.
	 * @param traceOperation The operation within the trace.
	 * @param monitor The progress monitor.
	 * @throws CanceledTraceException If the trace was canceled.
	 */
	private void traceConnection(final IRfNamedElement signal, final TCOperation traceOperation,
			final Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap, final boolean forceShowDiagramAll,
			final IProgressMonitor monitor, final ElementPath rootElementPath, final ElementPath selectedInstanceElementPath)
					throws CanceledTraceException {
		if (ViewsUtils.isCanceled(monitor)) {
			throw new CanceledTraceException();
		}

		// Workbench views can only be opened on the UI thread. The call is synchronous, so the
		// field is set before it is checked below.
		Utils.safeRunSynchInUIThread(() -> {
			traceConnectionsView = openTracePortsView();
			if (traceConnectionsView != null) {
				traceConnectionsView.setFocus();
			}
		});
		if (traceConnectionsView == null) {
			return;
		}
		// clean and updateTrace run on the calling thread, not inside the UI runnable.
		traceConnectionsView.clean();
		traceConnectionsView.updateTrace(traceOperation, signal, dummyPortMap, forceShowDiagramAll, monitor,
				rootElementPath, selectedInstanceElementPath);
		// The field is cleared after each trace so the singleton does not hold on to the view.
		traceConnectionsView = null;
	}
}
