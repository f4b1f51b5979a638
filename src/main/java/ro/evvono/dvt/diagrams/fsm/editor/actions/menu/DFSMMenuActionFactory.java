/*
 * Builds context-menu items for an FSM diagram selection, using only the first selected element.
 * That element is resolved to an IFSMViewSelectable and asked for its source locations. No
 * locations gives an empty list, and one location gives a single action titled goToSourceTitle.
 * Several locations give one cascade under that title, with one action per location labeled by
 * makeText.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

public final class DFSMMenuActionFactory {
	private DFSMMenuActionFactory() {}
	
	public static List<DMenuItem> createActions(Set<DSelectable> selection, DDiagram diagram) {
		if (diagram == null) {
			return Collections.emptyList();
		}
		
		// The selection must not be null. Because it is a Set, which element counts as first
		// depends on the set's iteration order.
		DSelectable firstSelection = selection.stream().findFirst().orElse(null);
		if (firstSelection == null) {
			return Collections.emptyList();
		}
		
		return createGoToSourceActions(firstSelection, diagram);
	}
	
	private static List<DMenuItem> createGoToSourceActions(DSelectable selection, DDiagram diagram) {
		IFSMViewSelectable fsmViewSelectable = FSMDrawUtils.getFSMViewSelectable(selection);
		if (fsmViewSelectable == null) {
			return Collections.emptyList();
		}
		
		// Despite its name, this returns the collection of source locations, not a boolean.
		Collection<GoToInfo> goTos = fsmViewSelectable.hasGoToSource();
		if (goTos == null || goTos.isEmpty()) {
			return Collections.emptyList();
		}
		
		// With exactly one location there is nothing to tell apart, so the plain title is enough.
		if (goTos.size() == 1) {
			return Collections.singletonList(
					new DFSMGoToSourceMenuAction(diagram, goTos.iterator().next(), DFSMActionMessages.goToSourceTitle));
		}
		
		// Each sub-action gets its own line and file label, so entries in the cascade are
		// distinguishable.
		List<DMenuItem> subActions = new ArrayList<>(goTos.size());
		for (GoToInfo goTo : goTos) {
			subActions.add(new DFSMGoToSourceMenuAction(diagram, goTo, DFSMGoToSourceMenuAction.makeText(goTo)));
		}
		DMenuCascade cascade = new DMenuCascade(DFSMActionMessages.goToSourceTitle, subActions);
		return Collections.singletonList(cascade);
	}
}
