/*
 * Pluggable rule that maps a clicked object to the objects it selects, grouped under string types.
 * The MAIN_SELECTION type is the set reported to selection listeners. IDENTITY selects only the
 * clicked object, and EMPTY selects nothing.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.draw.obj.interaction.DSelectable;

@FunctionalInterface
public interface DSelectionContributor {

	public Map<String, Set<DSelectable>> getSelectedObjects(DDiagramEditor diagramEditor, DSelectable selectedObject);

	public static DSelectionContributor IDENTITY = (d, o) -> createMainSelection(o);

	public static DSelectionContributor EMPTY = (d, o) -> Collections.emptyMap();

	/**
	 * The returned map and the single-object set are both immutable.
	 */
	public static Map<String, Set<DSelectable>> createMainSelection(DSelectable object) {
		return Collections.singletonMap("MAIN_SELECTION", Collections.singleton(object));
	}

	public static Map<String, Set<DSelectable>> createMainSelection(Set<DSelectable> objects) {
		return Collections.singletonMap("MAIN_SELECTION", objects);
	}

	public static Set<DSelectable> getMainSelection(Map<String, Set<DSelectable>> selection) {
		Set<DSelectable> mainSelection = selection.get("MAIN_SELECTION");

		// A selection without the main type yields an empty set rather than null.
		return mainSelection == null ? Collections.emptySet() : mainSelection;
	}
}
