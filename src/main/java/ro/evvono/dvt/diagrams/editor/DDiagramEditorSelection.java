package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * The class provides an empty set selection if the selection is empty
 *
 */
public class DDiagramEditorSelection implements ISelection {

	/** The diagram to which the selection belongs */
	private final DDiagram diagram;

	/** The selected element */
	private final Set<DSelectable> selection;

	/**
	 * Constructor for null DDiagram and empty selection
	 */
	public DDiagramEditorSelection() {

		// This is the initial selection of every editor: no elements and no diagram.
		selection = Collections.emptySet();
		diagram = null;
	}

	/**
	 * Non empty diagram editor selection
	 * 
	 * @param diagram
	 * @param elements
	 */
	public DDiagramEditorSelection(DDiagram diagram, Set<DSelectable> elements) {

		// This is an unmodifiable view, not a copy. Changes the caller makes to elements remain
		// visible through getElements.
		selection = Collections.unmodifiableSet(elements);
		this.diagram = diagram;
	}

	/**
	 * @return The diagram to which the selection belongs
	 */
	public DDiagram getDiagram() {

		return diagram;
	}

	/**
	 * @return The selected elements
	 */
	public Set<DSelectable> getElements() {

		return selection;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEmpty() {

		// Emptiness depends only on the elements, not on whether a diagram is set.
		return selection.isEmpty();
	}
}
