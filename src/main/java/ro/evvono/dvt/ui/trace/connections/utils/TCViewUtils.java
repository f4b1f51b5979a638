/*
 * Static helpers for the trace connections view. They map a trace operation to its dialog text,
 * name prefix and icon. They guard the start of a new trace job against trace jobs that are
 * already running, which are found by job-name prefix and handled through a dialog. They also turn
 * a TCNode parent/child model into wrapper trees or a sorted flat list. Every model walk polls an
 * UpdateJob and stops early when it is cancelled. The start methods schedule a job only after
 * getModuleOrEntityWithChecks has passed both the running-job check and the check for a valid
 * enclosing design element.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Queue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.trace.connections.TCEditorJob;
import ro.evvono.dvt.ui.trace.connections.TCJob;
import ro.evvono.dvt.ui.trace.connections.TCViewMessages;
import ro.evvono.dvt.ui.trace.connections.WhyViewElement;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TCTreeElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;

public interface TCViewUtils extends TCViewUtilsCommon {

	int START_WHY_NODE_COLOR = 9;

	int START_TRACE_NODE_COLOR = 9;

	int SELECTED_WHY_NODE_COLOR = 3;

	int SELECTED_WHY_PORT_COLOR = 3;

	public static final String DVT_PORTS_VIEW_FACTORY_EXTENSION_POINT_ID = "ro.evvono.dvt.portsViewFactory";
	public static final String DVT_PORTS_VIEW_FACTORY_CONTRIBUTOR_ELEMENT = "portsViewFactory";

	public static final int NOF_SIGNALS_SHOWN = 10;
	/**
	 * Prepended by shortenTextInFront to the kept tail of a clipped text.
	 */
	public static final String ELLIPSIS = "...";

	/**
	 * Returns the specific message of the dialog box depending on the
	 * provided operation
	 * @param traceOperation operation for which to provide the display message
	 * @return the message content
	 */
	public static String getTraceTextFromOperation(TCOperation traceOperation) {
		switch (traceOperation) {
			case DRIVE:
				return TCViewMessages.fTraceDriveText;
			case LOAD:
				return TCViewMessages.fTraceLoadText;
			case DRIVE_AND_LOAD:
				return TCViewMessages.fTraceDriveAndLoadText;
		}
		// Reached when the operation matches none of the three handled cases.
		return "";
	}

	/**
	 * Display a standard dialog with Ok button.
	 * @param messageType specific message type for the image of the dialog
	 * @param dialogMessage message that will be displayed in the dialog
	 */
	public static void popDialog(int messageType, String dialogMessage) {
		ViewsUtils.popOKDialog(messageType, TCViewMessages.fJobText, dialogMessage);
	}

	/**
	 * Check if the trace operation requested can be performed and if another operation is 
	 * in progress, delegate the dialog type depending on requirements. Ask if the running
	 * job may be stopped. If the running job terminates, allows the new job to be scheduled
	 * @param type determines the type of dialog to be shown to user
	 * @return true if the operation may be started, false if the operation should be stopped
	 */
	public static boolean shouldContinueWithTraceOperation(TraceMessageDialogType type) {
		// Job.find(null) returns every known job. Trace jobs are recognised only by a name
		// starting with fJobText, so any job named that way counts.
		Job[] allJobs = Job.getJobManager().find(null);
		List<Job> traceJobs = new ArrayList<>();
		for (Job job : allJobs) {
			if ( job.getName().startsWith(TCViewMessages.fJobText) ) {
				traceJobs.add(job);
			}
		}
		if ( traceJobs.isEmpty() ) {
			return true;
		}
		MessageDialog ms = null;
		// Button indexes matter below: the QUESTION dialog has "No" at 0 and "Yes" at 1, while the
		// INFORMATION dialog has only "Ok" at 0.
		String messageDialogText = "A Trace Connections operation is already in progress.";
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		if ( type == TraceMessageDialogType.QUESTION )
		{
			messageDialogText += " Do you want to stop it and start a new one?";
			ms = new MessageDialog(shell, "", null, messageDialogText,
					MessageDialog.INFORMATION, new String[] { "No", "Yes" }, 0);
		} else {
			ms = new MessageDialog(shell, "", null, messageDialogText,
					MessageDialog.INFORMATION, new String[] { "Ok" }, 0);
		}
		// Defaults to 1 so that test mode skips the dialog and behaves as if "Yes" were pressed,
		// cancelling the running jobs.
		int option = 1;
		if ( ! TestHelper.isTestMode() ) {
			option = ms.open();
		}		
		// Index 1 exists only in the QUESTION dialog, so outside test mode pressing "Ok" in the
		// INFORMATION dialog returns 0 and leaves the running jobs alone.
		if ( option == 1 )
		{
			for (Job job : traceJobs) {
				// Job.NONE means the job is not scheduled, so only waiting, sleeping or running
				// jobs are cancelled.
				if( job != null && job.getState() != Job.NONE ) {
					job.cancel();
				}
			}
			return true;
		} else if ((option == 0) || (option == SWT.DEFAULT)) { // first button chosen or dialog closed
				return false;
			} else {
				return true;
			}
	}

	/**
	 * Return the prefix specific to the operation requested
	 * @param operation The operation for which the prefix is requested
	 * @return The prefix for the operation requested
	 */
	public static String getPrefixForTraceOperation(TCOperation operation) {
		// Needed because a switch on a null enum value throws NullPointerException.
		if ( operation == null ) {
			return "";
		}
		switch(operation)
		{
		case DRIVE:
			return "TraceDrivePort.";
		case LOAD:
			return "TraceLoadPort.";
		case DRIVE_AND_LOAD:
			return "TraceDriveAndLoadPort.";
		}
		return "";
	}

	/**
	 * Return the specific icon for the operation requested.
	 * @param operation The operation for which the icon is requested
	 * @return The specific icon for the operation requested
	 */
	public static ImageDescriptor getImageForTraceOperation(TCOperation operation) {
		if ( operation == null ) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
		switch(operation)
		{
		case DRIVE:
			return DVTImages.TRACE_DRIVE;
		case LOAD:
			return DVTImages.TRACE_LOAD;
		case DRIVE_AND_LOAD:
			return DVTImages.TRACE_DRIVE_AND_LOAD;
		}
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public static IDVTElementWrapper getWrapperFromTreeSelection(TreeItem[] selection) {
		// Only a selection of exactly one item is used; an empty or multiple selection yields
		// null.
		if ( selection == null || selection.length != 1 ) {
			return null;
		}
		TreeItem item = selection[0];
		if ( item == null || item.isDisposed() ) {
			return null;
		}
		Object data = item.getData();
		if ( !( data instanceof IDVTElementWrapper) ) {	
			return null;
		}
		return (IDVTElementWrapper) data;
	}

	public static WhyViewElement getWhyViewElementFromWrapper(IDVTElementWrapper selection) {
		if ( selection == null ) {
			return null;
		}
		Object elem = selection.getRfElement();
		if ( !( elem instanceof WhyViewElement) ) {
			return null;
		}
		return (WhyViewElement) elem;
	}

	public static TCNode getTraceNode(IDVTElementWrapper element) {
		return element != null ? element.getAdapter(TCNode.class) : null;
	}
	
	public static TCNodeSignalPair getTraceNodeSignalPair(IDVTElementWrapper element) {
		return element == null ? null : element.getAdapter(TCNodeSignalPair.class);
	}

	/**
	 * Follows the parent links up from the node and adds each one to the front, so the array runs
	 * from root to node. For C with parent B and root A the result is [A, B, C]. On cancellation
	 * it returns null rather than a partial path.
	 */
	public static TCNode[] getPathFromModelRoot(TCNode node, UpdateJob updateJob) throws IllegalArgumentException {
		if (node == null) {
			throw new IllegalArgumentException("Cannot trace path from mode root for NULL node");
		}
		if ( ViewsUtils.isCanceled(updateJob) ) {
			return null;
		}
		Deque<TCNode> deque = new ArrayDeque<>();
		while (node != null) {
			if ( ViewsUtils.isCanceled(updateJob) ) {
				return null;
			}
			deque.addFirst(node);
			node = node.parent;
		}
		return deque.toArray(new TCNode[0]);
	}

	/**
	 * Recurses to the root first and then joins the node's own name. A node without a named
	 * element adds an empty name, so for root "top" with child "u1" the result is join(join(null,
	 * "top"), "u1").
	 */
	public static ElementPath getInstancePath(TCNode node)
	{
		if ( node == null ) {
			return ElementPath.EMPTY_PATH;
		}
		String name = "";
		IRfNamedElement nodeElement = node.namedElement;
		if ( nodeElement != null ) {
			name = nodeElement.getName();
		}
		return ElementPath.join(node.parent != null ? getInstancePath(node.parent) : null, name);
	}

	public static ImageDescriptor getEndKindOverlay(TCViewUtilsBatch.TCEndPointKind endKind) {
		if ( endKind == null ) {
			return null;
		}		
		switch (endKind) {
		case SOURCE:
			return DVTImages.OVR_TARGET_RED;
		case DESTINATION:
			return DVTImages.OVR_TARGET_GREEN;
		case MIXED:
			return DVTImages.OVR_TARGET_MIXED;
		// Other kinds, such as START, get no overlay, so getEndKindDecoratedImage returns the
		// image undecorated.
		default:
			return null;
		}
	}

	public static Image getEndKindDecoratedImage(Image image, TCViewUtilsBatch.TCEndPointKind endKind)
	{
		if (image == null || endKind == null) {
			return image;
		}
		ImageDescriptor overImageDescriptor = getEndKindOverlay(endKind);
		if ( overImageDescriptor == null ) {
			return image;
		}
		// The overlay is drawn in the top-left corner, and the composed image is obtained through
		// the shared DVTImages image cache.
		return DVTImages.imageCache.getImage(new DecorationOverlayIcon(image,
				overImageDescriptor, IDecoration.TOP_LEFT));
	}

	/**
	 * Differs from startTCEditorJobWithChecks only in the job class it schedules. Both return
	 * silently when the checks fail, since the checks have already shown any dialog.
	 */
	public static void startTCJobWithChecks(IRfNamedElement conn, ElementPath partialInstancePath, boolean matchPrefix, boolean forceShowDiagramAll, IProject project, TCOperation traceOperation)
	{
		IRfNamedElement entity = getModuleOrEntityWithChecks(conn);
		if (entity == null) {
			return;	
		}
		TCJob job = new TCJob(conn, entity, partialInstancePath, matchPrefix, forceShowDiagramAll, project, traceOperation);
		job.schedule();
	}

	public static void startTCEditorJobWithChecks(IRfNamedElement conn, ElementPath partialInstancePath, boolean matchPrefix, boolean forceShowDiagramAll, IProject project, TCOperation traceOperation)
	{
		IRfNamedElement entity = getModuleOrEntityWithChecks(conn);
		if (entity == null) {
			return;	
		}
		TCEditorJob job = new TCEditorJob(conn, entity, partialInstancePath, matchPrefix, forceShowDiagramAll, project, traceOperation);
		job.schedule();
	}

	public static IRfNamedElement getModuleOrEntityWithChecks(IRfNamedElement conn) {			
		// Runs first, so while a trace job is running an interactive user sees only the "Ok"
		// dialog and no new job starts.
		if ( ! shouldContinueWithTraceOperation(TraceMessageDialogType.INFORMATION) ) {
			return null;
		}
		if ( conn == null ) {
			popDialog(MessageDialog.INFORMATION, TCViewMessages.fIncorrectSignalMessage);
			return null;
		}
		// This is TCViewUtilsCommon's own static method. Static interface methods are not
		// inherited, so it is distinct from getModuleOrEntity declared here.
		IRfNamedElement entity = TCViewUtilsCommon.getModuleOrEntity(conn);
		if ( entity == null ) {
			popDialog(MessageDialog.INFORMATION, TCViewMessages.fIncorrectSignalMessage);
			return null;
		}
		return entity;
	}

	public static IRfNamedElement getModuleOrEntity(IRfNamedElement tracedConn) {
		// For a hierarchical element only its first segment is resolved.
		if ( tracedConn instanceof HierarchicalElement ) {
			tracedConn = ((HierarchicalElement) tracedConn).getFirstSegment();
		}
		if ( tracedConn == null ) {
			return null;
		}
		IRfScopeElement enclosingScope = tracedConn.getEnclosingScope();
		if ( ! ( enclosingScope instanceof IRfNamedElement ) ) {
			return null;
		}
		IRfNamedElement elem = (IRfNamedElement) enclosingScope;
		IRfNamedElement.ElementKind designElementKind = DesignUtils.getDesignKind(elem);
		// Accepts the enclosing scope only when it is a named element whose design kind
		// DesignUtils considers valid; otherwise returns null.
		return DesignUtils.isValidDesignKind(designElementKind) ? elem : null;
	}

	/**
	 * Gets the current breadcrumb <b>element path</b> from the Design Hierarchy breadcrumb view.
	 * @param stripRootSegment
	 * @return element path for active module/architecture
	 */
	public static ElementPath getCurrentBreadcrumb(boolean stripRootSegment)
	{
		// Yields null when the active editor is not a diagram editor or has no Design Hierarchy
		// breadcrumb input. Any exception is logged and also yields null.
		try {
			IEditorPart editorPart = DVTFileUtils.getInstance().getActiveEditor();
			if(!(editorPart instanceof DDiagramEditor))
				return null;
			BreadcrumbInput breadcrumbInput = AbstractBreadcrumbUtils.getBreadcrumbInput(
					DHBreadcrumbViewer.class, (DDiagramEditor) editorPart);
			if(breadcrumbInput == null)
				return null;
			return breadcrumbInput.getElementPath(stripRootSegment);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public static String getCopyHierarchyName(TCNode node, boolean isVHDL) {
		if ( node == null ) {
			return "";
		}
		IRfNamedElement element = node.namedElement;
		if ( element == null ) {
			return "";
		}
		// Returns an empty string when there is no node or named element; otherwise delegates with
		// the language flag.
		return DHViewUtils.getCopyHierarchyName(element, isVHDL);
	}

	public static String pathToRoot(TCNode node, String separator, ViewsUtils.ITreePathAccessor<TCNode> acc) {
		DVTStringBuilder pathBuilder = new DVTStringBuilder();
		pathToRootRecursive(node, pathBuilder, separator, acc);
		// Empty when the starting node is null or has no path name.
		if ( pathBuilder.length() == 0 ) { 
			return "";
		}
		return pathBuilder.toString();
	}

	/**
	 * Prepends the node's name and then recurses into the parent, so the string comes out
	 * root-first. For names A (root), B, C with separator "." it grows C, then B.C, then A.B.C.
	 * The walk stops at the first node with a null or empty name, dropping every ancestor above
	 * it.
	 */
	public static void pathToRootRecursive(TCNode node, DVTStringBuilder path, String separator, ViewsUtils.ITreePathAccessor<TCNode> acc) {
		if ( node == null || acc == null ) {
			return;
		}
		String text = acc.getNameForPath(node);
		if ( text == null || text.isEmpty() ) {
			return;
		}
		if ( path.length() != 0 ) {
			path.prepend(separator);
		}
		path.prepend(text);
		pathToRootRecursive(node.parent, path, separator, acc);
	}

	public static TCTreeElementWrapper makeFullViewTree(TCNode node, UpdateJob updateJob)
	{
		if ( node == null ) {
			throw new IllegalArgumentException("Can't make a Port Connections View Tree from NULL model.");
		}
		if ( ViewsUtils.isCanceled(updateJob) ) {
			return null;
		}

		// Always starts from the model root, whatever node was passed.
		TCNode modelRoot = TCUtils.getNodeRoot(node);

		// The parentless dummy gives the visible root a parent wrapper. Only its first child is
		// returned.
		TCTreeElementWrapper dummyRoot  = new TCTreeElementWrapper(null, null);
		TCTreeElementWrapper visibleRoot = new TCTreeElementWrapper(modelRoot, dummyRoot);

		dummyRoot.addChild(visibleRoot);

		// If cancelled during expansion, the partly expanded tree is still returned.
		expandWrapperSubtree(visibleRoot, true, updateJob);

		return dummyRoot.hasChildren() ? (TCTreeElementWrapper) dummyRoot.getChildren().get(0) : null;
	}

	/**
	 * Expands breadth-first, creating one wrapper per accepted child and queueing it. Dequeuing a
	 * wrapper that has no node ends the whole walk, so later queued wrappers stay unexpanded.
	 */
	public static void expandWrapperSubtree(TCTreeElementWrapper root, boolean includeColdNodes, UpdateJob updateJob) {
		Queue<TCTreeElementWrapper> queue = new ArrayDeque<>();	
		queue.add(root);
		while( ! queue.isEmpty() ) {
			if ( ViewsUtils.isCanceled(updateJob) ) {
				return;
			}
			TCTreeElementWrapper crt = queue.remove();
			TCNode tracePortsNode = crt.getNode();
			if (tracePortsNode == null) {
				return;
			}
			for (TCNode child : tracePortsNode.getChildren()) {
				if ( ViewsUtils.isCanceled(updateJob) ) {
					return;
				}
				// With cold nodes excluded, a child is kept only if it is hot-visible or if
				// hotness does not apply to it.
				if ( includeColdNodes || child.hotVisible() || ! child.hotApplicable() ) {
					TCTreeElementWrapper childWrapper = new TCTreeElementWrapper(child,	crt);
					crt.addChild(childWrapper);
					queue.add(childWrapper);
				}
			}
		}
	}

	public static TCTreeElementWrapper makeHotViewTree(TCNode traceStart, boolean includeColdParents, UpdateJob updateJob)
	{
		if ( traceStart == null ) {
			throw new IllegalArgumentException("Can't make Trace Connections View Tree from NULL model");
		}
		if ( ! traceStart.hotVisible() ) {
			throw new IllegalArgumentException("Can't make HOT Trace Connections View Tree from COLD start node");
		}
		// Chains the ancestors in deque order, each one the child of the previous, so the first
		// ancestor becomes the returned top. Only the last link is then expanded, with cold
		// children filtered out.
		Deque<TCNode> ancestors = TCUtils.getAncestors(traceStart, includeColdParents);
		TCTreeElementWrapper dummyRoot  = new TCTreeElementWrapper(null, null);
		TCTreeElementWrapper leaf = dummyRoot;
		for (TCNode p : ancestors) {
			if ( ViewsUtils.isCanceled(updateJob)) {
				return null;
			}
			TCTreeElementWrapper child = new TCTreeElementWrapper(p, leaf);
			leaf.addChild(child);
			leaf = child;
		}
		expandWrapperSubtree(leaf, false, updateJob);

		return dummyRoot.hasChildren() ? (TCTreeElementWrapper) dummyRoot.getChildren().get(0) : null;
	}

	public static List<IDVTElementWrapper> makeHotViewList(TCNode traceStart, TCPathPoint startPathPoint, TCEndSet sources, TCEndSet destinations, UpdateJob updateJob)
	{
		if ( traceStart == null ) {
			throw new IllegalArgumentException("Can't make Trace Connections View list from NULL model");
		}
		if ( ! traceStart.hotVisible() ) {
			throw new IllegalArgumentException("Can't make HOT Trace Connections View list from COLD start node");
		}
		// Visits every node under traceStart breadth-first. Signals are collected only from
		// hot-visible nodes that classify as end nodes against the given source and destination
		// sets.
		Queue<TCNode> queue = new ArrayDeque<>();
		queue.add(traceStart);
		List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>(4);
		while( ! queue.isEmpty() ) {
			if ( ViewsUtils.isCanceled(updateJob) ) {
				// Cancellation returns the signals found so far, unsorted.
				return result;
			}
			TCNode node = queue.remove();
			if ( node.hotVisible() && TCViewUtilsBatch.getEndNodeKind(node, sources, destinations, null) != null ) {
				List<IRfNamedElement> hotSignals = node.getHotSignals();
				for (IRfNamedElement hotSignal : hotSignals) {
					TCViewUtilsBatch.TCEndPointKind signalEndPointKind = TCViewUtilsBatch.getEndPointKind(TCPathPoint.of(node, hotSignal, null), sources, destinations, startPathPoint);
					// Signals with no end-point kind, and those classified as START relative to
					// startPathPoint, are left out.
					if (signalEndPointKind == null || signalEndPointKind == TCViewUtilsBatch.TCEndPointKind.START) {
						continue;
					}
					result.add(new TCTreeElementWrapper(new TCNodeSignalPair(node, hotSignal, signalEndPointKind)));
				}
			}
			for (TCNode child : node.getChildren()) {
				if ( ViewsUtils.isCanceled(updateJob) ) {
					return result;
				}
				queue.add(child);
			}
		}
		if ( !result.isEmpty() ) {
			// A wrapper that holds no TCNodeSignalPair in the first position compares as smaller.
			// Otherwise the order comes from TCNodeSignalPair.compareTo.
			Collections.sort(result, (IDVTElementWrapper first, IDVTElementWrapper second) -> {
				TCNodeSignalPair firstElement = first.getRfElement(TCNodeSignalPair.class);
				if ( firstElement == null ) {
					return -1;
				}
				TCNodeSignalPair secondElement = second.getRfElement(TCNodeSignalPair.class);
				return firstElement.compareTo(secondElement);
			});
		}

		return result;
	}

	public static String shortenTextInFront(String textValue, int furtherRestriction, Control control) {
		if ( textValue == null ) {
			return null;
		}
		GC gc = new GC(control);
		try
		{
			// The available width is the control width less a 5-pixel margin and the caller's
			// extra restriction.
			final int maxWidth = control.getBounds().width - 5 - furtherRestriction;
			final int maxExtent = gc.textExtent(textValue).x;
			// avoid extra work
			if ( maxExtent < maxWidth ) {
				gc.dispose();
				return textValue;
			}
			final int length = textValue.length();		
			// Estimates how many leading characters to drop from the excess width ratio, scaled by
			// 0.95. For 100 characters, maxWidth 300 and extent 600: 100 × 0.95 × 0.5 = 47.5,
			// which rounds to 48, so the first candidate keeps characters from index 49 on.
			final int charsToClip = Math.round(
					(1.0f * length) * 0.95f*(1.0f - maxWidth/(float)maxExtent));
			// Drops one more leading character on each pass until "..." plus the remaining tail
			// measures narrower than maxWidth.
			for (int pivot = 0, end = pivot + charsToClip + 1; end < length; end++) {
				String s2 = textValue.substring(end, length);
				String s = ELLIPSIS + s2;
				final int l = gc.textExtent(s).x;
				if(l < maxWidth) {
					gc.dispose();
					return s;
				}
			}
			// Reached when no shortened suffix fits, so the full text is returned.
			return textValue;
		} finally {
			// Releases the GC on every exit path, including exceptions.
			gc.dispose();
		}
	}

	/**
	 * QUESTION offers "No"/"Yes" and can cancel running trace jobs. INFORMATION offers only "Ok".
	 */
	public enum TraceMessageDialogType {
		QUESTION, INFORMATION
	}

}
