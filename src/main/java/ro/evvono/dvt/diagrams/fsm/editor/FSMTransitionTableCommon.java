package ro.evvono.dvt.diagrams.fsm.editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.tables.ITableRowData;
import ro.evvono.dvt.diagrams.tables.ITableWrapper;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.fsm.model.IFSMCondition;

/**
 * Table data and diagram-selection logic shared by the widget table and the widget-less export
 * instance.
 */
public abstract class FSMTransitionTableCommon implements ITableWrapper {
  public static final String TRANSITION_INDEX = "#";
  public static final String CURRENT_STATE = "Current State";
  public static final String NEXT_STATE = "Next State";
  public static final String CONDITION = "Condition";
  protected static final String[] COLUMNS_NAMES = new String[] { TRANSITION_INDEX, CURRENT_STATE, NEXT_STATE,
      CONDITION };
  //default name for the FSM transitions table
  private final static String DEFAULT_FSM_TABLE_NAME = "FSM Transitions Table";  
  protected List<FSMTransitionTableRow> rows;
  protected DDiagramEditor diagramEditor;
  /**
   * The table starts hidden until hide(false) is called.
   */
  private boolean hideTransitionTableLayout = true;
  
  public void setRows(List<FSMTransitionTableRow> rows) {
    this.rows = rows;
  }
  
  public abstract void renderSelection(Map<String, Set<DSelectable>> selection);
  public abstract void updateSelection(Set<DSelectable> selection);
  protected abstract boolean scrollToSelection(boolean scrolled, FSMTransitionTableRow row);
  
  public boolean isHidden() {
    return hideTransitionTableLayout;
  }
  
  public void hide (boolean hideTransitionTable){
    hideTransitionTableLayout = hideTransitionTable;
  }
  /**
   * When exactly one row is selected and the corresponding preference is enabled,
   * adds the previous and next states of its transition to the diagram selection
   *
   * @param selection the diagram selection to extend
   * @param selectedRowsTable the selected rows of the table
   */
  public void selectNodes(Map<String, Set<DSelectable>> selection,
    List<FSMTransitionTableRow> selectedRowsTable) {
    boolean highlightPrevAndNext = DVTPlugin.getDefault().getPreferenceStore()
        .getBoolean("designdiagrams.fsm_highlight_prev_and_next_states");

    // Neighbouring states are added only for a single selected row, so multi-row selections show
    // just edges and labels.
    if (!highlightPrevAndNext || selectedRowsTable.size() != 1) {
      return;
    }

    FSMTransition transition = selectedRowsTable.get(0).getTransition();
    FSMDrawUtils.addDriverAndLoadObjectsToSelection(selection, transition,
        (FSMDScene) diagramEditor.getCanvas().getContent());
  }


  /**
   * Select the diagram edges and condition labels that correspond to the transitions
   * of the rows selected in the table
   *
   * @param selection         the diagram selection to fill
   * @param diagramGroup      the group holding the diagram objects
   * @param selectedRowsTable the selected rows of the table
   */
  public void selectEdges(Map<String, Set<DSelectable>> selection,
      DGroup diagramGroup,
    List<FSMTransitionTableRow> selectedRowsTable) {

    List<FSMTransition> selectedTransititions = selectedRowsTable.stream()
        .map(e -> e.getTransition())
        .collect(Collectors.toList());
    List<IFSMCondition> selectedLabels = selectedRowsTable.stream().map(e ->
        e.getCondition().getConditions())
        .flatMap(Collection::stream)
        .collect(Collectors.toList());

    // Every child of the group is cast to FSMDObject, so the group must contain only such objects
    // or this throws. The entry replaces any previous main selection.
    selection.put("MAIN_SELECTION",
        diagramGroup.getChildren().stream()
            .filter(e -> selectedTransititions
                .contains(FSMDrawUtils.getFSMObjectFromFSMDObject((FSMDObject) e)) ||
                selectedLabels.contains(FSMDrawUtils.getFSMObjectFromFSMDObject((FSMDObject) e))
            )
            .map(e -> (DSelectable) e)
            .collect(Collectors.toSet())
    );

  }

  /**
   * Method called every time the table selection changes, be the self-selection or the selection made
   * by other listeners
   * @param selectedRowsTable Selected rows of the table
   */
  public void syncTableSelectionWithDiagramSelection(List<FSMTransitionTableRow> selectedRowsTable) {
    // An empty table selection leaves the diagram selection unchanged rather than clearing it.
    if (selectedRowsTable == null || selectedRowsTable.isEmpty()) {
      return;
    }

    Map<String, Set<DSelectable>> selection = new HashMap<>();

    selectEdges(selection, (DGroup) diagramEditor.getCanvas().getContent(), selectedRowsTable);
    selectNodes(selection, selectedRowsTable);

    // Save the selection in the mouse manager
    diagramEditor.getMouseManager().setSelection(selection);

    // Render the selection made in the scene
    renderSelection(selection);
  }

  protected void selectRow(Set<Object> selected) {
    boolean scrolled = false;

    for (FSMTransitionTableRow row : rows) {
      // Bit flags: SELECTED_CURRENT_STATE marks the current state, SELECTED_NEXT_STATE the next
      // state, and SELECTED_EDGE the whole transition,
      // which also covers both state bits.
      row.selected = FSMTransitionTableRow.DESELECT;

      if (selected.contains(row.getCurrentState())) {
        // Current state selected
        row.selected |= FSMTransitionTableRow.SELECTED_CURRENT_STATE;

        // Automatically select this row
        scrolled = scrollToSelection(scrolled, row);
      }

      if (selected.contains(row.getNextState())) {
        // Next state selected
        row.selected |= FSMTransitionTableRow.SELECTED_NEXT_STATE;

        // Automatically select this row
        scrolled = scrollToSelection(scrolled, row);
      }

      if (selected.contains(row.getTransition())
          || !Collections.disjoint(selected, row.getCondition().getConditions())) {
        // Whole transition selected
        row.selected |= FSMTransitionTableRow.SELECTED_EDGE;

        // Automatically select this row
        scrolled = scrollToSelection(scrolled, row);
      }
    }
  }

  @Override
  public String getTableName() {
    DDiagramEditorInput input = diagramEditor.getInput();

    if (input == null) {
      return DEFAULT_FSM_TABLE_NAME;
    }

    DDiagram diagram = input.getDiagram();

    if (diagram == null) {
      return DEFAULT_FSM_TABLE_NAME;
    }

    // Every occurrence of "FSM" in the full name is replaced, not only the first.
    return diagram.getFullName().replace("FSM", DEFAULT_FSM_TABLE_NAME);
  }

  @Override
  public List<String> getTableHeaders() {
    return Arrays.asList(FSMTransitionTableCommon.COLUMNS_NAMES);
  }

  @Override
  public List<FSMTransition> getTableRows() {
    return this.rows.stream()
      .map(row -> row.getTransition())
      .sorted((t1, t2) -> t1.getIndex() - t2.getIndex())
      .collect(Collectors.toList());
  }

  @Override
  public String getTableColumnValue(ITableRowData row, int columnIndex) {
    if (!(row instanceof FSMTransition)) {
      return "";
    }
    FSMTransition transitionRow = (FSMTransition) row;
    switch (columnIndex) {
      case FSMTransitionTable.TRANSITION_INDEX_ID:
        return String.valueOf(transitionRow.getIndex());
      case FSMTransitionTable.CURRENT_STATE_ID:
        return transitionRow.getSource().toString();
      case FSMTransitionTable.NEXT_STATE_ID:
        return transitionRow.getDestination().toString();
      case FSMTransitionTable.CONDITION_ID:
        // The condition is exported as the raw source input, not trimmed as in the table view.
        return transitionRow.getSourceInput().toString();
      default:
        return "";
    }
  }
}
