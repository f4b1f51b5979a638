package ro.evvono.dvt.diagrams.editor;

import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * A contributor used to provide the initial focus of the diagram for zoom
 * (see {@link DFocusContributor#getFocusedObjects(DDiagramEditor, DObject)})
 */

@FunctionalInterface
public interface DFocusContributor {

	/**
	 * EMPTY returns null, meaning there are no objects to focus.
	 */
	public static DFocusContributor EMPTY = new DFocusContributor() {

		@Override
		public DObject[] getFocusedObjects(DDiagramEditor editor, DObject diagram) {
			return null;
		}
	};

	/**
	 * Gets the initial objects to be focused
	 * 
	 * @param editor
	 * @param diagram
	 * @return The objects to be focused, or null
	 */
	public DObject[] getFocusedObjects(DDiagramEditor editor, DObject diagram);

}
