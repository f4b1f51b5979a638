package ro.evvono.dvt.diagrams.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.diagrams.DDiagram;

/**
 * This class is responsible for the common stuff of the DDiagramEditorInput
 *
 */
public abstract class DDiagramEditorInputCommon implements IEditorInput {

	/**
	 * Stores the original diagram
	 */
	protected DDiagram diagram;

	/** Contains the association between action and the supported popup action */
	protected DMenuContributor menuContributor;

	/**
	 * Utility contributor run on diagramLoad, used to provide standard actions such
	 * as external selection or diagram focus of the diagram (using elements auto
	 * loaded/remote loaded, etc)
	 */
	protected DSelectionContributor selectionContributor;

	/**
	 * Utility contributor run on diagramLoad, used to provide initial content for
	 * the editor transition table
	 */
	protected DTransitionTableContributor transitionTableContributor;

	/**
	 * Utility contributor run on diagramLoad, used to provide initial focus of the
	 * diagram (using elements auto loaded/remote loaded, etc). This one is used for
	 * other actions (such as when diagram focus is required) that does not depend
	 * on interactive selection selectable elements.
	 */
	protected DFocusContributor miscContributor;

	/**
	 * @return The diagram held by this input
	 */
	public DDiagram getDiagram() {
		return diagram;
	}

	/**
	 * @return The menu contributor used with this editor
	 */
	public DMenuContributor getMenuContributor() {
		return menuContributor;
	}

	/**
	 * @return The selection contributor used with this editor
	 */
	public DSelectionContributor getSelectionContributor() {
		return selectionContributor;
	}

	/**
	 * @return The contributor responsible with the transition table
	 */
	public DTransitionTableContributor getTransitionTableContributor() {
		return transitionTableContributor;
	}

	/**
	 * @return The misc contributor responsible for diagram focus actions
	 */
	public DFocusContributor getMiscContributor() {
		return miscContributor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {

		// Both IResource and IProject requests receive the diagram's project; every other adapter
		// type yields null.
		if (IResource.class.equals(adapter) || IProject.class.equals(adapter)) {
			return (T) diagram.getProject();
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Following the recommendations in
	 * {@link org.eclipse.ui.IEditorInput#equals(Object)}, the method will treat two
	 * <i>DDiagramEditorInput</i> as being equal if the diagrams represented are
	 * equal
	 * <p>
	 *
	 * @see org.eclipse.ui.IEditorInput#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {

		// the same exact object
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// The runtime class must match exactly, so an instance never equals one of a different
		// subclass.
		if (getClass() != obj.getClass()) {
			return false;
		}

		DDiagramEditorInput that = (DDiagramEditorInput) obj;

		// check if their diagrams are different
		DDiagram thisDiagram = getDiagram();
		DDiagram thatDiagram = that.getDiagram();
		// Two inputs with null diagrams are equal. Contributors and other fields play no part in
		// equality.
		if (thisDiagram == null) {
			if (thatDiagram != null) {
				return false;
			}
		} else if (!thisDiagram.equals(thatDiagram)) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The hashcode of this object will be the hashcode of the diagram stored by
	 * this object
	 */
	@Override
	public int hashCode() {

		DDiagram diag = getDiagram();
		// This stays consistent with equals: a null diagram hashes to 0, otherwise the diagram's
		// hash is used.
		return diag == null ? 0 : diag.hashCode();
	}
}
