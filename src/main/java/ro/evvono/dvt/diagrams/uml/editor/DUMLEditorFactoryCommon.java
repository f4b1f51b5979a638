package ro.evvono.dvt.diagrams.uml.editor;

import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;

/**
 * Factory used in implementations for opening diagrams that display UML class diagrams
 */
abstract public class DUMLEditorFactoryCommon extends DDiagramEditorFactory {

	/**
	 * Creates a factory for a new UML class diagram given a model.
	 *
	 * @param model the {@link UMLModel} model to which the diagram is associated
	 * @return the factory for the new diagram
	 */
	public DUMLEditorFactory newUMLDiagram(final UMLModel model) {
		// The model tooltip and name become the first two arguments of the new diagram; each call
		// gives a new factory and a new diagram.
		return new DUMLEditorFactory(new UMLDiagram(model.getTooltip(), model.getName(), model));
	}

	/**
	 * Creates a factory for a UML class diagram given an existing diagram.
	 *
	 * @param node the diagram to be used by the factory
	 * @return the factory for the diagram
	 */
	public DUMLEditorFactory newUMLDiagram(UMLDiagram node) {
		// The given diagram is reused as is, not copied.
		return new DUMLEditorFactory(node);
	}
}
