/*
 * Eclipse command handler that copies FSM transition-table rows for the current diagram selection
 * to the clipboard. execute returns early unless the active editor is a DDiagramEditor showing an
 * FSMDiagram with a transition table and the table-disabled preference is off. computeSelectedRows
 * turns the selected drawn objects into model transitions: a selected transition adds itself, and
 * a selected state adds its incoming and outgoing transitions through getTransitions. The rows are
 * sorted by table index, and TableExportUtils writes them in the format that getTableFormat reads
 * from the preference store. execute always returns null, whether or not anything was copied.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.tables.TableExportUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public class DFSMCopyTableToClipboardMenuActionHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if (!(activeEditor instanceof DDiagramEditor))
			return null;

		DDiagramEditor diagramEditor = (DDiagramEditor) activeEditor;

		DDiagram diagram = diagramEditor.getInput().getDiagram();
		if (!(diagram instanceof FSMDiagram))
			return null;

		FSMTransitionTable tableEditor = diagramEditor.getTransitionTable();
		if (tableEditor == null)
			return null;

		// When this preference is true, nothing is copied even though a table exists.
		if (DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.fsm_transition_table_disabled")) {
			return null;
		}

		// Null means no selected element mapped to a transition, so the clipboard is left
		// untouched.
		List<FSMTransition> transitions = computeSelectedRows(diagramEditor);
		if (transitions == null) {
			return null;
		}

		TableExportFormat tableFormat = getTableFormat();

		TableExportUtils.INSTANCE.copyToClipboard(tableFormat, tableEditor, transitions);
		return null;
	}

	private TableExportFormat getTableFormat() {
		IPreferenceStore preferenceStore = DVTPlugin.getDefault().getPreferenceStore();
		// The stored string must exactly match a TableExportFormat constant name, or Enum.valueOf
		// throws IllegalArgumentException.
		TableExportFormat tableFormat = TableExportFormat
				.valueOf(preferenceStore.getString("designdiagrams.fsm_export_table_format"));
		return tableFormat;
	}

	private List<FSMTransition> computeSelectedRows(DDiagramEditor diagramEditor) {
		// Assumes the editor always reports a DDiagramEditorSelection; any other selection type
		// throws ClassCastException here.
		DDiagramEditorSelection selection = (DDiagramEditorSelection) diagramEditor.getSelection();
		if (selection == null)
			return null;

		Set<DSelectable> elements = selection.getElements();
		if (elements == null || elements.isEmpty()) {
			return null;
		}

		// The set removes duplicates, such as a transition selected directly and also reached
		// through its selected source state.
		Set<FSMTransition> selectedTransition = new LinkedHashSet<>();
		for (DSelectable selectable : elements) {
			if (!(selectable instanceof FSMDObject)) {
				continue;
			}

			FSMDObject selectedFSMDObject = (FSMDObject) selectable;
			// Maps the drawn figure back to its model object; anything other than a transition or
			// state is ignored.
			Object originObject = FSMDrawUtils.getFSMObjectFromFSMDObject(selectedFSMDObject);

			if (originObject instanceof FSMTransition) {
				FSMTransition fsmTransition = (FSMTransition) originObject;
				selectedTransition.add(fsmTransition);
			} else if (originObject instanceof FSMState) {
				FSMState fsmState = (FSMState) originObject;
				selectedTransition.addAll(getTransitions(fsmState));
			}
		}
		
		if(selectedTransition.isEmpty()) {
			return null;
		}

		// Sorting by ascending index makes clipboard rows follow table order, not selection order;
		// selected indices 5, 2, 7 become rows 2, 5, 7.
		return selectedTransition.stream().sorted((t1, t2) -> {
			return t1.getIndex() - t2.getIndex();
		}).collect(Collectors.toList());
	}

	/**
	 * Collects both directions; a self-loop appears in both lists but is kept once.
	 * Implementations other than FSMTransition are skipped.
	 */
	private Set<FSMTransition> getTransitions(FSMState state) {
		Set<FSMTransition> transitions = new HashSet<>();
		for (IFSMTransition outgoingTransition : state.getOutgoingTransitions()) {
			if (outgoingTransition instanceof FSMTransition) {
				FSMTransition transition = (FSMTransition) outgoingTransition;
				transitions.add(transition);
			}
		}

		for (IFSMTransition incomingTransition : state.getIncomingTransitions()) {
			if (incomingTransition instanceof FSMTransition) {
				FSMTransition transition = (FSMTransition) incomingTransition;
				transitions.add(transition);
			}
		}
		return transitions;
	}
}
