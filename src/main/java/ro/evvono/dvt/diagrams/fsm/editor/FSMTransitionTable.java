package ro.evvono.dvt.diagrams.fsm.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.fsm.draw.FSMDrawUtils;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.tables.TableExportUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Table view of the transitions of one FSM diagram, kept in step with the diagram selection in
 * both directions. The no-argument constructor builds no widgets, so only the export methods of
 * the base class are usable on such an instance.
 */
public class FSMTransitionTable extends FSMTransitionTableCommon {

  private static final String COPY_TABLE_TOOLTIP = "Copy Table to Clipboard As... ";
  public static final String COPY_TABLE_MENU_ENTRY = "Copy Table As...";
  
  private static final int DEFAULT_COLUMN_WIDTH = 120;
  public static final int TRANSITION_INDEX_ID = 0;
  public static final int CURRENT_STATE_ID = 1;
  public static final int NEXT_STATE_ID = 2;
  public static final int CONDITION_ID = 3;
  private final Color selectedColor;
  
  /**
   * Flag used to avoid infinite loop between: transition table selection listener
   * and transition table itself
   */
  private boolean selectionInTable;
  private TableViewer tableViewer;

  public FSMTransitionTable(Composite parent, DDiagramEditor diagramEditor) {
    this.rows = new ArrayList<FSMTransitionTableRow>();
    selectedColor = JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor");
    // The viewer is created before diagramEditor is assigned; nothing in createTableViewer may use
    // the editor.
    createTableViewer(parent);
    this.diagramEditor = diagramEditor;
  }

  /**
   * Creates a table without any widgets or diagram editor.
   */
  public FSMTransitionTable() {
    this.rows = new ArrayList<FSMTransitionTableRow>();
    // Without a table no row is ever painted, so the highlight color is not needed.
    selectedColor = null;
  }

  // Comparators used to sort the table rows for each column separately
  private final Comparator<FSMTransitionTableRow> BY_CURRENT_STATE = new Comparator<FSMTransitionTableRow>() {
    @Override
    public int compare(FSMTransitionTableRow o1, FSMTransitionTableRow o2) {
      if (tableViewer.getTable().getSortDirection() == SWT.UP) {
        return o1.getCurrentState().toString().compareTo(o2.getCurrentState().toString());
      } else {
        return o2.getCurrentState().toString().compareTo(o1.getCurrentState().toString());
      }
    }
  };
  
  private final Comparator<FSMTransitionTableRow> BY_NEXT_STATE = new Comparator<FSMTransitionTableRow>() {
    @Override
    public int compare(FSMTransitionTableRow o1, FSMTransitionTableRow o2) {
      if (tableViewer.getTable().getSortDirection() == SWT.UP) {
        return o1.getNextState().toString().compareTo(o2.getNextState().toString());
      } else {
        return o2.getNextState().toString().compareTo(o1.getNextState().toString());
      }
    }
  };
  
  private final Comparator<FSMTransitionTableRow> BY_CONDITION = new Comparator<FSMTransitionTableRow>() {
    @Override
    public int compare(FSMTransitionTableRow o1, FSMTransitionTableRow o2) {
      if (tableViewer.getTable().getSortDirection() == SWT.UP) {
        return o1.getCondition().toString().compareTo(o2.getCondition().toString());
      } else {
        return o2.getCondition().toString().compareTo(o1.getCondition().toString());
      }
    }
  };
  
  private final Comparator<FSMTransitionTableRow> BY_TRANSITION_INDEX = new Comparator<FSMTransitionTableRow>() {
    @Override
    public int compare(FSMTransitionTableRow o1, FSMTransitionTableRow o2) {
      if (tableViewer.getTable().getSortDirection() == SWT.UP) {
        // Subtraction is fine while indices stay small; indices near Integer.MIN_VALUE or
        // MAX_VALUE would overflow and invert the order.
        return o1.getTransitionIndex() - o2.getTransitionIndex();
      } else {
        return o2.getTransitionIndex() - o1.getTransitionIndex();
      }
    }
  };
  
  /**
   * Listens for diagram selection changes and updates the selection of the table
   * rows asynchronously.
   */
  private final ISelectionChangedListener transitionTableSelectionChangedListener = new ISelectionChangedListener() {
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
      // The update is deferred to the UI thread, so it runs after the current selection event has
      // finished rather than inside it.
      Display.getDefault().asyncExec(
        () -> updateSelection(((DDiagramEditorSelection) event.getSelection()).getElements()));
    }
  };

  public ISelectionChangedListener getTransitionTableSelectionChangedListener() {
    return transitionTableSelectionChangedListener;
  }

  /**
   * Receives a list of selected drawable objects needs to adapt the selection of rows
   * in the transistion table in order to match the drawable objects and scroll to
   * the same location.
   *
   * @param selection selection of drawable objects from the graphics scene
   */
  @Override
  public void updateSelection(Set<DSelectable> selection) {
    // When the selection came from the table itself, the empty set clears every row's state
    // instead of reflecting the diagram back, which breaks the table-to-diagram-to-table loop.
    Set<Object> selected = Collections.emptySet();
    if (!selectionInTable) {
      selected = selection.stream().filter(x -> x instanceof FSMDObject)
          .map(x -> FSMDrawUtils.getFSMObjectFromFSMDObject((FSMDObject) x)).collect(Collectors.toSet());
    } else {
      // The flag is consumed by exactly one diagram notification; if that notification never
      // arrives, the next diagram selection is ignored once.
      selectionInTable = false;
    }

    selectRow(selected);
    update();
  }

  @Override
  protected boolean scrollToSelection(boolean scrolled, FSMTransitionTableRow row) {
    if (!scrolled) {
      // Transition indices are shown starting at 1, so index - 1 is the zero-based top row; this
      // matches the display order only while rows are sorted by index. Only the first matching row
      // scrolls the view.
      tableViewer.getTable().setTopIndex(row.getTransitionIndex() - 1);
      scrolled = true;
    }
    return scrolled;
  }

  public void updateTransitionTableView() {
    Control control = tableViewer.getControl();
    if (control.isDisposed()) {
      return;
    }
    // Assumes the table control sits directly inside a SashForm; any other parent throws
    // ClassCastException here.
    SashForm sashFormParent = (SashForm) tableViewer.getControl().getParent();
    if (!isHidden()) {
      update();
      setVisible(true);
      // Gives the diagram about two thirds and the table one third of the sash; this assumes the
      // sash holds exactly two children.
      sashFormParent.setWeights(new int[] {67, 33});
    } else {
      update();
      setVisible(false);
    }
    sashFormParent.layout(true);
  }

  public void setVisible(boolean isVisible) {
    Control control = tableViewer.getControl();
    if (control.isDisposed()) {
      return;
    }
    tableViewer.getControl().setVisible(isVisible);
  }

  /**
   * Get the max length of rows' content for a certain column
   * 
   * @param columnID
   * @return maxLength
   */
  private int getColumnSize(int columnID) {
    GC gc = new GC(tableViewer.getTable());
    // Starting from the default width means a column never shrinks below 120 pixels, even if the
    // table has no rows.
    int columnSize = DEFAULT_COLUMN_WIDTH, currentSize = DEFAULT_COLUMN_WIDTH;
    for (FSMTransitionTableRow row : rows) {
      if (columnID == CURRENT_STATE_ID) {
        currentSize = gc.textExtent(row.getCurrentState().toString()).x;
      } else if (columnID == NEXT_STATE_ID) {
        currentSize = gc.textExtent(row.getNextState().toString()).x;
      } else if (columnID == CONDITION_ID) {
        // Measured on the trimmed text so the width matches what the condition column actually
        // shows.
        currentSize = gc.textExtent(trimCondition(row.getCondition().toString())).x;
      }
      columnSize = currentSize > columnSize ? currentSize : columnSize;
    }
    gc.dispose();
    // 15 pixels of padding for cell margins, so the longest text is not clipped. For example, a
    // longest state of 200 px gives a 215 px column.
    return columnSize + 15;
  }
  
  /**
   * Update the current state, next state and condition column width
   * according to the maximum length of any element (row) in that column
   */
  private void updateColumnWidth() {
    TableColumn[] columns = tableViewer.getTable().getColumns();
    columns[CURRENT_STATE_ID].setWidth(getColumnSize(CURRENT_STATE_ID));
    columns[NEXT_STATE_ID].setWidth(getColumnSize(NEXT_STATE_ID));
    columns[CONDITION_ID].setWidth(getColumnSize(CONDITION_ID));
  }

  /**
   * Update the state of the table with the fresh data saved in rows.
   */
  public void update() {
    updateColumnWidth();
    // The rows list is handed to the viewer as-is, so sorting rows in place and calling update
    // reorders the display.
    tableViewer.setInput(rows);
    tableViewer.refresh();
  }

  /**
   * Create table viewer widget to hold the Transitions Table (that lists the
   * transitions inside an FSM diagram). The table provides information for the FSM
   * holding: - transition id - current state - next state - condition Before creating
   * the table we need to be specific on what exactly (columns we want) we need to
   * create.
   * 
   * @param parent The parent on which we are going to set the table.
   * @return the created table viewer
   */
  public TableViewer createTableViewer(Composite parent) {
    // VIRTUAL creates items lazily; with hash lookup enabled, rows must keep a stable
    // equals/hashCode while shown.
    tableViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL
        | SWT.V_SCROLL | SWT.BORDER | SWT.VIRTUAL);

    // Create all columns to be used in the table
    createColumns();
    
    // Add column selection listener
    addColumnSelectionListeners();

    // Needs to be accessed/populated/updated after the columns are created
    Table table = tableViewer.getTable();

    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    tableViewer.setUseHashlookup(true); // speed-up hashing

    // Provide the input to the ContentProvider
    tableViewer.setContentProvider(ArrayContentProvider.getInstance());

    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // We will store here the selected rows.
        List<FSMTransitionTableRow> selectedRowsTable = new ArrayList<FSMTransitionTableRow>();
        // We only get a generic selection from the table. We need to know
        // what is behind the selection.
        ISelection selection = tableViewer.getSelection();
        // We obtain the list of selected rows from a model java perspective.
        // This means we obtain a list of FSMTransitionTableRow(s).
        if (selection instanceof IStructuredSelection) {
          // The selection listener fires for user clicks; programmatic diagram-driven changes only
          // repaint, since selectRow sets no viewer selection.
          selectedRowsTable = ((IStructuredSelection) selection).toList();
        }
        // Flag used to avoid infinite loop between: transition table selection listener
        // and transition table itself.
        selectionInTable = true;
        // Time to select the corresponding groups and edges from the
        // selected rows
        deselectRows();
        syncTableSelectionWithDiagramSelection(selectedRowsTable);
      }
    });

    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    table.setLayoutData(gridData);
    // The same GridData instance is set twice because the table control and
    // tableViewer.getControl() are the same widget.
    tableViewer.getControl().setLayoutData(gridData);

    tableViewer.getControl().setMenu(getContextMenu());

    return tableViewer;
  }

  /**
   * Add the "Go To Source" menu entry that will allow the user to see/open the source
   * file for the fsm transition selected.
   * 
   * @return the context menu, or null if the table control is disposed
   */
  public Menu getContextMenu() {
    Control control = tableViewer.getControl();
    if (control.isDisposed()) {
      return null;
    }
    Menu contextMenu = new Menu(control.getShell(), SWT.POP_UP);
    // Create the "Go To Source" menu entry
    MenuItem goToSource = new MenuItem(contextMenu, SWT.PUSH);
    goToSource.setText("Go To Source");
    goToSource.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // Get the selected fsm row
        ISelection selection = tableViewer.getSelection();
        if (!(selection instanceof IStructuredSelection)) {
          return;
        }
        Object selected = ((IStructuredSelection) selection).getFirstElement();
        if (!(selected instanceof FSMTransitionTableRow)) {
          return;
        }
        // open the source of the first match for reference
        Set<GoToInfo> markers = ((FSMTransitionTableRow) selected).getTransition().getMarkers();
        if ((markers == null) || markers.isEmpty()) {
          return;
        }
        IProject project = diagramEditor.getProject();
        // Only the first marker of the set is opened; with several markers, which one is first
        // depends on the set's iteration order.
        GoToInfo marker = markers.iterator().next();

        marker.open(project, true);
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
    
    MenuItem copyTableMenu = new MenuItem(contextMenu, SWT.CASCADE);
    copyTableMenu.setText(COPY_TABLE_MENU_ENTRY);
    copyTableMenu.setToolTipText(COPY_TABLE_TOOLTIP);
    copyTableMenu.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_TAB_GRAPHVIZ_COPY));
    
    Menu saveType = new Menu(control.getShell(), SWT.DROP_DOWN);
    copyTableMenu.setMenu(saveType);
    // One submenu entry per export format; each listener captures its own format, so the entries
    // stay independent.
    for(final TableExportFormat extension : TableExportFormat.values()) {
      MenuItem format = new MenuItem(saveType, SWT.PUSH);
      format.setText(extension.toString());
      format.addSelectionListener(new SelectionListener() {

        public void widgetSelected(SelectionEvent e) {
          TableExportUtils.INSTANCE.copyToClipboard(extension, FSMTransitionTable.this);
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
      });
    }
    return contextMenu;
  }

  @Override
  public void renderSelection(Map<String, Set<DSelectable>> selection) {
    // Render the selection made in the scene
    diagramEditor.getCanvas().getRenderer().render();
  }

  public TableViewer getTableViewer() {
    return tableViewer;
  }

  /**
   * Deselect all rows in the table.
   */
  private void deselectRows() {
    // Deselect all rows
    rows.stream().map(x -> x.selected = FSMTransitionTableRow.DESELECT).collect(Collectors.toList());
  }

  /**
   * This method will add a selection listener on all columns.
   */
  private void addColumnSelectionListeners() {
    TableColumn[] columns = tableViewer.getTable().getColumns();
    for (int i = 0; i < columns.length; i++) {
      addColumnSelectionListener(columns[i]);
    }
  }
  
  /**
   * Adds selection listener on a column.
   * 
   * @param column
   */
  private void addColumnSelectionListener(TableColumn column) {
    column.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        tableColumnClicked((TableColumn) e.widget);
      }
    });
  }
  
  /**
   * This method will make the main sort for the rows and will relay on sort
   * selection methods (reverse comparator).
   * 
   * @param column
   */
  private void tableColumnClicked(TableColumn column) {
    Table table = column.getParent();

    // Clicking the current sort column toggles the direction; clicking a new column always starts
    // ascending.
    if (column.equals(table.getSortColumn())) {
      table.setSortDirection(table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP);
    } else {
      table.setSortColumn(column);
      table.setSortDirection(SWT.UP);
    }
    TableColumn[] columns = table.getColumns();
    
    // Columns are identified by creation index, which stays fixed even when the user moves them,
    // since they are created movable.
    if (column == columns[CURRENT_STATE_ID]) {
      Collections.sort(rows, BY_CURRENT_STATE);
    } else if (column == columns[NEXT_STATE_ID]) {
      Collections.sort(rows, BY_NEXT_STATE);
    } else if (column == columns[CONDITION_ID]) {
      Collections.sort(rows, BY_CONDITION);
    } else {
      Collections.sort(rows, BY_TRANSITION_INDEX);
    } 
    update();
  }

  /**
   * This method will create the columns for our table. Each column will save a number of
   * information for a clear view of the elements like: # - transition index, current
   * state, nex state, condition. It will also apply a custom label provider to each
   * column.
   */
  private void createColumns() {
    String[] columnNames = COLUMNS_NAMES;
    // Widths follow the column id order: a narrow index column, the two state columns at the
    // default width, and a wide condition column.
    int[] columnBounds = new int[] { 50, DEFAULT_COLUMN_WIDTH, DEFAULT_COLUMN_WIDTH, 720 };
    
    tableViewer.setColumnProperties(columnNames);
    
    // Transition index column
    TableViewerColumn col = createTableViewerColumn(columnNames[TRANSITION_INDEX_ID], columnBounds[TRANSITION_INDEX_ID]);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        FSMTransitionTableRow t = (FSMTransitionTableRow) element;
        return Integer.toString(t.getTransitionIndex());
      }

      @Override
      public Color getBackground(Object element) {
        FSMTransitionTableRow r = (FSMTransitionTableRow) element;
        if (r.isSelectedEdge()) {
          return selectedColor;
        }
        return super.getBackground(element);
      }
    });
    
    // Current state column
    col = createTableViewerColumn(columnNames[CURRENT_STATE_ID], columnBounds[CURRENT_STATE_ID]);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        FSMTransitionTableRow r = (FSMTransitionTableRow) element;
        return r.getCurrentState().toString();
      }

      @Override
      public Color getBackground(Object element) {
        FSMTransitionTableRow r = (FSMTransitionTableRow) element;
        if (r.isSelectedEdge() || r.isSelectedCurrentState()) {
          return selectedColor;
        }
        return super.getBackground(element);
      }
    });
    
    // Next state column
    col = createTableViewerColumn(columnNames[NEXT_STATE_ID], columnBounds[NEXT_STATE_ID]);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        FSMTransitionTableRow r = (FSMTransitionTableRow) element;
        return r.getNextState().toString();
      }

      @Override
      public Color getBackground(Object element) {
        FSMTransitionTableRow r = (FSMTransitionTableRow) element;
        if (r.isSelectedEdge() || r.isSelectedNextState()) {
          return selectedColor;
        }
        return super.getBackground(element);
      }
    });
    
    // Condition column
    col = createTableViewerColumn(columnNames[CONDITION_ID], columnBounds[CONDITION_ID]);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        FSMTransitionTableRow r = (FSMTransitionTableRow) element;

        return trimCondition(r.getCondition().toString());
      }

      @Override
      public Color getBackground(Object element) {
        FSMTransitionTableRow r = (FSMTransitionTableRow) element;
        if (r.isSelectedEdge()) {
          return selectedColor;
        }
        return super.getBackground(element);
      }
    });
  }

  /**
   * Trims the beginning and the end of the condition for the table view
   * 
   * @param rowCondition
   * @return trimmedCondition
   */
  private String trimCondition(String rowCondition) {
    // Drops the first and last character of the condition string (presumably enclosing
    // delimiters). A string under 2 characters throws here. Longer strings keep characters 1 to
    // 998 and get "..." appended.
    if (rowCondition.length() < 1000) {
      return rowCondition.substring(1, rowCondition.length() - 1);
    } else {
      return rowCondition.substring(1, 999) + "...";
    }
  }

  /**
   * Setting different column properties: title, width, resizable, movable.
   * 
   * @param title
   * @param width
   * @return the created viewer column
   */
  private TableViewerColumn createTableViewerColumn(String title, int width) {
    TableViewerColumn viewerColumn = new TableViewerColumn(this.tableViewer, SWT.NONE);
    TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setWidth(width);
    column.setResizable(true);
    column.setMoveable(true);
    return viewerColumn;
  }

  public void dispose() {
    // Only the editor reference is released; the widgets belong to the parent composite and are
    // disposed with it.
    diagramEditor = null;
  }
}
