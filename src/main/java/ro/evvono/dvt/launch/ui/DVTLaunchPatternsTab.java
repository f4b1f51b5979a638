/*
 * Provides a launch-configuration tab for editing console output filters: category check buttons
 * pull in built-in pattern sets, a checkbox table lists those patterns together with user-defined
 * ones, a text field holds a console-title regex, and a check button toggles working-set links.
 * createControl builds every widget and must run before initializeFrom, which reads the category
 * list, the serialized user patterns, the title regex and the link flag from the launch
 * configuration. performApply writes the same attributes back, saving only user-defined patterns
 * plus a synthetic console-title pattern. Each table edit rebuilds the viewer input from the
 * current table items and derives check marks from each pattern's enabled flag. fConfiguration
 * mirrors the patterns and is handed to the edit dialog.
 */
package ro.evvono.dvt.launch.ui;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsConfiguration;
import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsPattern;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.pattern.PatternMessages;
import ro.evvono.dvt.externaltools.pattern.PatternReaderWriter;
import ro.evvono.dvt.externaltools.ui.EditBuilderPatternDialog;
import ro.evvono.dvt.externaltools.ui.ExternalToolsContentProvider;
import ro.evvono.dvt.externaltools.ui.ExternalToolsLabelProvider;
import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * The category check buttons, the pattern table, the title field and the link button all feed
 * updateLaunchConfigurationDialog. The maximum-length fields instead write directly to the plugin
 * preference store.
 */
public class DVTLaunchPatternsTab extends DVTBaseLaunchConfigurationTab {

  /**
   * Kind given to the pattern that performApply builds from the console-title field.
   * initializeFrom drops any loaded pattern of this kind, so the title appears only in the text
   * field and never as a table row.
   */
  public static final String DVT_CONSOLE_TITLE = "DVTConsoleTitle";

  /** check-boxes for selecting filter categories */
  private Button[] fSimulatorSelectButtons;

  /** table viewer which holds the available filter patterns */
  private CheckboxTableViewer fTableViewer;

  /** buttons */
  private Button fAddButton;
  /**
   * Enabled by updateButtons only when exactly one pattern is selected and that pattern is
   * user-defined.
   */
  private Button fEditButton;
  /**
   * Enabled by updateButtons only when at least one pattern is selected and every selected pattern
   * is user-defined.
   */
  private Button fRemoveButton;
  /**
   * updateButtons never changes this button's enabled state; duplicate() itself returns early
   * unless exactly one row is selected.
   */
  private Button fDuplicateButton;

  /** special pattern configuration - defines working set links for patterns */
  private ExternalToolsConfiguration fConfiguration;

  /** view for displaying a pattern's regex */
  private SourceViewer fPatternViewer;

  /** button to choose whether links jump only to resources located in the current working set */
  private Button fWSLinkFilterButton;
  
  /** text field for the expression used to match the console title */
  private Text fConsoleTitleText;
  
  /**
   * Attached to the console-title field, so every keystroke re-validates the regex. dispose sets
   * it to null.
   */
  protected WidgetListener fListener = new WidgetListener();
  
  public Image getImage() {
    return DVTImages.imageCache.getImage(DVTImages.IMG_TAB_FILTER);
  }

  public String getName() {
    return "Filters";
  }

  /**
   * The null checks cover a dispose that happens before createControl has built these widgets. The
   * base class is disposed last.
   */
  @Override
  public void dispose() {
    if (fAddButton != null)
      fAddButton.dispose();
    if (fRemoveButton != null)
      fRemoveButton.dispose();
    if (fEditButton != null)
      fEditButton.dispose();
    if (fDuplicateButton != null)
      fDuplicateButton.dispose();
    if (fConsoleTitleText != null)
      fConsoleTitleText.dispose();
    
    fListener = null;
    
    super.dispose();
  }

  @Override
  public void createControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 7;
    layout.marginWidth = 7;
    // Five columns let the full-width rows span 5. The category group takes 1 column and the
    // filters composite takes 4, so those two sit side by side on one row.
    layout.numColumns = 5;
    GridData gd = new GridData(GridData.FILL_BOTH);
    composite.setLayout(layout);
    composite.setLayoutData(gd);
    composite.setFont(parent.getFont());

    createMainCompositeContents(composite);

    Dialog.applyDialogFont(composite);
    // Registers the composite as this tab's control with the base class.
    setControl(composite);
  }

  /**
   * Creates the check button on the given composite
   * for specifying whether links jump only to resources located in the current working set
   * 
   * @param composite the parent of the new button
   */
  public void createWSLinkFilterButton(Composite composite) {
    // Spans all five columns of the main grid, so the button sits on a row of its own at the
    // bottom.
    fWSLinkFilterButton = createCheckButton(composite, "Links jump to resources located in the current working set" );

    // working set search button
    GridData gdc = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
    fWSLinkFilterButton.setLayoutData(gdc);
    fWSLinkFilterButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // A toggle only refreshes the dialog. The value reaches the configuration in performApply
        // and reaches fConfiguration in performApply or updateConfig.
        updateLaunchConfigurationDialog();
      }
    });
  }
  
  /**
   * Rebuilds the table from scratch: first the built-in patterns of every stored category, then
   * the stored user patterns. Any exception is logged and skips the remaining steps, so the
   * widgets can keep earlier values. The fields read here exist only after createControl.
   */
  @SuppressWarnings("unchecked")
  public void initializeFrom(ILaunchConfiguration config) {
    try {
      String cats = "";
      String patterns = "";
      String consoleTitlePattern = "";
      // All three string attributes default to empty. The category string is comma-separated with
      // a trailing comma, e.g. "OVM,UVM," splits into ["OVM","UVM"] because split drops trailing
      // empty strings.
      cats = config.getAttribute("ro.evvono.dvt.launch.FILTERS_KIND", "");
      patterns = config.getAttribute("ro.evvono.dvt.launch.LAUNCH_PATTERNS", "");
      consoleTitlePattern = config.getAttribute("ro.evvono.dvt.launch.CONSOLE_TITLE_PATTERN", "");

      ArrayList<String> cats_list = new ArrayList<String>();
      cats_list.addAll(Arrays.asList(cats.split(",")));
     
      List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern> ();
      
      // in common case there are multiple filters that can be applied
      for (int i = 0; i < fSimulatorSelectButtons.length; i++) {
        if (cats_list.contains(fSimulatorSelectButtons[i].getText())) {
          fSimulatorSelectButtons[i].setSelection(true);
          newInput.addAll(ExternalToolsUtil.getCategoryPatterns(fSimulatorSelectButtons[i].getText()));
        } else {
          fSimulatorSelectButtons[i].setSelection(false);
        }
      }

      // setText fires a Modify event, which runs fListener's validation. isValid reads only this
      // field, so the not-yet-updated current configuration passed to it does not change the
      // result.
      fConsoleTitleText.setText(consoleTitlePattern);
      // try to load user defined filters
      try {
        // An unreadable pattern string is logged here, and loading continues with the category
        // patterns only.
        if (patterns.length() != 0) {
          StringReader reader = new StringReader(patterns);
          ExternalToolsPattern[] external_patterns = fPatternReaderWriter.read(reader);
          reader.close();

          // the console title filter is kept in the title text field, not in the table
          for (ExternalToolsPattern pattern : external_patterns) {
            if (!pattern.getKind().equals(DVT_CONSOLE_TITLE)) {
              newInput.add(pattern);
            }
          }
        }
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }

      // The check marks are cleared first and then rebuilt from each pattern's enabled flag, so
      // they never carry over from the previous input.
      fTableViewer.setInput(newInput);
      fTableViewer.setAllChecked(false);
      fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
      // A fresh configuration holds all table patterns, including built-in ones. updateConfig
      // later narrows this to user-defined patterns only.
      fConfiguration = new ExternalToolsConfiguration();
      fConfiguration.setPatterns(newInput.toArray(new ExternalToolsPattern[newInput.size()]));

      // When the attribute is missing, working-set link filtering defaults to on.
      fWSLinkFilterButton.setSelection(config.getAttribute("ro.evvono.dvt.launch.WORKING_SET_LINK_FILTER", true));
      // Stored so that WidgetListener can pass it to isValid later.
      setCurrentLaunchConfiguration(config);
      updateLaunchConfigurationDialog();

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

  }

  /**
   * Shared by initializeFrom (read) and performApply (save), so both use the same serialized
   * format.
   */
  private PatternReaderWriter fPatternReaderWriter = new PatternReaderWriter();
  
  /**
   * Persists the tab's state. Category patterns are not saved; they are regenerated from the
   * category names on load. Any exception is logged, and the attributes already written stay set.
   */
  @SuppressWarnings("unchecked")
  public void performApply(ILaunchConfigurationWorkingCopy config) {
    try {
      String cats = "";
      String patterns = "";
      String consoleTitlePattern = "";
      for (int i = 0; i < fSimulatorSelectButtons.length; i++) {
        if (fSimulatorSelectButtons[i].getSelection()) {
          // Buttons are visited in creation order, so checking OVM and UVM yields "OVM,UVM,".
          // initializeFrom relies on split discarding the trailing empty entry.
          cats += fSimulatorSelectButtons[i].getText() + ",";
        }
      }
      config.setAttribute("ro.evvono.dvt.launch.FILTERS_KIND", cats);

      consoleTitlePattern = fConsoleTitleText.getText();
      config.setAttribute("ro.evvono.dvt.launch.CONSOLE_TITLE_PATTERN", consoleTitlePattern);
      
      List<ExternalToolsPattern> patternList = new ArrayList<ExternalToolsPattern>();
      TableItem[] items = fTableViewer.getTable().getItems();
      for (int i = 0; i < items.length; i++) {
        ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
        // Only user-defined rows are serialized. Built-in rows come back from FILTERS_KIND.
        if (ExternalToolsUtil.isUserDefined(data)) {
          patternList.add(data);
        }
      }

      // The raw title text is always saved above. The extra pattern is added only when the text is
      // non-empty and compiles, so an invalid regex is dropped from LAUNCH_PATTERNS without any
      // message.
      if (consoleTitlePattern != null && !consoleTitlePattern.isEmpty()) {
        // add the console title filter to the filters list
        try {
          Pattern compiledPattern = Pattern.compile(consoleTitlePattern);
          ExternalToolsPattern externalToolsPattern = new ExternalToolsPattern (
              DVT_CONSOLE_TITLE,
              "DVT Console Title Filter", "TITLE", "This filter matches a given title in order to change it for the Console",
              consoleTitlePattern, compiledPattern, null, null, true
              );
          
          patternList.add (externalToolsPattern);
        } catch (Exception e) {
          // the console title pattern could not be compiled, so it is not saved
        }
      }
      
      StringWriter writer = new StringWriter();
      // Produces the single string stored in LAUNCH_PATTERNS, which initializeFrom reads back with
      // the same reader/writer.
      fPatternReaderWriter.save(patternList.toArray(new ExternalToolsPattern[patternList.size()]), writer);
      patterns = writer.toString();
      writer.close();
      config.setAttribute("ro.evvono.dvt.launch.LAUNCH_PATTERNS", patterns);
      

      config.setAttribute("ro.evvono.dvt.launch.WORKING_SET_LINK_FILTER", fWSLinkFilterButton.getSelection());
      // Keeps the link flag in fConfiguration in line with what was just saved.
      fConfiguration.setWSLink(fWSLinkFilterButton.getSelection());

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

  }

  /**
   * Clears the three string attributes, so initializeFrom falls back to its empty defaults. The
   * link flag is left unset, so it defaults to true.
   */
  public void setDefaults(ILaunchConfigurationWorkingCopy config) {
    config.setAttribute("ro.evvono.dvt.launch.FILTERS_KIND", (String) null);
    config.setAttribute("ro.evvono.dvt.launch.LAUNCH_PATTERNS", (String) null);
    config.setAttribute("ro.evvono.dvt.launch.CONSOLE_TITLE_PATTERN", (String) null);
  }

  /**
   * Creates the contents within the *main* composite of the Edit Box.
   * 
   * @param allComposite the main composite of the tab
   */
  private void createMainCompositeContents(Composite allComposite) {
    // The call order fixes the layout: options row, then the categories group (1 column) beside
    // the filters composite (4 columns), then the title row and the link button.
    createMatchingOptionsComposite(allComposite);
    createFilterCategoriesComposite(allComposite);
    createFiltersComposite(allComposite);
    createConsoleTitleComposite(allComposite);
    createWSLinkFilterButton(allComposite);
  }

  /**
   * Both fields are bound to the plugin preference store rather than to the launch configuration,
   * so edits take effect at once and are not undone by reverting the dialog.
   */
  private void createMatchingOptionsComposite (Composite allComposite) {

    /* "Matching options" group - stores the limits for matching lines and characters per line */  
    Group group = new Group(allComposite, SWT.NONE);
    group.setText("Matching options:");
    group.setLayout(new GridLayout(4, false));
    group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
        
    // "max chars/line" label
    Label maxCharsLine = new Label(group, SWT.NONE);
    maxCharsLine.setText("Max. characters per line (1-999):");
    maxCharsLine.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
    // max chars/line entry
    final Text maxCharsPerLineText = new Text(group, SWT.BORDER);
    // This GridData object is reused for the lines field below, so the widthHint of 30 set there
    // also applies to this field.
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
    maxCharsPerLineText.setLayoutData(layoutData);
    // Three characters cap typed values at 999.
    maxCharsPerLineText.setTextLimit(3);
    
    // get and set the default max no of characters per line
    String prefValue = DVTPlugin.getDefault().getPreferenceStore().getString("max_characters_per_line");
    // An empty preference means none has been stored yet, so 512 is shown.
    if (prefValue.isEmpty()) {
      prefValue = "512";
    }
        
    // set the input in the text box
    maxCharsPerLineText.setText(prefValue);
    
    maxCharsPerLineText.addModifyListener( new ModifyListener () {
      public void modifyText(ModifyEvent e) {
        // subscribe a listener to flush the changes at the time they are done
        String text = maxCharsPerLineText.getText();
        // Stays -1 when parsing fails. An empty or non-numeric field therefore falls into the else
        // branch.
        int maxChars = -1;
        
        // try to parse the integer
        try {
          maxChars = Integer.parseInt(text);
        } catch (Exception x) {}
        
        // check the size of the given maximum
        if (maxChars > 0 && maxChars <= 9999) {
          DVTPlugin.getDefault().getPreferenceStore().setValue("max_characters_per_line", text);
        } else {
          // something wrong happened, restore the value to defaults
          DVTPlugin.getDefault().getPreferenceStore().setValue("max_characters_per_line", "512");
        }
      }
        
    });
        
    Label maxLinesLabel = new Label (group, SWT.NONE);
    maxLinesLabel.setText ("Max. consecutive lines (1-99):");
    maxLinesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        
    final Text maxLinesText = new Text(group, SWT.BORDER);
    layoutData.widthHint = 30;
    maxLinesText.setLayoutData(layoutData);
    // Two characters cap typed values at 99, matching the range check below.
    maxLinesText.setTextLimit(2);
    
    // get and set the default max no of consecutive lines
    prefValue =  DVTPlugin.getDefault().getPreferenceStore().getString("max_consecutive_lines");
    if (prefValue.isEmpty()) {
      prefValue = "8";
    }
        
    // set the input in the text box
    maxLinesText.setText(prefValue);
    
    // Works like the characters listener: "0" or an empty field stores "8", and 1..99 is stored as
    // typed.
    maxLinesText.addModifyListener( new ModifyListener () {
      public void modifyText(ModifyEvent e) {
        // subscribe a listener to flush the changes at the time they are done
        String text = maxLinesText.getText();
        int maxLines = -1;
        
        // try to parse the integer
        try {
          maxLines = Integer.parseInt(text);
        } catch (Exception x) {}
        
        // check the size of the given maximum
        if (maxLines > 0 && maxLines <= 99) {
          DVTPlugin.getDefault().getPreferenceStore().setValue("max_consecutive_lines", text);
        } else {
          // something wrong happened, restore the value to defaults
          DVTPlugin.getDefault().getPreferenceStore().setValue("max_consecutive_lines", "8");
        }
      }
    });
  }
  
  /**
   * Category names placed below the separator; every other category counts as a simulator filter.
   */
  private static final Set<String> METH_FILTERS = new HashSet<String>(
      Arrays.asList("OVM", "UVM", "VMM", "UVVM", "OSVVM")
      );
  
  /**
   * Creates a Group composite in which there will be all check buttons for filter categories
   * 
   * @param allComposite the main composite of the tab
   */
  @SuppressWarnings("unused")
  private void createFilterCategoriesComposite(Composite allComposite) {
    Group group = new Group(allComposite, SWT.NONE);
    String groupName = ExternalToolsMessages.ExternalToolsFiterTabCategoryGroupName;
    group.setText(groupName);

    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.numColumns = 1;
    GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1, 1);
    group.setLayout(layout);
    group.setLayoutData(gridData);

    // create the check boxes for all filter categories
    String[] filterCategories = ExternalToolsUtil.getFilterCategories();

    // keep the methodological filters like OVM, VMM, UVM, OSVVM apart from
    // the simulator filters: collect them in two lists and sort each one of them
    List<String> methFilters = new ArrayList<String>();
    List<String> simFilters  = new ArrayList<String>();
    
    for (String filterCat : filterCategories) {
      if (METH_FILTERS.contains(filterCat)) 
        methFilters.add (filterCat);
      else
        simFilters.add (filterCat);
    }

    // Natural String order is case-sensitive and lexical, so "OSVVM" sorts before "OVM".
    Collections.sort(methFilters);
    Collections.sort(simFilters);
    
    // now create the filter buttons
    fSimulatorSelectButtons = new Button[filterCategories.length];
    
    // first add the "simulator" filters
    for (int i = 0; i < simFilters.size(); i++) {
      fSimulatorSelectButtons[i] = createCheckButton(group, simFilters.get(i));
      fSimulatorSelectButtons[i].setSelection(false);
      fSimulatorSelectButtons[i].addSelectionListener(fSelectionListener);
    }

    new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL)
    .setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    // then the methodological filters
    for (int i = 0; i < methFilters.size(); i++) {
      // Offset by the number of simulator buttons so the methodology buttons fill the rest of the
      // array.
      fSimulatorSelectButtons[i + simFilters.size()] = createCheckButton(group, methFilters.get(i));
      fSimulatorSelectButtons[i + simFilters.size()].setSelection(false);
      fSimulatorSelectButtons[i + simFilters.size()].addSelectionListener(fSelectionListener);
    }
  }

  /**
   * Listener for the check buttons for filter categories
   */
  protected SelectionListener fSelectionListener = new SelectionAdapter() {
    // Checking a category puts its patterns first, followed by the current rows. Unchecking
    // removes every row whose kind equals the button text, so category membership is judged by
    // pattern kind.
    public void widgetSelected(SelectionEvent e) {
      Button button = (Button) e.getSource();
      List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern> ();
      TableItem[] items = fTableViewer.getTable().getItems();

      if (button.getSelection()) {
        newInput = ExternalToolsUtil.getCategoryPatterns(button.getText());
        for (int i = 0; i < items.length; i++) {
          ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
          newInput.add(data);
        }
      } else {
        for (int i = 0; i < items.length; i++) {
          ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
          if (!data.getKind().equals(button.getText()))
            newInput.add(data);
        }
      }

      fTableViewer.setInput(newInput);
      fTableViewer.setAllChecked(false);
      // Like every rebuild of the input, this re-derives check marks from each pattern's enabled
      // flag.
      fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
      updateLaunchConfigurationDialog();
    }
  };

  /**
   * Lays out the checkbox pattern table with its push buttons beside it and a read-only preview of
   * the selected regex underneath. It also wires sorting, double-click editing, selection tracking
   * and check handling.
   */
  private Control createFiltersComposite(Composite allComposite) {
    Composite parent = new Composite(allComposite, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
    parent.setLayoutData(gridData);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);

    Composite inner_parent = new Composite(parent, SWT.NONE);
    GridLayout innerLayout = new GridLayout();
    innerLayout.numColumns = 2;
    innerLayout.marginHeight = 0;
    innerLayout.marginWidth = 0;
    inner_parent.setLayout(innerLayout);
    GridData gd = new GridData(GridData.FILL_BOTH);
    inner_parent.setLayoutData(gd);

    final Table table = new Table(inner_parent, SWT.BORDER | SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION);
    GridData data = new GridData(GridData.FILL_BOTH);
    table.setLayoutData(data);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    TableColumn column1= new TableColumn(table, SWT.NONE);
    column1.setText(ExternalToolsMessages.RulePropertyPage_column_name);

    TableColumn column2= new TableColumn(table, SWT.NONE);
    column2.setText(ExternalToolsMessages.RulePropertyPage_column_context);

    TableColumn column3= new TableColumn(table, SWT.NONE);
    column3.setText(ExternalToolsMessages.RulePropertyPage_column_type);

    fTableViewer = new CheckboxTableViewer(table);
    fTableViewer.setLabelProvider(new ExternalToolsLabelProvider());
    fTableViewer.setContentProvider(new ExternalToolsContentProvider());
    fTableViewer.setSorter(new ViewerSorter() {

      // Orders rows by name ignoring case, then by description. For example, "Error" and "error"
      // tie on name and fall through to the description.
      public int compare(Viewer viewer, Object object1, Object object2) {
        if (object1 instanceof ExternalToolsPattern && object2 instanceof ExternalToolsPattern) {
          ExternalToolsPattern left= (ExternalToolsPattern) object1;
          ExternalToolsPattern right= (ExternalToolsPattern) object2;
          int result= left.getName().compareToIgnoreCase(right.getName());
          if (result != 0)
            return result;

          return left.getDescription().compareToIgnoreCase(right.getDescription());
        }
        return super.compare(viewer, object1, object2);
      }

      // Any property change re-sorts the table.
      public boolean isSorterProperty(Object element, String property) {
        // every property affects the sorting
        return true;
      }

    });

    fTableViewer.addDoubleClickListener(new IDoubleClickListener() {

      public void doubleClick(DoubleClickEvent e) {
        edit();
      }

    });

    fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent e) {
        handleSelectionChanged();
      }

    });

    // Unchecking a user-defined pattern changes its enabled flag directly on the pattern object. A
    // built-in pattern is re-checked and an error is shown, so built-ins cannot be disabled here.
    fTableViewer.addCheckStateListener(new ICheckStateListener() {

      public void checkStateChanged(CheckStateChangedEvent event) {
        ExternalToolsPattern d = (ExternalToolsPattern) event.getElement();
        if (ExternalToolsUtil.isUserDefined(d)) {
          d.setEnabled(event.getChecked());
          updateLaunchConfigurationDialog();
        } else {
          fTableViewer.setChecked(event.getElement(), true);
          fTableViewer.refresh();
          openReadOnlyPatternDisableErrorDialog();
        }
      }
    });

    // button composite
    Composite buttons = new Composite(inner_parent, SWT.NONE);
    buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    buttons.setLayout(layout);

    fAddButton = createPushButton(buttons, JFaceResources.getString("ListEditor.add"));
    fAddButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        add();
      }
    });
    fEditButton = createPushButton(buttons, "&Edit...");
    fEditButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        edit();
      }
    });
    fRemoveButton = createPushButton(buttons, JFaceResources.getString("ListEditor.remove"));
    fRemoveButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        remove();
      }
    });
    fDuplicateButton = createPushButton(buttons, "Duplicate...");
    fDuplicateButton.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        duplicate();
      }
    });
    createSeparator(buttons);

    // The preview is created in the outer composite, so it sits below both the table and the
    // buttons.
    fPatternViewer = doCreateViewer(parent);
    // Runs with an empty selection, so edit and remove start disabled.
    updateButtons();
    configureTableResizing(table);
    Dialog.applyDialogFont(parent);
    // The bar starts visible. The resize listener later hides it when the columns fit.
    table.getHorizontalBar().setVisible(true);

    return parent;
  }

  private Control createConsoleTitleComposite (Composite allComposite) {
    Composite parent = new Composite(allComposite, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
    parent.setLayoutData(gridData);
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);

    
    Group group = new Group(parent, SWT.NONE);
    String groupName = "Console title pattern:";
    group.setText(groupName);
    GridLayout groupLayout = new GridLayout();
    layout.numColumns = 3;
    group.setLayout(groupLayout);
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    fConsoleTitleText = new Text (group, SWT.BORDER);
    fConsoleTitleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Validation runs on every edit, so the error message follows the regex as it is typed.
    fConsoleTitleText.addModifyListener(fListener);
    return parent;
  }
  
  /**
   * Adds a caption and a preview viewer that is three dialog-font lines tall, with the same value
   * as its minimum so it never collapses.
   */
  private SourceViewer doCreateViewer(Composite parent) {
    GridData data= new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan= 2;
    Label label= new Label(parent, SWT.NONE);
    label.setText(ExternalToolsMessages.RulePropertyPage_preview);
    label.setLayoutData(data);
    data= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    data.heightHint= convertHeightInCharsToPixels(3, parent);
    data.minimumHeight= convertHeightInCharsToPixels(3, parent);
    SourceViewer viewer= createViewer(parent);
    viewer.setEditable(false);
    Control control= viewer.getControl();
    control.setLayoutData(data);
    return viewer;
  }

  /**
   * Measures the dialog font on a temporary GC, which is disposed as soon as the metrics are read.
   * Returns 0 if no metrics are available.
   */
  private int convertHeightInCharsToPixels(int chars, Control control) {
    GC gc= new GC(control);
    gc.setFont(JFaceResources.getDialogFont());
    FontMetrics fontMetrics= gc.getFontMetrics();
    gc.dispose();
    if (fontMetrics == null)
      return 0;
    return Dialog.convertHeightInCharsToPixels(fontMetrics, chars);
  }

  /**
   * Creates and configures the source viewer used to preview the selected pattern.
   *
   * @param parent the parent control of the viewer
   * @return the viewer
   */
  protected SourceViewer createViewer(Composite parent) {
    // A viewer with no ruler, a default configuration and an empty document. doCreateViewer makes
    // it read-only.
    SourceViewer viewer= new SourceViewer(parent, null, null, false, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    SourceViewerConfiguration configuration = new SourceViewerConfiguration();
    viewer.configure(configuration);
    IDocument document= new Document();
    viewer.setDocument(document);
    return viewer;
  }

  /**
   * Both steps depend only on the current table selection.
   */
  private void handleSelectionChanged() {
    updateViewerInput();
    updateButtons();
  }
  
  protected void updateViewerInput() {
    IStructuredSelection selection= (IStructuredSelection)fTableViewer.getSelection();
    // Exactly one selected pattern shows its regex. No selection or a multi-selection clears the
    // preview.
    if (selection.size() == 1) {
      ExternalToolsPattern convention= (ExternalToolsPattern) selection.getFirstElement();
      fPatternViewer.getDocument().set(convention.getPatternString());
    } else {
      fPatternViewer.getDocument().set("");
    }
  }

  /**
   * One built-in pattern anywhere in the selection disables both edit and remove. Edit also
   * requires exactly one selected row.
   */
  protected void updateButtons() {
    IStructuredSelection selection= (IStructuredSelection)fTableViewer.getSelection();
    if (selection == null)
      return;

    int selectionCount= selection.size();
    int itemCount= fTableViewer.getTable().getItemCount();

    boolean canRemove = true;
    boolean canEdit = true;
    Iterator<?> it = selection.iterator();
    while (it.hasNext()) {
      ExternalToolsPattern data = (ExternalToolsPattern)it.next();
      if ((data != null) && (!ExternalToolsUtil.isUserDefined(data))) {
        canEdit = false;
        canRemove = false;
        break;
      }
    }

    fEditButton.setEnabled(selectionCount == 1 && canEdit);
    fRemoveButton.setEnabled(selectionCount > 0 && selectionCount <= itemCount && canRemove);
  }

  private void add() {
    // New patterns get kind "User defined", empty text fields and enabled set to true. The dialog
    // fills in the rest.
    ExternalToolsPattern convention= new ExternalToolsPattern("User defined", "", "", "", "", null, null, null, true);
    ExternalToolsPattern newConvention= editPattern(convention, false, true);
    if (newConvention != null) {
      addElementTableViewer(newConvention);
      updateFilterComposite();
      fTableViewer.setChecked(newConvention, newConvention.getEnabled());
      fTableViewer.setSelection(new StructuredSelection(newConvention));
    }
    // Runs even when the dialog is cancelled, re-syncing fConfiguration with the table's
    // user-defined rows.
    updateConfig();
  }

  /**
   * Copies the current rows, appends the new pattern and resets the input. Check marks come from
   * enabled flags, not from the old table state.
   */
  private void addElementTableViewer(ExternalToolsPattern newPattern) {
    List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern>();
    TableItem[] items = fTableViewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern)items[i].getData();
      newInput.add(data);
    }
    newInput.add(newPattern);
    fTableViewer.setInput(newInput);
    fTableViewer.setAllChecked(false);
    fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
  }

  private void deleteElementTableViewer(ExternalToolsPattern pattern) {
    List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern>();
    TableItem[] items = fTableViewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
      newInput.add(data);
    }
    // List.remove(Object) removes only the first row equal to the pattern.
    newInput.remove(pattern);
    fTableViewer.setInput(newInput);
    fTableViewer.setAllChecked(false);
    fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
  }

  private void editElementTableViewer(ExternalToolsPattern newPattern,
      ExternalToolsPattern oldPattern) {
    List<ExternalToolsPattern> newInput = new ArrayList<ExternalToolsPattern>();
    TableItem[] items= fTableViewer.getTable().getItems();
    for (int i= 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern) items[i].getData();
      // Drops every row equal to the old pattern and appends the new one. edit() updates the old
      // object before calling this, so the equality check uses the new field values.
      if (!data.equals(oldPattern))
        newInput.add(data);

    }

    newInput.add(newPattern);
    fTableViewer.setInput(newInput);
    fTableViewer.setAllChecked(false);
    fTableViewer.setCheckedElements(ExternalToolsUtil.getEnabledPatterns(newInput).toArray());
  }

  protected ExternalToolsPattern editPattern(ExternalToolsPattern pattern, boolean edit,
      boolean isNameModifiable) {
    // Opens a modal dialog with the shared fConfiguration. Returns the dialog's pattern on OK and
    // null on cancel.
    EditBuilderPatternDialog dialog = new EditBuilderPatternDialog(getShell(), pattern, edit, isNameModifiable, ExternalToolsModelManager.getInstance().getContextTypeRegistry(), fConfiguration);
    if (dialog.open() == Window.OK) {
      return dialog.getBuilderFilterPattern();
    }
    return null;
  }
  
  private void edit() {
    IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
    Object[] objects = selection.toArray();
    // Editing needs exactly one selected row; otherwise nothing happens.
    if ((objects == null) || (objects.length != 1))
      return;

    ExternalToolsPattern data = (ExternalToolsPattern) selection.getFirstElement();
    if (ExternalToolsUtil.isUserDefined(data)) {
      edit(data);
    } else {
      openReadOnlyPatternEditErrorDialog();
    }
    updateConfig();
  }

  @SuppressWarnings("restriction")
  private void edit(ExternalToolsPattern oldConvention) {
    ExternalToolsPattern newConvention = editPattern(oldConvention, true, true);
    if (newConvention != null) {
      if (!newConvention.getName().equals(oldConvention.getName()) && MessageDialog.openQuestion(getShell(), ExternalToolsMessages.RulePropertyPage_question_create_new_title, ExternalToolsMessages.RulePropertyPage_question_create_new_message))
        addElementTableViewer(newConvention);
      else {
        oldConvention.setName(newConvention.getName());
        oldConvention.setKind(newConvention.getKind());
        oldConvention.setDescription(newConvention.getDescription());
        oldConvention.setPatternString(newConvention.getPatternString());
        oldConvention.setPattern(newConvention.getPattern());
        oldConvention.setVariablesMap(newConvention.getVariablesMap());
        oldConvention.setHyperlinkCommandsMap(newConvention.getHyperlinkCommandsMap());
        oldConvention.setType(newConvention.getType());
        oldConvention.setEnabled(newConvention.getEnabled());
        editElementTableViewer(newConvention, oldConvention);
      }
      updateFilterComposite();
      handleSelectionChanged();
    }
  }

  /**
   * Formats a single argument, e.g. ("Copy {0}", "x") gives "Copy x".
   */
  public static String messageFormat(String message, Object argument) {
    return MessageFormat.format(message, new Object[] {argument});
  }

  private void remove() {
    IStructuredSelection selection= (IStructuredSelection)fTableViewer.getSelection();
    Iterator<?> elements = selection.iterator();
    // Each removal rebuilds the whole input, so n selected rows cause n rebuilds.
    while (elements.hasNext()) {
      ExternalToolsPattern data= (ExternalToolsPattern)elements.next();
      deleteElementTableViewer(data);
    }

    updateFilterComposite();
    updateConfig();
  }

  private void duplicate() {
    IStructuredSelection selection= (IStructuredSelection)fTableViewer.getSelection();

    Object[] objects= selection.toArray();
    if ((objects == null) || (objects.length != 1))
      return;

    ExternalToolsPattern data= (ExternalToolsPattern) selection.getFirstElement();
    // Copies the selected pattern, which may be built-in, and turns the copy into a user pattern.
    // For example, "Error" becomes "Copy of Error". The dialog is opened in add mode (edit false).
    ExternalToolsPattern convention= new ExternalToolsPattern(data);
    convention.setKind("User defined");
    convention.setName("Copy of " + convention.getName());
    ExternalToolsPattern newConvention= editPattern(convention, false, true);
    if (newConvention != null) {
      addElementTableViewer(newConvention);
      updateFilterComposite();
      fTableViewer.setChecked(newConvention, newConvention.getEnabled());
      fTableViewer.setSelection(new StructuredSelection(newConvention));
    }
    updateConfig();
  }

  /**
   * Keeps only user-defined rows in fConfiguration, unlike initializeFrom, which stores all of
   * them.
   */
  private void updateConfig() {
    List<ExternalToolsPattern> patterns = new ArrayList<ExternalToolsPattern>();
    TableItem[] items = fTableViewer.getTable().getItems();
    for (int i = 0; i < items.length; i++) {
      ExternalToolsPattern data = (ExternalToolsPattern)items[i].getData();
      if (ExternalToolsUtil.isUserDefined(data)) {
        patterns.add(data);
      }
    }
    fConfiguration.setPatterns(patterns.toArray(new ExternalToolsPattern[patterns.size()]));
    fConfiguration.setWSLink(fWSLinkFilterButton.getSelection());
  }

  private void openReadOnlyPatternEditErrorDialog() {
    String title= ExternalToolsMessages.ExternalToolFilterTabReadOnly_Edit_Error_Title;
    String message= ExternalToolsMessages.ExternalToolFilterTabReadOnly_Edit_Error_Message;
    MessageDialog.openError(getShell(), title, message);
  }

  private void openReadOnlyPatternDisableErrorDialog() {
    String title= ExternalToolsMessages.ExternalToolFilterTabReadOnly_Disable_Error_Title;
    String message= ExternalToolsMessages.ExternalToolFilterTabReadOnly_Disable_Error_Message;
    MessageDialog.openError(getShell(), title, message);
  }
  
  private void updateFilterComposite() {
    fTableViewer.refresh();
    updateLaunchConfigurationDialog();
  }

  /**
   * Registers a resize listener on the given table and its columns which keeps
   * the column widths in proportion when the table is resized.
   *
   * @param table the table to configure
   */
  private static void configureTableResizing(Table table) {
    /* 
     * As long as no column is manually resized by the user,
     * try to maintain the relative width of all columns 
     * (fWidths[i] / fSum), instead of just distributing
     * new space or reclaiming removed space from/to all columns.
     */
    ControlAdapter resizer= new ControlAdapter() {
      // Calling setWidth fires column resize events back into this same listener. The flag makes
      // those nested calls return at once.
      private boolean fIsResizing= false;
      // Widths remembered for the three columns, with fSum as their total. The table branch uses
      // fSum to scale each column's share.
      private final int[] fWidths= { 340, 160, 160 };
      private int fSum= 740;

      public void controlResized(ControlEvent e) {
        if (fIsResizing)
          return;
        try {
          fIsResizing= true;

          int clientAreaWidth = table.getClientArea().width;

          TableColumn[] columns = table.getColumns();
          int columnCount = columns.length;
          int tableWidth = 0;

          // On a table resize, the width change is split across columns in proportion to the
          // remembered widths. Each column is bounded below by the smaller of its remembered and
          // initial width.
          if (e.widget == table) {
            // Distribute size change to all columns.
            int[] initial = {200, 120, 120};
            int[] minimums = new int[columnCount];
            int minSum = 0;
            for (int i = 0; i < columnCount; i++) {
              minimums[i] = Math.min(fWidths[i], initial[i]);
              minSum += minimums[i];
            }

            // Ensure that the minimal width does not exceed the client area width.
            int newWidth = fSum < clientAreaWidth ? clientAreaWidth : Math.max(clientAreaWidth, minSum);
            int toDistribute = newWidth - fSum;
            int lastPart = toDistribute;

            if (toDistribute != 0) {
              // Distribute last column first: makes resizing more stable.
              int[] order = {2, 1, 0};
              for (int i = 0; i < order.length; i++) {
                int column = order[i];
                int width;
                if (fSum > 0) {
                  int part;
                  // The last column visited (column 0) takes the remainder, so rounding never
                  // leaks. Continuing the example: columns 2 and 1 each get 25 (175 wide), and
                  // column 0 gets the remaining 50 (350), a total of 700.
                  if (i == order.length - 1)
                    part = lastPart;
                  else
                    part = toDistribute * fWidths[column] / fSum;

                  lastPart -= part;
                  width = Math.max(minimums[column], fWidths[column] + part);
                } else {
                  // Use initial widths when no information is available.
                  width = toDistribute * initial[column] / 280;
                }
                columns[column].setWidth(width);
                fWidths[column] = width;
                tableWidth += width;
              }
              // Becomes the new baseline for the next proportional split. When toDistribute is 0,
              // tableWidth stays 0 and the scrollbar below is hidden.
              fSum = tableWidth;
            }
          } else {
            // Manual resize.
            if (e.widget == columns[columnCount - 1])
              return;

            // Remember the new width.
            for (int i = 0; i < columnCount; i++) {
              // A manual resize of another column records all current widths, so later table
              // resizes keep the user's proportions.
              fWidths[i] = columns[i].getWidth();
              tableWidth += fWidths[i];
            }

            fSum = tableWidth;
          }

          // Hide the horizontal scrollbar if not needed.
          table.getHorizontalBar().setVisible(tableWidth > clientAreaWidth);
        } finally {
          // Reset in finally, so an exception cannot leave the listener permanently disabled.
          fIsResizing = false;
          table.redraw();
        }
      }
    };

    // Registered on the table and on every column, so both the proportional and the manual branch
    // are reached.
    table.addControlListener(resizer);
    TableColumn[] columns = table.getColumns();
    for (int i = 0; i < columns.length; i++) {
      columns[i].addControlListener(resizer);
    }
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.debug.ui.ILaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
   */
  @Override
  public boolean isValid(ILaunchConfiguration launchConfig) {
    try {
      // reset the error message
      setErrorMessage(null);
      setMessage(null);
      
      /*
       * check the console parsing pattern 
       */
      String consolePattern = fConsoleTitleText.getText();
      
      // try to compile it
      try {
        Pattern.compile(consolePattern);
      } catch (Exception x) {
        setErrorMessage(PatternMessages.PatternCompile_error_message);
        return false;
      }
      
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
    
    return true;
  }

  /**
   * Listener for changes of the UI components which revalidates the tab
   */
  protected class WidgetListener implements ModifyListener {

    @Override
    public void modifyText(ModifyEvent e) {
      validateAndUpdate();
    }

    /*
     * Validates the contents of the UI components
     * (to check for malformed regular expressions)
     * and refreshes the state for this tab by calling
     * updateLaunchConfigurationDialog ().
     */
    private void validateAndUpdate () {
      // The boolean result is discarded. Only the error message that isValid sets matters here
      // before the dialog refreshes.
      isValid(getCurrentLaunchConfiguration());
      updateLaunchConfigurationDialog();
    }
  }
  
}
