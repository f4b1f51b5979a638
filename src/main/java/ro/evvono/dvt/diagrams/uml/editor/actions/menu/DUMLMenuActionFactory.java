package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.diagrams.uml.draw.UMLDrawUtils;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable2;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Factory for the menu actions of the UML diagram.
 */
public final class DUMLMenuActionFactory {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private DUMLMenuActionFactory() {
	}

	/**
	 * Compute the menu-related actions for the current selection of the UML diagram.
	 * 
	 * @param selection
	 *            - list of currently selected nodes
	 * @param diagram
	 * @param diagramEditor
	 * 
	 * @return list of menu actions to be displayed, empty list if there is no diagram
	 */
	public static List<DMenuItem> createActions(
			Set<DSelectable> selection,
			DDiagram diagram,
			DDiagramEditor diagramEditor) {
		// With no diagram there is nothing to act on, so no menu entries are built.
		if (diagram == null)
			return Collections.emptyList();

		DMenuItem selectActions = createSelectActions(selection, diagram, diagramEditor);
		DMenuItem deselectActions = createDeselectActions(selection, diagram, diagramEditor);
		DMenuItem updateMembersActions = createUpdateMembersActions(selection, diagram, diagramEditor);

		List<DMenuItem> actions = new ArrayList<>();

		// Add the GoToSource menu item only if visible.
		
		for (DMenuItem action : createGoToSourceActions(selection, diagram))
			if (action.isVisible())
				actions.add(action);

		// The select and deselect entries appear only when their visibility checks pass, and only
		// one of them can: select needs an unselected node, deselect needs all nodes selected.
		if ((selectActions != null) && selectActions.isVisible())
			actions.add(selectActions);
		
		if ((deselectActions != null) && deselectActions.isVisible())
			actions.add(deselectActions);

		// The cascade has no visibility check; it is null when no selected node supports member
		// actions.
		if (updateMembersActions != null)
			actions.add(updateMembersActions);

		return actions;
	}

	/**
	 * Create the "Go To Source" menu entry.
	 * 
	 * @param selections
	 * @param diagram
	 * 
	 * @return list of GoToSource menu actions
	 */
	private static List<DMenuItem> createGoToSourceActions(
			Set<DSelectable> selections, DDiagram diagram) {
		List<IUMLViewSelectable> selectables = new ArrayList<>();
		// The lookup may yield null for a selectable, so the list size counts selections, not
		// usable elements.
		for(DSelectable selectable : selections)
			selectables.add(UMLDrawUtils.getUMLViewSelectable(selectable));


		// Empty only for an empty selection, since nulls are still added above.
		if (selectables.isEmpty())
			return Collections.emptyList();

		List<GoToInfo> origins = new ArrayList<>();
		// Null elements are skipped here because they offer no source locations.
		for (IUMLViewSelectable element : selectables)
			if(element != null)
				origins.addAll(element.hasGoToSource());

		// No source locations means no Go To Source entry at all.
		if (origins.isEmpty())
			return Collections.emptyList();

		
		return Collections.singletonList((DMenuItem) new DUMLGoToSourceMenuAction(
				diagram,
				origins, DUMLActionMessages.goToSourceTitle));
	}

	/**
	 * Create the action for selecting the types of the selected nodes.
	 * 
	 * @param selections
	 * @param diagram
	 * @param diagramEditor 
	 * 
	 * @return the related menu action.
	 */
	private static DMenuItem createSelectActions(Set<DSelectable> selections, DDiagram diagram, DDiagramEditor diagramEditor) {
		List<IUMLViewSelectable> selectables = new ArrayList<>();
		for(DSelectable selectable : selections)
			selectables.add(UMLDrawUtils.getUMLViewSelectable(selectable));

		if (selectables.isEmpty())
			return null;

		DUMLSelectTypeMenuAction action = null;
		// The title is singular for one selection and plural otherwise; the action itself is the
		// same.
		if (selectables.size() == 1)
			action = new DUMLSelectTypeMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.selectTypeTitle);
		else
			action = new DUMLSelectTypeMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.selectTypesTitle);

		return action;
	}

	/**
	 * Create the action for deselecting the types of the selected nodes.
	 * 
	 * @param selections
	 * @param diagram
	 * @param diagramEditor 
	 * 
	 * @return the related menu action.
	 */
	private static DMenuItem createDeselectActions(Set<DSelectable> selections, DDiagram diagram, DDiagramEditor diagramEditor) {
		List<IUMLViewSelectable> selectables = new ArrayList<>();
		for(DSelectable selectable : selections)
			selectables.add(UMLDrawUtils.getUMLViewSelectable(selectable));

		if (selectables.isEmpty())
			return null;

		DUMLDeselectTypeMenuAction action = null;
		// Same choice of singular or plural title as for selecting types.
		if (selectables.size() == 1)
			action = new DUMLDeselectTypeMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.deselectTypeTitle);
		else
			action = new DUMLDeselectTypeMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.deselectTypesTitle);

		return action;
	}

	/**
	 * Create the "Update Members" cascade.
	 * 
	 * @param selections
	 * @param diagram
	 * @param diagramEditor 
	 * 
	 * @return the cascade with the toggle, show all and hide all actions, or null if no selected node supports them
	 */
	private static DMenuItem createUpdateMembersActions(
			Set<DSelectable> selections,
			DDiagram diagram, DDiagramEditor diagramEditor) {
		List<IUMLViewSelectable2> selectables = new ArrayList<>();

		for(DSelectable selectable : selections) {
			IUMLViewSelectable2 selectable2 = UMLDrawUtils.getUMLViewSelectable2(selectable);
			// Nodes without actions, extended determinants and circular inheritance placeholders
			// are excluded, matching the checks in the select action's visibility.
			if(selectable2 != null && !((UMLNode)selectable2).noActions() && !((UMLNode)selectable2).isExtendedDeterminant &&
					!((UMLNode)selectable2).getName().contains("CIRCULAR INHERITANCE"))
				selectables.add(selectable2);
		}

		// If no selected node qualifies, the whole Update Members cascade is left out.
		if (selectables.isEmpty())
			return null;

		List<DMenuItem> actions = new ArrayList<>();
		actions.add(new DUMLToggleFieldsMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.toggleFieldsTitle));
		actions.add(new DUMLToggleEventsMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.toggleEventsTitle));
        actions.add(new DUMLToggleMethodsMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.toggleMethodsTitle));
		// A separator splits the per-kind toggles from the show all and hide all entries.
		actions.add(DMenuSeparator.INSTANCE);
		actions.add(new DUMLShowAllMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.showAllTitle));
		actions.add(new DUMLHideAllMenuAction(selectables, diagram, diagramEditor, DUMLActionMessages.hideAllTitle));
		DMenuCascade cascade = new DMenuCascade(DUMLActionMessages.updateMembersTitle, actions);

		return cascade;
	}
}
