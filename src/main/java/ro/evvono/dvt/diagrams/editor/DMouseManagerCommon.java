/*
 * Tracks the diagram's current selection as sets of selectable objects grouped by a string type,
 * and keeps each object's selected flag in step with those sets. Subclasses handle clicks in
 * handleEvent. getSelection expands a clicked object into typed sets, which the other methods then
 * replace, toggle or reorder into the current selection. The selectionChanged flag is shared
 * state: the mutating methods set it and fireSelectionChanged consumes it. The editor is therefore
 * notified only after a real or forced change, and only the main selection set is sent.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.handlers.DClickEvent;
import ro.evvono.dvt.draw.handlers.DClickListener;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;

public abstract class DMouseManagerCommon implements DClickListener {

	protected DDiagramEditor diagramEditor;

	protected Map<String, Set<DSelectable>> currentSelection;

	/**
	 * Pending-notification flag. Any change sets it and fireSelectionChanged clears it, so several
	 * changes in a row produce a single event.
	 */
	protected boolean selectionChanged;

	protected abstract void handleEvent(DSelectable hoveredObject, int clickCount, int stateMask, Point position, DClickEvent clickEvent);

	/**
	 * Returns an empty map for null. Otherwise the editor input's selection contributor decides
	 * which objects, and under which types, a click on this object selects.
	 */
	protected Map<String, Set<DSelectable>> getSelection(DSelectable selectedObject) {
		if (selectedObject == null) {
			return Collections.emptyMap();
		}

		return diagramEditor.getInput().getSelectionContributor().getSelectedObjects(diagramEditor, selectedObject);
	}

	public void setSelection(Map<String, Set<DSelectable>> selection) {
		// Forcing the flag means a notification fires even when the new selection equals the
		// current one.
		selectionChanged = true;

		internalSetSelection(selection);

		fireSelectionChanged();
	}

	public void clearSelection() {
		// Unlike setSelection, this does not force the flag, so clearing an already empty
		// selection sends no event.
		internalSetSelection(Collections.emptyMap());

		fireSelectionChanged();
	}

	protected void internalSetSelection(Map<String, Set<DSelectable>> selection) {
		// An equal selection changes no object flags and leaves selectionChanged untouched. The
		// objection manager is only told whether the requested selection is non-empty.
		if (currentSelection.equals(selection)) {
			ObjectionManager.getInstance().conditionalClear(selection != null && !selection.isEmpty(), Objection.DIAGRAM_EDITOR_CHANGED_SELECTION);

			return;
		}

		// Every previously selected object is deselected under its own type before the new sets
		// are applied, so an object present in both ends up selected.
		for (Entry<String, Set<DSelectable>> entry : currentSelection.entrySet()) {
			String type = entry.getKey();

			for (DSelectable object : entry.getValue()) {
				if (object == null) {
					continue;
				}

				object.select(false, type);
			}
		}

		currentSelection.clear();

		for (Entry<String, Set<DSelectable>> entry : selection.entrySet()) {
			String type = entry.getKey();

			// A fresh insertion-ordered copy is stored instead of the caller's set, which can be
			// immutable (as with the singleton maps from DSelectionContributor) and is later
			// modified by xorSelection and promoteLastSelection. Null entries are dropped.
			Set<DSelectable> currentSelectionByType = new LinkedHashSet<>();

			for (DSelectable object : entry.getValue()) {
				if (object == null) {
					continue;
				}

				object.select(true, type);

				currentSelectionByType.add(object);
			}

			currentSelection.put(type, currentSelectionByType);
		}

		selectionChanged = true;
	}

	/**
	 * Toggles each given object within its type. For example, current MAIN {A,B} xor MAIN {B,C}
	 * deselects B, selects C and leaves {A,C}. An empty argument leaves the flag unset.
	 */
	protected void xorSelection(Map<String, Set<DSelectable>> selection) {
		if (selection.isEmpty()) {
			return;
		}

		for (Entry<String, Set<DSelectable>> entry : selection.entrySet()) {
			String type = entry.getKey();

			Set<DSelectable> currentSelectionByType = currentSelection.get(type);

			if (currentSelectionByType == null) {
				// A type missing from the current selection gets a new insertion-ordered set, so
				// objects toggled in keep their click order.
				currentSelectionByType = new LinkedHashSet<>();

				currentSelection.put(type, currentSelectionByType);
			}

			for (DSelectable object : entry.getValue()) {
				if (currentSelectionByType.contains(object)) {
					object.select(false, type);

					currentSelectionByType.remove(object);
				} else {
					object.select(true, type);

					currentSelectionByType.add(object);
				}
			}
		}

		selectionChanged = true;
	}

	// Moves the object to the end of each ordered selection set that contains it
	protected void promoteLastSelection(DSelectable lastSelection) {
		if (lastSelection == null) {
			return;
		}

		for (Set<DSelectable> selections : currentSelection.values()) {
			if (selections.contains(lastSelection)) {
				selections.remove(lastSelection);

				selections.add(lastSelection);
			}
		}
	}

	protected void fireSelectionChanged() {
		if (!selectionChanged) {
			return;
		}

		selectionChanged = false;

		// Only the MAIN_SELECTION set is reported and other types stay internal; if that type is
		// absent, an empty set is sent.
		diagramEditor.fireSelectionChanged(DSelectionContributor.getMainSelection(currentSelection));
	}
}
