package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Common behavior of the diagram menu action factories.
 */
public abstract class DMenuActionFactoryCommon {

  /**
   * Finds the goToInfo (filePath and lineNumber) for all selected objects. If an inline function is
   * encountered more times with the same function body, those will have the same goToInfo in the
   * returned list, so it will return a unique list of goToInfo for the selected objects.
   * <p>
   * For more then one unique filePath-lineNumber combination, it returns a menu with a nested menu
   * for the cases. The submenu will contain a menu entry for each unique source location, in the
   * following format: ("Line lineNumber in 'fileName'").
   *
   * @param selection selected diagram elements
   * @param diagram the action's diagram.
   *
   * @return - empty list if there are no goToInfo for any of the selected elements.
   *         - A singleton with an action item, if there is a unique goToInfo.
   *         - A singleton with a cascade, if there are more goToInfo objects.
   */
  protected List<DMenuItem> createGoToSourceActions(
      final Set<DSelectable> selection,
      final DDiagram diagram) {
    // get the unique GoToInfo objects:
    Set<GoToInfo> goTos;
    // Same-location entries from several selected elements collapse here, so the menu gets one
    // entry per source location and not one per element.
    goTos = KLayDrawUtils.getUniqueGoToInfos(selection);

    // When nothing has a source location, no Go To Source entry is offered at all, not even a
    // disabled one.
    if (goTos.isEmpty()) return Collections.emptyList();

    // if there is only one GoTo, create a simple action:
    if (goTos.size() == 1) {
      DGoToSourceMenuAction gotoAction;
      // A single location keeps the plain title, because no submenu is needed to tell locations
      // apart.
      gotoAction = new DGoToSourceMenuAction(selection,
          goTos.iterator().next(),
          diagram,
          DMenuActionMessages.goToSourceTitle);

      return gotoAction.isVisible() ? Collections.singletonList(gotoAction) : Collections.emptyList();
    }

    // if there are more GoTo objects, create a cascaded menu:
    List<GoToInfo> goToList = new ArrayList<GoToInfo>(goTos);
    // The sort gives the submenu a stable order between openings, since the set's iteration order
    // is not defined.
    Collections.sort(goToList);
    List<DMenuItem> subActions = new ArrayList<DMenuItem>(goToList.size());
    for (GoToInfo goTo : goToList) {
      DGoToSourceMenuAction gotoAction;
      gotoAction = new DGoToSourceMenuAction(selection, goTo, diagram, makeText(goTo));
      // Invisible actions are dropped, so the cascade may end up with fewer entries than
      // locations, or none.
      if (!gotoAction.isVisible()) continue;
      subActions.add(gotoAction);
    }

    DMenuCascade cascade;
    cascade = new DMenuCascade(DMenuActionMessages.goToSourceTitle, subActions);
    return Collections.singletonList((DMenuItem) cascade);
  }

  /**
   * Creates the text for the indicated <code>goToInfo</code>, for ex. "Line 53 in 'foo.sv'".
   */
  private String makeText(final GoToInfo marker) {
    // A null marker gives an empty label rather than failing the whole menu.
    if (marker == null) return "";

    StringBuilder result = new StringBuilder();
    result.append("Line ").append(marker.line);

    // Without a file path the label stops at the line, e.g. "Line 53".
    if (marker.filePath == null) return result.toString();

    File markerFile = new File(marker.filePath);
    // Only the file name is shown, not the directory, so two files with the same name in different
    // folders give the same label.
    result.append(" in '").append(markerFile.getName()).append("'");

    return result.toString();
  }

  /**
   * Gets the menu entries for a selection, for a series of {@link DMenuActionKind} kinds.
   *
   * @param kinds the {@link DMenuActionKind} kinds
   * @param selection the selection
   * @param diagram the action's diagram.
   *
   * @return a ordered list of menu actions
   */
  public List<DMenuItem> createActions(
      final List<DMenuActionKind> kinds,
      final Set<DSelectable> selection,
      final DDiagram diagram) {

    // A missing diagram or an empty kind list gives an empty menu, so nothing below has to check
    // them again.
    if (kinds == null || kinds.isEmpty() || diagram == null) return Collections.emptyList();

    // if there is no selection, show only Step Out action
    if (selection == null || selection.isEmpty())
      return createAction(DMenuActionKind.STEP_OUT, selection, diagram);

    // get the unique GoToInfo objects
    Set<GoToInfo> goTos;
    // This is computed early because the top-gate branch uses it to decide whether to add Go To
    // Source.
    goTos = KLayDrawUtils.getUniqueGoToInfos(selection);

    // If there is only one selected element, which is a top gate,
    // we will return a predefined set of actions.
    if (selection.size() == 1) {
      INLViewSelectable2 selectable;
      selectable = KLayDrawUtils.getNLViewSelectable2(selection.iterator().next());
      // A lone top gate gets a fixed menu, and the requested kinds are ignored.
      if (selectable instanceof NLGate && ((NLGate) selectable).isTopGate()) {
        List<DMenuItem> actions = new ArrayList<DMenuItem>();

        // step out
        List<DMenuItem> stepOutAction;
        stepOutAction = createAction(DMenuActionKind.STEP_OUT, selection, diagram);
        if (stepOutAction != null) actions.addAll(stepOutAction);

        // show destinations
        List<DMenuItem> showDestinationsAction;
        showDestinationsAction = createAction(DMenuActionKind.SHOW_DESTINATIONS, selection,
            diagram);
        if (showDestinationsAction != null) actions.addAll(showDestinationsAction);

        // show sources
        List<DMenuItem> showSourcesAction = createAction(DMenuActionKind.SHOW_SOURCES,
            selection, diagram);
        if (showSourcesAction != null) actions.addAll(showSourcesAction);

        // expand
        List<DMenuItem> expandAction = createAction(DMenuActionKind.EXPAND, selection,
            diagram);
        if (expandAction != null) {
          // A separator goes in only once something is already above it, so the menu never starts
          // with one.
          if (!actions.isEmpty()) actions.add(DMenuSeparator.INSTANCE);
          actions.addAll(expandAction);
        }

        // go to source
        if (!goTos.isEmpty()) {
          if (!actions.isEmpty()) actions.add(DMenuSeparator.INSTANCE);
          actions.addAll(createAction(DMenuActionKind.GO_TO_SOURCE, selection, diagram));
        }

        // show all connections
        List<DMenuItem> showAllConnectionsAction;
        showAllConnectionsAction = createAction(DMenuActionKind.SHOW_CONNECTIONS, selection,
            diagram);
        if (showAllConnectionsAction != null) {
          if (!actions.isEmpty()) actions.add(DMenuSeparator.INSTANCE);
          actions.addAll(showAllConnectionsAction);
        }

        List<DMenuItem> showInPFDiagramAction;
        showInPFDiagramAction = createAction(DMenuActionKind.SHOW_IN_PF_DIAGRAM,
            selection, diagram);
        if (showInPFDiagramAction != null) {
          if (!actions.isEmpty()) actions.add(DMenuSeparator.INSTANCE);
          actions.addAll(showInPFDiagramAction);
        }

        // waveform viewer specific actions
        if (DVTVCDUtils.shouldEnableActions(diagram.getProject())) {
          DMenuCascade waveformViewerActionsMenu;
          waveformViewerActionsMenu = getWaveformViewerActionsMenu(selection, diagram);
          if (waveformViewerActionsMenu != null) {
            // Here a separator is always added, even when the list is still empty.
            actions.add(DMenuSeparator.INSTANCE);
            actions.add(waveformViewerActionsMenu);
          }
        }
        // This returns early, so the generic trailing-separator cleanup below never runs for this
        // menu.
        return actions;
      }
    }

    // Get the menu entries for the requested kinds and compose the result:
    List<DMenuItem> items = new ArrayList<DMenuItem>();
    for (DMenuActionKind kind : kinds) {
      List<DMenuItem> actionItems = createAction(kind, selection, diagram);
      if (actionItems == null || actionItems.isEmpty()) continue;
      // A leading separator is skipped when the list is empty or already ends in one, so
      // separators never start the menu or appear twice in a row.
      if (actionItems.get(0) == DMenuSeparator.INSTANCE
          && (items.isEmpty() || items.get(items.size() - 1) == DMenuSeparator.INSTANCE))
        continue;
      items.addAll(actionItems);
    }

    // waveform viewer specific actions
    if (DVTVCDUtils.shouldEnableActions(diagram.getProject())) {
      DMenuCascade waveformViewerActionsMenu;
      waveformViewerActionsMenu = getWaveformViewerActionsMenu(selection, diagram);
      // The waveform cascade is appended after the requested kinds, with no separator before it.
      if (waveformViewerActionsMenu != null) items.add(waveformViewerActionsMenu);
    }

    // return the items
    if (items.isEmpty()) return items;
    // A trailing separator can remain when the last contributing kind ended with one, so it is
    // dropped here.
    if (items.get(items.size() - 1) == DMenuSeparator.INSTANCE) {
      items.remove(items.size() - 1);
    }

    return items;
  }

  /**
   * Creates the 'Waveform Viewer' cascade for the unique selected elements, or null if no action
   * applies.
   */
  protected DMenuCascade getWaveformViewerActionsMenu(
      final Set<DSelectable> selection, final DDiagram diagram) {
    // Elements that wrap the same netlist object count once, so a waveform action is not offered
    // twice for it.
    Set<DSelectable> uniqueElements = getUniqueSelectionElements(selection);

    if (uniqueElements.isEmpty()) return null;

    List<DMenuItem> subActions = new ArrayList<DMenuItem>();
    List<DMenuActionKind> actions;
    actions = DVTWaveViewIDEFactory.getInstance().getDiagramActions(uniqueElements);
    for (DMenuActionKind action : actions) {
      List<DMenuItem> actionItems = createAction(action, uniqueElements, diagram);
      if (actionItems == null || actionItems.isEmpty()) continue;
      // A separator is not allowed to be the first entry of the submenu.
      if (subActions.isEmpty() && actionItems.get(0) == DMenuSeparator.INSTANCE) continue;
      subActions.addAll(actionItems);
    }

    // Returning null lets callers leave out the whole cascade and its separator.
    if (subActions.isEmpty()) return null;
    return new DMenuCascade("Waveform Viewer", subActions);
  }

  // remove duplicated elements
  private Set<DSelectable> getUniqueSelectionElements(final Set<DSelectable> selection) {
    Set<INLViewSelectable> uniqueSelectables = new HashSet<INLViewSelectable>();
    Set<DSelectable> uniqueSelection = new LinkedHashSet<DSelectable>();
    // Elements with no netlist object are skipped, and the first element seen for each netlist
    // object is kept in selection order.
    for (DSelectable selectionItem : selection) {
      INLViewSelectable selectableItem = KLayDrawUtils.getNLViewSelectable(selectionItem);
      if (selectableItem == null) continue;
      if (uniqueSelectables.add(selectableItem)) {
        uniqueSelection.add(selectionItem);
      }
    }
    return uniqueSelection;
  }

  /**
   * Creates menu actions to the Design Editor.
   *
   * @param kind the action's kind
   * @param selection the elements on which we apply the action
   * @param diagram the diagram
   *
   * @return a (singleton) list of DMenuItem items if this kind of action is applicable, null
   *         otherwise
   */
  protected abstract List<DMenuItem> createAction(
      final DMenuActionKind kind,
      final Set<DSelectable> selection,
      final DDiagram diagram);

}
