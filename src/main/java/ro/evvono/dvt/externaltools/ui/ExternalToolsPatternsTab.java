package ro.evvono.dvt.externaltools.ui;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsPattern;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Tab containing all the patterns available for a given simulator.
 */
public final class ExternalToolsPatternsTab extends ExternalToolsAbstractTab {

  private Button[] fSimulatorSelectButtons;
  private CheckboxTableViewer fTableViewer;
  private Button fAddButton;
  private Button fEditButton;
  private Button fRemoveButton;
  private Button fDuplicateButton;
  private SourceViewer fPatternViewer;
  private TitleAreaDialog fParentDialog;

  /**
   * Constructor.
   *
   * @param parentDialog The dialog within which the tab will be rendered.
   * @param parent       The parent shell.
   */
  public ExternalToolsPatternsTab(TitleAreaDialog parentDialog, Shell parent) {
    super(parent);
    fParentDialog = parentDialog;
  }

  /**
   * Selection listener for the simulator buttons.
   * After each selection, a new set of checked filters is displayed
   * in the patterns table, according to the selection.
   */
  private SelectionListener fSelectionListener = new SelectionAdapter() {

    @Override
    public void widgetSelected(SelectionEvent e) {
      Button button = (Button) e.getSource();
      List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern>();
      TableItem[] items = fTableViewer.getTable().getItems();
      // A checked category adds its patterns to the rows already shown, while an unchecked one
      // drops every row whose kind equals the button text.
      if (button.getSelection()) {
        // The list returned for the category is used directly as the new input, and the current
        // rows are appended to it.
        newInput = ExternalToolsUtil.getCategoryPatterns(button.getText());
        for (int i = 0; i < items.length; i++) {
          ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
          newInput.add(data);
        }
      } else {
        for (int i = 0; i < items.length; i++) {
          ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
          if (!data.getKind().equals(button.getText())) {
            newInput.add(data);
          }
        }
      }

      fTableViewer.setInput(newInput);
      // Clearing every check before restoring only the enabled ones keeps the check marks in step
      // with each pattern's enabled flag.
      fTableViewer.setAllChecked(false); //otherwise the last filter from the previous selection will still appear as checked
      fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
    }
  };
  private IExternalToolsConfiguration fConfiguration;

  /**
   * Adds a new pattern to the table.
   *
   * @param newPattern The pattern to be added.
   */
  private void addElementTableViewer(ExternalToolsPattern newPattern) {
    List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern>();
    TableItem[] items = fTableViewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
      newInput.add(data);
    }
    newInput.add(newPattern);
    fTableViewer.setInput(newInput);
    fTableViewer.setAllChecked(false); //otherwise the last patterns from the previous selection will still appear as checked
    fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
  }

  /**
   * Remove a pattern from the proper table.
   *
   * @param pattern The pattern wished to be removed.
   */
  private void deleteElementTableViewer(ExternalToolsPattern pattern) {
    List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern>();
    TableItem[] items = fTableViewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
      newInput.add(data);
    }
    newInput.remove(pattern);
    fTableViewer.setInput(newInput);
    fTableViewer.setAllChecked(false); //otherwise the last filter from the previous selection will still appear as checked
    fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
  }

  /**
   * Replaces an old pattern by a new one to the proper table.
   *
   * @param newPattern The new pattern wished to be edited.
   * @param oldPattern The old pattern wished to be replaced.
   */
  private void editElementTableViewer(ExternalToolsPattern newPattern, ExternalToolsPattern oldPattern) {
    List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern>();
    TableItem[] items = fTableViewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
      if (!data.equals(oldPattern)) {
        newInput.add(data);
      }
    }
    newInput.add(newPattern);
    fTableViewer.setInput(newInput);
    fTableViewer.setAllChecked(false); //otherwise the last patterns from the previous selection will still appear as checked
    fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
  }

  /**
   * Creates the controls of this tab inside the given parent.
   */
  @Override
  public void createControl(Composite parent) {
    Composite mainComposite = new Composite(parent, SWT.NONE);

    GridLayout allLayout = new GridLayout();
    allLayout.marginHeight = 7;
    allLayout.marginWidth = 7;
    allLayout.numColumns = 5;
    GridData allGridData = new GridData(GridData.FILL_BOTH);

    mainComposite.setLayout(allLayout);
    mainComposite.setLayoutData(allGridData);
    mainComposite.setFont(parent.getFont());

    createMainCompositeContents(mainComposite);
    Dialog.applyDialogFont(mainComposite);
  }

  /**
   * Creates the widgets in the allComposite.
   *
   * @param allComposite The parent composite.
   */
  private void createMainCompositeContents(Composite allComposite) {
    createFilterCategoriesComposite(allComposite);
    createFiltersComposite(allComposite);
  }

  /**
   * Categories named here are listed below the separator; every other category is treated as a
   * simulator and listed above it.
   */
  private static final Set<String> METH_FILTERS = new HashSet<String>(Arrays.asList("OVM", "UVM", "VMM", "UVVM", "OSVVM"));

  /**
   * Create a wrapper for the left part of the group using its parent
   * composite as a reference.
   *
   * @param allComposite The parent composite for the newly created one.
   */
  private void createFilterCategoriesComposite(Composite allComposite) {
    Group group = new Group(allComposite, SWT.NONE);

    String groupName = ExternalToolsMessages.ExternalToolsFiterTabCategoryGroupName;
    group.setText(groupName);

    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.numColumns = 1;
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    group.setLayout(layout);
    group.setLayoutData(gridData);

    String[] filterCategories = ExternalToolsUtil.getFilterCategories();
    List<String> methFilters = new ArrayList<String>();
    List<String> simFilters = new ArrayList<String>();
    for (String filterCat : filterCategories) {
      if (METH_FILTERS.contains(filterCat)) {
        methFilters.add(filterCat);
      } else {
        simFilters.add(filterCat);
      }
    }
    Collections.sort(methFilters);
    Collections.sort(simFilters);
    // The array is sized to all categories and filled with simulator buttons first, then the
    // methodology buttons after the separator, so a button's index is its position in that
    // combined order.
    fSimulatorSelectButtons = new Button[filterCategories.length];
    for (int i = 0; i < simFilters.size(); i++) {
      fSimulatorSelectButtons[i] = createCheckButton(group, simFilters.get(i));
      fSimulatorSelectButtons[i].setSelection(false);
      fSimulatorSelectButtons[i].addSelectionListener(fSelectionListener);
    }
    new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());//to draw a separator
    for (int i = 0; i < methFilters.size(); i++) {
      fSimulatorSelectButtons[i + simFilters.size()] = createCheckButton(group, methFilters.get(i));
      fSimulatorSelectButtons[i + simFilters.size()].setSelection(false);
      fSimulatorSelectButtons[i + simFilters.size()].addSelectionListener(fSelectionListener);
    }

  }

  @Override
  public String getName() {
    return ExternalToolsMessages.ExternalToolsFiterTabName;
  }

  @Override
  public void performApply(IExternalToolsConfiguration config) {
    // simulators
    ArrayList<String> filterKinds = new ArrayList<String>();
    // Every button's selection state is collected, so the stored filter kinds are exactly the
    // categories checked at apply time.
    for (int i = 0; i < fSimulatorSelectButtons.length; i++) {
      if (fSimulatorSelectButtons[i].getSelection()) {
        filterKinds.add(fSimulatorSelectButtons[i].getText());
      }
    }
    config.setFilterKinds(filterKinds.toArray(new String[filterKinds.size()]));

    // user defined patterns
    List<ExternalToolsPattern> patterns = new ArrayList<ExternalToolsPattern>();
    TableItem[] items = fTableViewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
      // Only user defined patterns are written back; the patterns of the selected categories are
      // not stored in the configuration.
      if (ExternalToolsUtil.isUserDefined(data)) {
        patterns.add(data);
      }
    }
    config.setPatterns(patterns.toArray(new ExternalToolsPattern[patterns.size()]));
  }

  @Override
  public void setDefaults(final IProject project, final IExternalToolsConfiguration config) {
    // simulators
    String[] filterKinds = config.getFilterKinds();
    // Buttons whose names are not in the configuration are left as they are, never cleared here.
    for (int j = 0; j < fSimulatorSelectButtons.length; j++) {
      String buttonName = fSimulatorSelectButtons[j].getText();
      for (int i = 0; i < filterKinds.length; i++) {
        if (buttonName.equals(filterKinds[i])) {
          fSimulatorSelectButtons[j].setSelection(true);
        }
      }
    }

    List<ExternalToolsPattern> patterns = ExternalToolsUtil.getPatterns(config);
    fTableViewer.setInput(patterns);
    fTableViewer.setAllChecked(false); //otherwise the last patterns from the previous selection will still appear as checked
    fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(patterns).toArray());

    // The configuration kept here is the one updateConfig writes to and that is passed to the edit
    // dialog, so setDefaults must run before add, duplicate or remove.
    fConfiguration = config;
  }

  @Override
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.IMG_TAB_FILTER);
  }

  /**
   * Creates the composite holding the patterns table, its buttons and the
   * pattern preview.
   *
   * @param allComposite The parent composite for the newly created one.
   */
  private Control createFiltersComposite(Composite allComposite) {
    Composite parent = new Composite(allComposite, SWT.NULL);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
    parent.setLayoutData(gridData);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);

    Composite innerParent = new Composite(parent, SWT.NONE);
    GridLayout innerLayout = new GridLayout();
    innerLayout.numColumns = 2;
    innerLayout.marginHeight = 0;
    innerLayout.marginWidth = 0;
    innerParent.setLayout(innerLayout);
    GridData gd = new GridData(GridData.FILL_BOTH);
    innerParent.setLayoutData(gd);

    Table table = new Table(innerParent, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
    GridData data = new GridData(GridData.FILL_BOTH);
    table.setLayoutData(data);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    TableColumn column1 = new TableColumn(table, SWT.NONE);
    column1.setText(ExternalToolsMessages.RulePropertyPage_column_name);

    TableColumn column2 = new TableColumn(table, SWT.NONE);
    column2.setText(ExternalToolsMessages.RulePropertyPage_column_context);

    TableColumn column3 = new TableColumn(table, SWT.NONE);
    column3.setText(ExternalToolsMessages.RulePropertyPage_column_type);

    fTableViewer = new CheckboxTableViewer(table);
    fTableViewer.setLabelProvider(new ExternalToolsLabelProvider());
    fTableViewer.setContentProvider(new ExternalToolsContentProvider());
    fTableViewer.setSorter(new ViewerSorter() {

      @Override
      public int compare(Viewer viewer, Object object1, Object object2) {
        if (object1 instanceof ExternalToolsPattern && object2 instanceof ExternalToolsPattern) {
          ExternalToolsPattern left = (ExternalToolsPattern) object1;
          ExternalToolsPattern right = (ExternalToolsPattern) object2;
          // Rows are ordered by name, ignoring case, and rows with the same name by description.
          int result = left.getName().compareToIgnoreCase(right.getName());
          if (result != 0) {
            return result;
          }
          return left.getDescription().compareToIgnoreCase(right.getDescription());
        }
        return super.compare(viewer, object1, object2);
      }

      @Override
      public boolean isSorterProperty(Object element, String property) {
        return true;
      }
    });

    fTableViewer.addDoubleClickListener(new IDoubleClickListener() {

      @Override
      public void doubleClick(DoubleClickEvent e) {
        edit();
      }
    });

    fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent e) {
        selectionChanged1();
      }
    });

    fTableViewer.addCheckStateListener(new ICheckStateListener() {

      @Override
      public void checkStateChanged(CheckStateChangedEvent event) {
        ExternalToolsPattern d = (ExternalToolsPattern) event.getElement();
        // Only user defined patterns can be enabled or disabled; for any other pattern the check
        // is forced back on and an error is shown.
        if (ExternalToolsUtil.isUserDefined(d)) {
          d.setEnabled(event.getChecked());
        } else {
          fTableViewer.setChecked(event.getElement(), true);
          fTableViewer.refresh();
          openReadOnlyPatternDisableErrorDialog();
        }
      }
    });

    // composite for the Add, Edit, Remove and Duplicate buttons
    Composite buttons = new Composite(innerParent, SWT.NONE);
    buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    buttons.setLayout(layout);

    fAddButton = createPushButton(buttons, JFaceResources.getString("ListEditor.add"));
    fAddButton.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        add();
      }
    });
    fEditButton = createPushButton(buttons, "&Edit...");
    fEditButton.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        edit();
      }
    });
    fRemoveButton = createPushButton(buttons, JFaceResources.getString("ListEditor.remove"));
    fRemoveButton.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        remove();
      }
    });
    fDuplicateButton = createPushButton(buttons, "Duplicate...");
    fDuplicateButton.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(Event event) {
        duplicate();
      }
    });

    createSeparator(buttons);

    // create the source viewer to show the patterns
    fPatternViewer = doCreateViewer(parent);

    updateButtons();
    configureTableResizing(table);

    Dialog.applyDialogFont(parent);
    // The scrollbar is shown at first; the resize listener then shows or hides it according to the
    // column widths.
    table.getHorizontalBar().setVisible(true); //to show scrollbar

    return parent;
  }

  /**
   * Attaches a single listener to the table and to every column, so the widths are either
   * redistributed on a table resize or recorded on a column resize.
   */
  private static void configureTableResizing(final Table table) {
    ControlAdapter resizer = new ControlAdapter() {

      // Guards against re-entry, because setWidth on a column fires controlResized again on this
      // same listener.
      private boolean fIsResizing = false;
      // Stored widths start at 340, 160 and 160, which add up to the 740 kept in fSum, and they
      // are updated after every table or column resize.
      private final int[] fWidths = {340, 160, 160};
      private int fSum = 740; // Sum of column widths

      @Override
      public void controlResized(ControlEvent e) {
        // Returns at once on nested calls triggered by the setWidth calls below.
        if (fIsResizing) {
          return;
        }
        try {
          fIsResizing = true;
          int clientAreaWidth = table.getClientArea().width;
          TableColumn[] columns = table.getColumns();
          int tableWidth = 0;
          if (e.widget == table) {
            int[] initial = {200, 120, 120}; // Initial column widths
            int[] minimums = new int[columns.length];
            int minSum = 0;
            for (int i = 0; i < columns.length; i++) {
              // don't make columns smaller than their initial width
              minimums[i] = Math.min(fWidths[i], initial[i]);
              minSum += minimums[i];
            }
            // When the columns already sum to less than the client area they grow to fill it;
            // otherwise they shrink toward the client width but never below the sum of the
            // minimums. Example: with the stored widths 340, 160 and 160 summing to 740, minimums
            // of 200, 120 and 120 (sum 440) and a client width of 600, the new total is 600 and
            // 140 pixels must be removed.
            int newWidth = (fSum < clientAreaWidth) ? clientAreaWidth : Math.max(clientAreaWidth, minSum);
            int toDistribute = newWidth - fSum;
            int lastPart = toDistribute;
            if (toDistribute != 0) {
              // Columns are visited last to first so that column 0 receives the rounding remainder
              // in lastPart. Example: removing 140 pixels from 740 takes 140*160/740 = 30 from
              // column 2, 30 from column 1 and the remaining 80 from column 0, giving 130, 130 and
              // 260, each then raised to its minimum, so 130, 130, 260 holds.
              int[] iteration = new int[]{2, 1, 0};
              for (int i = 0; i < iteration.length; i++) {
                int width;
                int column = iteration[i];
                // A stored sum of zero would divide by zero, so the initial widths, whose total is
                // the 280 used below, are scaled instead.
                if (fSum > 0) {
                  // Every column except the last one visited takes a share proportional to its
                  // stored width, and the last one visited takes whatever is left, so the parts
                  // add up exactly to toDistribute before the minimums are applied.
                  int part = ((i == iteration.length - 1) ? lastPart : ((toDistribute * fWidths[column]) / fSum));
                  lastPart -= part;
                  width = Math.max(minimums[column], fWidths[column] + part);
                } else {
                  // Ignore stored values and use initial column widths
                  int intialSum = 280;
                  width = toDistribute * initial[column] / intialSum;
                }
                columns[column].setWidth(width);
                fWidths[column] = width;
                tableWidth += width;
              }
              fSum = tableWidth;
            }
          } else {
            // A resize of the last column is not recorded, because that column is the one that
            // absorbs the remainder when the table itself is resized.
            if (e.widget == columns[2]) {
              return;
            }
            for (int i = 0; i < columns.length; i++) {
              fWidths[i] = columns[i].getWidth();
              tableWidth += fWidths[i];
            }
            fSum = tableWidth;
          }
          // The horizontal scrollbar is shown only when the columns are wider than the visible
          // area.
          table.getHorizontalBar().setVisible(tableWidth > clientAreaWidth);
        } finally {
          fIsResizing = false;
          table.redraw();
        }
      }
    };
    table.addControlListener(resizer);
    TableColumn[] columns = table.getColumns();
    for (int i = 0; i < columns.length; i++) {
      columns[i].addControlListener(resizer);
    }
  }

  /**
   * Creates and returns the source viewer that will be used to display the
   * template pattern.
   *
   * @param parent the parent composite
   * @return the source viewer
   */
  private SourceViewer doCreateViewer(Composite parent) {
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;

    Label label = new Label(parent, SWT.NONE);
    label.setText(ExternalToolsMessages.RulePropertyPage_preview);
    label.setLayoutData(data);

    data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    data.heightHint = convertHeightInCharsToPixels(3, parent);

    SourceViewer viewer = createViewer(parent);

    viewer.setEditable(false);
    Control control = viewer.getControl();
    control.setLayoutData(data);

    return viewer;
  }

  private int convertHeightInCharsToPixels(int chars, Control control) {
    GC gc = new GC(control);
    gc.setFont(JFaceResources.getDialogFont());
    FontMetrics fontMetrics = gc.getFontMetrics();
    gc.dispose();
    // With no font metrics available the height hint becomes zero.
    if (fontMetrics == null) {
      return 0;
    }
    return Dialog.convertHeightInCharsToPixels(fontMetrics, chars);
  }

  /**
   * Creates and returns the source viewer to be used in this block.
   *
   * @param parent the parent composite
   * @return the source viewer
   */
  protected SourceViewer createViewer(Composite parent) {
    // A plain read-only preview of the pattern string; it has no vertical ruler or overview ruler.
    SourceViewer viewer = new SourceViewer(parent, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    SourceViewerConfiguration configuration = new SourceViewerConfiguration();
    viewer.configure(configuration);

    IDocument document = new Document();

    viewer.setDocument(document);
    return viewer;
  }

  private void selectionChanged1() {
    updateViewerInput();
    updateButtons();
  }

  /**
   * Update the viewer's input. The viewer displays the pattern of the
   * selected itemButton.
   */
  protected void updateViewerInput() {

    IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();

    if (selection.size() == 1) {
      ExternalToolsPattern convention = (ExternalToolsPattern) selection.getFirstElement();
      fPatternViewer.getDocument().set(convention.getPatternString());
    } else {
      // With zero or several rows selected the preview is cleared.
      fPatternViewer.getDocument().set("");
    }
  }

  /**
   * Update the button according to the state of the table selection.
   */
  protected void updateButtons() {
    IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();

    // Any non-user-defined pattern in the selection disables both editing and removal.
    if (selection == null) {
      return;
    }

    int selectionCount = selection.size();
    int itemCount = fTableViewer.getTable().getItemCount();

    boolean canRemove = true;
    boolean canEdit = true;

    Iterator it = selection.iterator();
    while (it.hasNext()) {
      ExternalToolsPattern data = (ExternalToolsPattern) it.next();
      if (data == null || ExternalToolsUtil.isUserDefined(data)) {
        continue;
      } else {
        canEdit = false;
        canRemove = false;
        break;
      }
    }

    fEditButton.setEnabled(selectionCount == 1 && canEdit);
    // Removal needs at least one selected row; Edit and Duplicate need exactly one.
    fRemoveButton.setEnabled(selectionCount > 0 && selectionCount <= itemCount && canRemove);
    fDuplicateButton.setEnabled(selectionCount == 1);
  }

  /**
   * Open pattern edit dialog in order to edit the new pattern.
   */
  private void add() {
    // A new pattern always starts as a user defined, enabled pattern with empty text fields.
    ExternalToolsPattern convention = new ExternalToolsPattern(
    "User defined", "", "", "", "", null, null, null, true);
    ExternalToolsPattern newConvention = editPattern(convention, false, true);
    if (newConvention != null) {
      addElementTableViewer(newConvention);
      updateFilterComposite();
      fTableViewer.setChecked(newConvention, newConvention.getEnabled());
      fTableViewer.setSelection(new StructuredSelection(newConvention));
    }
    //change Config: add new element
    updateConfig();
  }

  /**
   * Create new pattern from an already existing one having exactly the same
   * attributes. Open pattern edit dialog in order to edit the new one.
   * The duplication is done only when the selected pattern is exactly one
   * pattern.
   */
  private void duplicate() {

    IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
    Object[] objects = selection.toArray();

    if (objects != null && objects.length == 1) {
      ExternalToolsPattern data = (ExternalToolsPattern) selection.getFirstElement();
      ExternalToolsPattern convention = new ExternalToolsPattern(data);
      // The copy is made user defined, so it can be edited and removed even if the original is
      // read-only.
      convention.setKind("User defined");
      convention.setName("Copy of " + convention.getName());
      ExternalToolsPattern newConvention = editPattern(convention, false, true);
      if (newConvention != null) {
        addElementTableViewer(newConvention);
        updateFilterComposite();
        fTableViewer.setChecked(newConvention, newConvention.getEnabled());
        fTableViewer.setSelection(new StructuredSelection(newConvention));
      }
      //change Config: add new element
      updateConfig();
    }
  }

  /**
   * Opens an EditBuilderPatternDialog and wait for its return status in
   * order to proceed to the necessary configuration chages.
   *
   * @param pattern          The filter pattern wished to be edited.
   * @param edit             <code>true</code> if the editing process is used,
   *                         <code>false</code> if the creating process is used
   * @param isNameModifiable <code>true</code> if the pattern name may be changed
   * @return The new edited pattern if the user pressed the OK button or
   * <code>null</code> if the result is a Cancel.
   */
  protected ExternalToolsPattern editPattern(ExternalToolsPattern pattern, boolean edit, boolean isNameModifiable) {
    EditBuilderPatternDialog dialog = new EditBuilderPatternDialog(getParentShell(),
            pattern,
            edit,
            isNameModifiable,
            ExternalToolsModelManager
                    .getInstance()
                    .getContextTypeRegistry(),
            fConfiguration);

    if (dialog.open() == Window.OK) {
      return dialog.getBuilderFilterPattern();
    }
    return null;
  }

  /**
   * Allows the user to edit the content of a pattern only in the case the
   * selected filter patterns are of type 'User defined' and if the selected
   * quantity is exactly one pattern.
   */
  private void edit() {

    IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
    Object[] objects = selection.toArray();

    if (objects != null && objects.length == 1) {
      ExternalToolsPattern data = (ExternalToolsPattern) selection.getFirstElement();
      if (ExternalToolsUtil.isUserDefined(data)) {
        edit(data);
      } else {
        openReadOnlyPatternEditErrorDialog();
      }
    }
  }

  /**
   * Open pattern edit pattern concrete method.
   *
   * @param oldConvention The old filter pattern the user wants to modify.
   */
  private void edit(ExternalToolsPattern oldConvention) {
    ExternalToolsPattern newConvention = editPattern(oldConvention, true, true);
    if (newConvention != null) {
      // When the name changed and the user confirms, the edited pattern is added as a new row and
      // the old one stays unchanged; otherwise the old pattern is updated in place and its row
      // replaced.
      if (!newConvention.getName().equals(oldConvention.getName())
          && MessageDialog
                  .openQuestion(
              getParentShell(), ExternalToolsMessages.RulePropertyPage_question_create_new_title,
              ExternalToolsMessages.RulePropertyPage_question_create_new_message)
              ) {
        addElementTableViewer(newConvention);
      } else {
        oldConvention.setName(newConvention.getName());
        oldConvention.setKind(newConvention.getKind());
        oldConvention.setDescription(newConvention.getDescription());
        oldConvention.setPatternString(newConvention.getPatternString());
        oldConvention.setPattern(newConvention.getPattern());
        oldConvention.setVariablesMap(newConvention.getVariablesMap());
        oldConvention.setHyperlinkCommandsMap(newConvention.getHyperlinkCommandsMap());
        oldConvention.setType(newConvention.getType());
        oldConvention.setEnabled(newConvention.getEnabled());
        // The old pattern is removed from the row list by equality and the edited one appended, so
        // the updated values are what the table shows.
        editElementTableViewer(newConvention, oldConvention);
      }
      updateFilterComposite();
      selectionChanged1();
    }
  }

  /**
   * @param message   The message to be formatted.
   * @param attribute The attribute to be used in formatting.
   * @return The formatted message.
   */
  public static String messageFormat(String message, Object attribute) {
    return MessageFormat.format(message, new Object[]{attribute});
  }

  /**
   * Remove all selected filter patterns from the table viewer.
   */
  private void remove() {

    IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();

    // Each selected pattern is removed in turn, and every removal rebuilds the table input from
    // the current rows.
    Iterator elements = selection.iterator();
    while (elements.hasNext()) {
      ExternalToolsPattern data = (ExternalToolsPattern) elements.next();
      deleteElementTableViewer(data);
    }

    updateFilterComposite();
    //change Config: remove proper element(s)
    updateConfig();
  }

  /**
   * Change configuration each time an element is added, duplicated or removed.
   */
  private void updateConfig() {
    List<ExternalToolsPattern> patterns = new ArrayList<ExternalToolsPattern>();
    TableItem[] items = fTableViewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
      if (ExternalToolsUtil.isUserDefined(data)) {
        patterns.add(data);
      }
    }
    // Only user defined rows are stored, which matches what performApply writes.
    fConfiguration.setPatterns(patterns.toArray(new ExternalToolsPattern[patterns.size()]));
  }

  /**
   * Open a simple error dialog whenever an attempt of editing a read only
   * pattern is done.
   */
  private void openReadOnlyPatternEditErrorDialog() {
    String title = ExternalToolsMessages.ExternalToolFilterTabReadOnly_Edit_Error_Title;
    String message = ExternalToolsMessages.ExternalToolFilterTabReadOnly_Edit_Error_Message;

    MessageDialog.openError(getParentShell(), title, message);
  }

  /**
   * Open a simple error dialog whenever an attempt of disabling a read only
   * pattern is done.
   */
  private void openReadOnlyPatternDisableErrorDialog() {
    String title = ExternalToolsMessages.ExternalToolFilterTabReadOnly_Disable_Error_Title;
    String message = ExternalToolsMessages.ExternalToolFilterTabReadOnly_Disable_Error_Message;

    MessageDialog.openError(getParentShell(), title, message);
  }

  /**
   * @return The source viewer associated with the filter pattern tab.
   */
  protected SourceViewer getViewer() {
    return fPatternViewer;
  }

  /**
   * @return The table viewer associated with the filter pattern tab.
   */
  protected TableViewer getTableViewer() {
    return fTableViewer;
  }

  /**
   * Updates the content of the filter pattern table viewer.
   */
  private void updateFilterComposite() {
    fTableViewer.refresh();
  }

  @Override
  public void setErrorMessage(String errorMessage) {
    fParentDialog.setErrorMessage(errorMessage);
  }

  @Override
  protected void setMessage(String message) {
    fParentDialog.setMessage(message);
  }
}
