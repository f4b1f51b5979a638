/*
 * Supplies the FSM editor's menu items, selection expansion and transition table as static
 * functions that an editor input refers to. getSelectedObjects starts from the clicked object
 * under the MAIN_SELECTION key. When the highlight preference is on and a model object is found,
 * it pairs a transition label with its edge, or an edge with its first index label. It then passes
 * the map to FSMDrawUtils to add driver and load objects. getTransitionTable refills the editor's
 * table with rows from the diagram's table constructor.
 */
package ro.evvono.dvt.diagrams.fsm.editor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDEdge;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDLabel;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMMenuActionFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable2;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

// NOTE: this class should have only "public static" (Logic Class)
public abstract class DFSMEditorContributorsCommon {
	
	public static List<DMenuItem> getMenuItems(DDiagramEditor diagramEditor, Set<DSelectable> selection) {
		return DFSMMenuActionFactory.createActions(selection, diagramEditor.getInput().getDiagram());
	}
	
	public static Map<String, Set<DSelectable>> getSelectedObjects(DDiagramEditor diagramEditor, DSelectable object) {
		// The LinkedHashMap keeps MAIN_SELECTION first in iteration, ahead of any entries added
		// afterwards.
		Map<String, Set<DSelectable>> selection = new LinkedHashMap<>();
		selection.put("MAIN_SELECTION", Collections.singleton(object));
		
		if (!(object instanceof FSMDObject)) {
			
			// these definitions are not FSMDObjects...
			return selection;
		}
		
		// The preference is read on every call, so a change applies to the next selection.
		boolean highlightPrevAndNext = DVTPlugin.getDefault()
				.getPreferenceStore().getBoolean("designdiagrams.fsm_highlight_prev_and_next_states");
		if (!highlightPrevAndNext) {
			
			// should not select anything else except the object
			return selection;
		}
		
		IFSMViewSelectable2 fsmObject = FSMDrawUtils.getFSMObjectFromFSMDObject((FSMDObject)object, IFSMViewSelectable2.class);
		if (fsmObject == null) {
			
			// could not get a fsm model object to dig after
			return selection;
		}
		
		DDiagramEditorInput input = diagramEditor.getInput();
		// The cast assumes the canvas content is an FSMDScene, and any other content throws
		// ClassCastException.
		FSMDScene content = (FSMDScene) diagramEditor.getCanvas().getContent();
		if (input != null && fsmObject instanceof FSMTransition) {
			DDiagram diagram = input.getDiagram();
			// config stays null for non-FSM diagrams, which turns off the edge-to-label case
			// below.
			FSMDiagramConfiguration config = (diagram instanceof FSMDiagram)
					? ((FSMDiagram)diagram).getConfig() : null;
			FSMTransition transition = (FSMTransition)fsmObject;
			if (object instanceof FSMDLabel.FSMDSelectableLabel) {
				
				// a selected label also selects the edge of its transition
				FSMDObject fsmDObject = FSMDrawUtils.getFSMDObjectFromFSMTransition(content, transition);
				if (fsmDObject instanceof FSMDEdge) {
					// This replaces the singleton instead of adding to it, so MAIN_SELECTION holds
					// the label and its edge; if no edge is found, the label stays alone.
					selection.put("MAIN_SELECTION",
							new HashSet<>(Arrays.asList(object, (FSMDEdge)fsmDObject)));
				}
				
			} else if (object instanceof FSMDEdge && config != null &&
					config.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS) == TransitionLabelType.INDEX) {
				
				// TODO: this scenario should be extracted to some intermediary class for extensibility
				// SCENARIO::LABEL_INDEX_IF_EDGE
				//    if the edge is selected and the labels are set to "index"
				//    -> the first label will lead the selection
				List<FSMDLabel.FSMDSelectableLabel> fsmDLabels = FSMDrawUtils.getFSMDLabelsFromFSMTransition(content, transition);
				if (fsmDLabels != null && !fsmDLabels.isEmpty()) {
					selection.put("MAIN_SELECTION",
							new HashSet<>(Arrays.asList(object, fsmDLabels.get(0))));
				}
			}
		}
		
		// Runs for every object that gets this far, whether or not it is a transition, and the map
		// it returns becomes the result.
		selection = FSMDrawUtils.addDriverAndLoadObjectsToSelection(selection, fsmObject, content);
		
		return selection;
	}
	
	public static FSMTransitionTable getTransitionTable(DDiagramEditor diagramEditor) {
		FSMDiagram diagram = (FSMDiagram) diagramEditor.getInput().getDiagram();
		
		FSMTransitionTable transitionTable = diagramEditor.getTransitionTable();
		FSMTransitionTableData tableConstructor = diagram.getTableConstructor();
		// Without a table constructor, the editor's table is returned as is, with whatever rows it
		// already had.
		if (tableConstructor == null) {
			return transitionTable;
		}
		List<FSMTransitionTableRow> rows = tableConstructor.getRows();
		if (rows != null) {
			transitionTable.setRows(rows);
		} else {
			// Null rows become an empty list, so setRows is never given null.
			transitionTable.setRows(Collections.emptyList());
		}
		
		return transitionTable;
	}
	
}
