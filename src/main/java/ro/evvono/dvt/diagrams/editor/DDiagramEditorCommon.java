package ro.evvono.dvt.diagrams.editor;

import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.EditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

/**
 * This is the base class for graphical editors containing a canvas with zooming
 * and panning support
 *   
 */
public abstract class DDiagramEditorCommon extends EditorPart implements ISelectionProvider, IDVTBreadcrumbHost {

	/**
	 * Defines the layout of the source view in the editor
	 */
	public enum InspectLayout {
		/**
		 * The source view is hidden
		 */
		HIDDEN,

		/**
		 * The source view is at the left of the diagram
		 */
		VERTICAL,

		/**
		 * The source view is at the bottom of the diagram
		 */
		HORIZONTAL,

		/**
		 * The source view is hidden unless we click on a gate, and it is placed automatically,
		 * depending on the orientation of the diagram
		 */
		AUTOMATIC,
	};

	/**
	 * The canvas on which the diagram content is drawn
	 */
	protected DCanvas canvas;

	/**
	 * Object representing the current selection
	 */
	protected DDiagramEditorSelection currentSelection = new DDiagramEditorSelection();

	/**
	 * All the listeners which are registered with the diagram editor.<br>
	 * Listeners are compared by identity ({@link ListenerList#IDENTITY}).
	 */
	protected ListenerList selectionChangedListeners = new ListenerList(ListenerList.IDENTITY);

	/**
	 * Handles mouse interaction with the canvas
	 */
	protected DMouseManager mouseManager;

	/**
	 * The data retrieved from an FSM which is used to populate the FSM's
	 * transition table
	 */
	protected FSMTransitionTable fsmTransitionTable;

	/**
	 * Cached breadcrumb inputs, one for each breadcrumb kind
	 */
	protected BreadcrumbInput fDHBCCache, fVHBCCache;

	/**
	 * The listeners which are registered with all the diagram editors.<br>
	 * Listeners are compared by identity ({@link ListenerList#IDENTITY}).
	 */
	protected static final ListenerList staticSelectionChangedListeners = new ListenerList(ListenerList.IDENTITY);

	/**
	 * This method is used to add a selection change listener which is used to
	 * update the "Properties" view.
	 * 
	 * @param listener
	 *            The listener to be added
	 */
	public static void addStaticSelectionChangedListener(ISelectionChangedListener listener) {

		// This list is static, so every diagram editor notifies the same listeners. With identity
		// comparison, adding the same instance twice keeps one registration, and removal needs
		// that exact instance.
		staticSelectionChangedListeners.add(listener);
	}

	/**
	 * This method is used to remove a selection change listener from the static
	 * list
	 * 
	 * @param listener
	 *            The listener to be removed
	 */
	public static void removeStaticSelectionChangedListeners(ISelectionChangedListener listener) {

		staticSelectionChangedListeners.remove(listener);
	}

	/**
	 * Sets the input of the editor and notifies its consumers using the
	 * {@link #firePropertyChange(int)} function
	 *
	 * @param input
	 */
	@Override
	public void setInput(IEditorInput input) {
		DDiagramEditorInput in = null;
		// An input of another type is adapted, for example through DDiagramEditorInputAdapter. If
		// adaptation yields null, null becomes the editor input.
		if (input instanceof DDiagramEditorInput) {
			in = (DDiagramEditorInput) input;
		} else {
			in = input.getAdapter(DDiagramEditorInput.class);
		}
		setInputWithNotify(in);
	}

	/**
	 * @return The input of this editor
	 */
	public DDiagramEditorInput getInput() {
		// The cast holds because setInput only ever stores a DDiagramEditorInput or null.
		return (DDiagramEditorInput) getEditorInput();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ISelection getSelection() {

		// return the selection
		return currentSelection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSelection(ISelection selection) {

		// Selection is driven only from the canvas. External requests are logged as errors and
		// leave currentSelection unchanged.
		DVTLogger.INSTANCE.logError(new UnsupportedOperationException());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {

		// These listeners belong to this editor alone, separate from the static list shared by all
		// diagram editors.
		selectionChangedListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {

		selectionChangedListeners.remove(listener);
	}

	/**
	 * This method registers the mouse manager with the canvas click handler
	 */
	protected void addCanvasActions() {
		// Both canvas and mouseManager must be assigned before this is called.
		canvas.getClickHandler().addListener(mouseManager);
	}

	/**
	 * Defines the diagram, and enables zooming in the default mode
	 * 
	 * @param diagram
	 */
	protected void setCanvasContent(DObject diagram) {
		// A null focus array sends the call down the plain setContent path, where the 0 scale is
		// never used.
		setCanvasContent(diagram, null, 0);
	}

	/**
	 * Defines the diagram, its focused items (center points of the
	 * visualization), and enables zooming in the vizualization mode.
	 * 
	 * @param diagram
	 * @param focusObjects
	 * @param lastScale
	 */
	protected void setCanvasContent(DObject diagram, DObject[] focusObjects, double lastScale) {
		// Content passed while the canvas is not ready is dropped; nothing here retries it.
		if (!canvasReady()) {
			return;
		}
		// update the content
		if (focusObjects != null) {
			// lastScale only matters when focus objects are given.
			canvas.setContent(diagram, focusObjects, lastScale);
		} else {
			canvas.setContent(diagram);
		}
	}

	/**
	 * @return The drawing canvas
	 */
	public DCanvas getCanvas() {
		return canvas;
	}

	/**
	 * @return The mouse manager
	 */
	public DMouseManager getMouseManager() {
		return mouseManager;
	}

	/**
	 * @return The FSM's transition table
	 */
	public FSMTransitionTable getTransitionTable() {
		return fsmTransitionTable;
	}

	@Override
	public void setBCCache(BreadcrumbInput bcInput, Class<?> bcKindId) {
		// The cache key is matched by exact class identity. Subclasses of the viewer classes, or
		// any other kind, are ignored here and return null from getBCCache.
		if (bcKindId == DHBreadcrumbViewer.class) {
			fDHBCCache = bcInput;
		}
		if (bcKindId == VHBreadcrumbViewer.class) {
			fVHBCCache = bcInput;
		}
	}

	@Override
	public BreadcrumbInput getBCCache(Class<?> bcKindId) {
		if (bcKindId == DHBreadcrumbViewer.class) {
			return fDHBCCache;
		}
		if (bcKindId == VHBreadcrumbViewer.class) {
			return fVHBCCache;
		}
		return null;
	}

	@Override
	public LanguageKind getLanguageKind() {
		// Diagram editors always report VLOG, whatever the diagram's source language.
		return LanguageKind.VLOG;
	}

	/** @return true if the canvas is ready to receive content */
	protected abstract boolean canvasReady();

	/**
	 * @param text
	 *            The text to show to the user
	 */
	protected abstract void setCanvasMessage(String text);

	/**
	 * The method is called when the current selection is changed<br>
	 * Implementations notify the "Properties" view and the context
	 * tabs that the current selection has been changed
	 * 
	 * @param selectedObjects
	 *            The objects which have been selected
	 */
	protected abstract void fireSelectionChanged(Set<DSelectable> selectedObjects);

	/**
	 * Notifies the view to update the state of the breadcrumb and refresh it
	 */
	protected abstract void updateDiagramBreadcrumb();

	/**
	 * @param input
	 *            Contains the diagram for which the FSM table will be built
	 */
	protected abstract void updateFSMTransitionTable(DDiagramEditorInput input);

	/**
	 * Updates the properties of the main editor view to reflect the new
	 * selection
	 */
	public abstract void updateEditor();
}
