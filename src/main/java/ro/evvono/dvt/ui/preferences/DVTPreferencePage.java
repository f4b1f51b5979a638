/*
 * Builds the general-settings preference page as a grid of field editors that read and write the
 * plugin's preference store. createFieldEditors adds every editor. Several rows pair a checkbox
 * with a companion editor: auto-save interval, read-only decorator text, free-space interval and
 * per-project color mode. Each companion starts enabled or disabled from the stored boolean, and a
 * selection listener on the checkbox button toggles it afterward. performDefaults re-syncs the
 * interval and color-mode enablements, and performOk saves all values and, on Eclipse 4.x,
 * refreshes per-project coloring. The per-project color editors exist only on Eclipse 4.x, so each
 * use of them repeats that check.
 */
package ro.evvono.dvt.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.utils.IntegerFieldEditor;

public class DVTPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  /**
   * Public identifier of this page, equal to the fully qualified class name.
   */
  public static final String PREFERENCE_PAGE_ID = "ro.evvono.dvt.ui.preferences.DVTPreferencePage";
  
  /**
   * Label/value pairs in the layout ComboFieldEditor expects: the first string is shown and the
   * second is stored, as a number of seconds in text form; choosing "5 min" stores "300" and "2
   * hours" stores "7200".
   */
  private static final String[][] TIME_INTERVALS = new String[][] {
    { "30 sec", "30" },
    { "1 min", "60" },
    { "2 min", "120" },
    { "5 min", "300" },
    { "10 min", "600" },
    { "15 min", "900" },
    { "20 min", "1200" },
    { "30 min", "1800" },
    { "1 hour", "3600" },
    { "2 hours", "7200" }
  };
  
  /**
   * Shown label and stored value are identical, so the store holds "background" or "text".
   */
  private static final String[][] DIFFERENT_COLORS_OPTIONS = new String[][] {
    { "background", "background" },
    { "text", "text" }
  };
  
  /**
   * Its checkbox button drives the enablement of fReadOnlyDefinedDecorator.
   */
  private BooleanFieldEditor2 fShowReadOnlyDecorator;
  private StringFieldEditor fReadOnlyDefinedDecorator;
  
  private BooleanFieldEditor2 fCheckFreeSpace;
  private ComboFieldEditor fCheckFreeSpaceInterval;
  /**
   * Parent composite of the free-space interval combo; setEnabled needs the same parent the
   * combo's controls were built in.
   */
  private Composite fCheckFreeSpaceIntervalContainer;
  
  private ComboFieldEditor fAutoSaveInterval;
  /**
   * Parent of the auto-save interval combo's controls, passed to every setEnabled call on that
   * combo.
   */
  private Composite fAutoSaveIntervalContainer;  
  private BooleanFieldEditor2 fAutoSave;
  
  private BooleanFieldEditor fShowQuickViewNotifications;
  private BooleanFieldEditor fShowInspectViewNotifications;
  private BooleanFieldEditor fShowBreadcrumbNotifications;
  private BooleanFieldEditor fAutomaticBuildNotifications;
  private BooleanFieldEditor fContentAssistNotifications;

  private BooleanFieldEditor fSemanticShowAliasName;
  
  private IntegerFieldEditor fInspectViewMaxContextLines;

  private IntegerFieldEditor fQuickQueryMaxElementsPerCategory;
  
  /**
   * These three fields are assigned only on Eclipse 4.x and stay null otherwise.
   */
  private ComboFieldEditor fDifferentColorsProjectOptions;
  private Composite fDifferentColorsProjectContainer;
  private BooleanFieldEditor2 fDifferentColorsProject;
  
  private BooleanFieldEditor2 fCheckFreeSpaceOnSave;
  
  private ComboFieldEditor fParamRadix;
  
  public DVTPreferencePage() {
    // GRID style lays the field editors out in columns of the field editor parent.
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
    setDescription("General Settings for Design and Verification Tools");
  }
  
  @Override
  public void createFieldEditors() {

    BooleanFieldEditor commonSettingsInvalidPathsPopup = new BooleanFieldEditor("common.settings.paths.check",
        "Report invalid common settings paths at startup.", SWT.NONE, getFieldEditorParent());
    addField(commonSettingsInvalidPathsPopup);
    
    BooleanFieldEditor editorPerspectiveSwitch = new BooleanFieldEditor("ro.evvono.dvt.DISABLE_SWITCH_PERSPECTIVE",
        "Disable automatic switch of the perspective when switching between editors.", SWT.NONE, getFieldEditorParent());
    addField(editorPerspectiveSwitch);
    
    StringFieldEditor emacsCommand = new StringFieldEditor("emacs.command", "Emacs command:", getFieldEditorParent());
    addField(emacsCommand);
    
    // The key string is both the store key and the only link to code that reads this setting
    // elsewhere.
    final BooleanFieldEditor2 autoSaveBeforeRebuild = new BooleanFieldEditor2("autoSaveBeforeRebuild", "Save automatically before build", SWT.NONE, getFieldEditorParent());
    addField(autoSaveBeforeRebuild);
    
    final BooleanFieldEditor2 bufferedSave = new BooleanFieldEditor2("bufferSaveWhenOverlappingOperationInProgress", "Hide \"User Operation is waiting\" dialog (when saving a file during build/restore)", SWT.NONE, getFieldEditorParent());
    addField(bufferedSave);
    
    // Row holding the auto-save checkbox and its interval combo side by side; zero margins keep it
    // aligned with plain rows, and the two-column span makes it take the full page width.
    Composite autosaveContainer = new Composite(getFieldEditorParent(), SWT.NONE);
    GridLayout autosaveContainerLayout = new GridLayout(2, false);
    autosaveContainerLayout.marginHeight = 0;
    autosaveContainerLayout.marginWidth = 0;
    autosaveContainer.setLayout(autosaveContainerLayout);
    GridData autosaveContainerLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
    autosaveContainerLayoutData.horizontalSpan = 2;
    autosaveContainer.setLayoutData(autosaveContainerLayoutData);
    
    Composite checkboxContainer = new Composite(autosaveContainer, SWT.NONE);
    fAutoSave = new BooleanFieldEditor2("saveDirtyEditors", "Enable auto-save", SWT.NONE, checkboxContainer);
    // The checkbox button already exists once the editor is constructed, so the listener below can
    // be attached to it here.
    final Button changeControl = fAutoSave.getChangeControl(checkboxContainer);
    addField(fAutoSave); 
    
    fAutoSaveIntervalContainer = new Composite(autosaveContainer, SWT.NONE);
    
    fAutoSaveInterval = new ComboFieldEditor("saveDirtyEditorsInterval",
        "every", TIME_INTERVALS, fAutoSaveIntervalContainer);
    // The initial state comes from the stored boolean, which is the value the checkbox shows once
    // the page loads its fields, so checkbox and combo start out consistent.
    fAutoSaveInterval.setEnabled(getPreferenceStore().getBoolean("saveDirtyEditors"), fAutoSaveIntervalContainer);    
    addField(fAutoSaveInterval);
    
    // Keeps the combo's enablement in step with the checkbox while the user clicks it, before
    // anything is saved.
    changeControl.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        fAutoSaveInterval.setEnabled(changeControl.getSelection(), fAutoSaveIntervalContainer);
      }
    });

    BooleanFieldEditor button = new BooleanFieldEditor("clear_selection_focus_lost",
        "Single selection (a single DVT editor can have selected text at any given time)",
        getFieldEditorParent());
    addField(button);
    
    // Same checkbox-plus-companion row pattern, here with a text field for the decorator string.
    Composite readOnlyContainer = new Composite(getFieldEditorParent(), SWT.FILL);
    GridLayout readOnlyContainerLayout = new GridLayout(2, false);
    readOnlyContainerLayout.marginHeight = 0;
    readOnlyContainerLayout.marginWidth = 0;
    readOnlyContainer.setLayout(readOnlyContainerLayout);
    GridData readOnlyContainerLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
    readOnlyContainer.setLayoutData(readOnlyContainerLayoutData);
    
    Composite readOnlyCheckboxContainer = new Composite(readOnlyContainer, SWT.NONE);
    
    fShowReadOnlyDecorator = new BooleanFieldEditor2("showReadOnlyDecorators", "Show read-only decorators:", SWT.NONE, readOnlyCheckboxContainer);
    final Button changeControlOnDefinedReadOnlyDecorator = fShowReadOnlyDecorator.getChangeControl(readOnlyCheckboxContainer);
    addField(fShowReadOnlyDecorator); 
    
    final Composite readOnlyContainer2 = new Composite(readOnlyContainer, SWT.FILL);
    readOnlyContainer2.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
    // Empty label so the text box sits directly after the checkbox label on the same row.
    fReadOnlyDefinedDecorator = new StringFieldEditor("readOnlyDecorator", "", readOnlyContainer2);
    // Starts disabled when decorators are turned off in the store; the listener below updates it
    // live.
    fReadOnlyDefinedDecorator.setEnabled(getPreferenceStore().getBoolean("showReadOnlyDecorators"), readOnlyContainer2);
    addField(fReadOnlyDefinedDecorator);
    
    changeControlOnDefinedReadOnlyDecorator.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        fReadOnlyDefinedDecorator.setEnabled(changeControlOnDefinedReadOnlyDecorator.getSelection(), readOnlyContainer2);
      }
    });
    
    // Row for the free-space check and how often it runs, using the same interval table as
    // auto-save.
    Composite checkFreeSpaceContainer = new Composite(getFieldEditorParent(), SWT.FILL);
    GridLayout checkFreeSpaceContainerLayout = new GridLayout(2, false);
    checkFreeSpaceContainerLayout.marginHeight = 0;
    checkFreeSpaceContainerLayout.marginWidth = 0;
    checkFreeSpaceContainer.setLayout(checkFreeSpaceContainerLayout);
    GridData checkFreeSpaceContainerLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
    checkFreeSpaceContainer.setLayoutData(checkFreeSpaceContainerLayoutData);
    
    Composite checkFreeSpaceCheckboxContainer = new Composite(checkFreeSpaceContainer, SWT.NONE);
    fCheckFreeSpace = new BooleanFieldEditor2("checkWorkspaceFreeSpace", "Check free space", SWT.NONE, checkFreeSpaceCheckboxContainer);
    final Button changeControlCheckFreeSpaceInterval = fCheckFreeSpace.getChangeControl(checkFreeSpaceCheckboxContainer);
    addField(fCheckFreeSpace);
    
    fCheckFreeSpaceIntervalContainer = new Composite(checkFreeSpaceContainer, SWT.FILL);
    fCheckFreeSpaceIntervalContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
    
    fCheckFreeSpaceInterval = new ComboFieldEditor("checkWorkspaceFreeSpaceInterval",
        "every", TIME_INTERVALS, fCheckFreeSpaceIntervalContainer);
    fCheckFreeSpaceInterval.setEnabled(getPreferenceStore().getBoolean("checkWorkspaceFreeSpace"), fCheckFreeSpaceIntervalContainer);    
    addField(fCheckFreeSpaceInterval);
    
    changeControlCheckFreeSpaceInterval.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        fCheckFreeSpaceInterval.setEnabled(changeControlCheckFreeSpaceInterval.getSelection(), fCheckFreeSpaceIntervalContainer);
      }
    });
    
    // This row holds only a checkbox, with no companion editor.
    Composite checkFreeSpaceOnSaveContainer = new Composite(getFieldEditorParent(), SWT.FILL);
    GridLayout checkFreeSpaceOnSaveContainerLayout = new GridLayout(2, false);
    checkFreeSpaceOnSaveContainerLayout.marginHeight = 0;
    checkFreeSpaceOnSaveContainerLayout.marginWidth = 0;
    checkFreeSpaceOnSaveContainer.setLayout(checkFreeSpaceContainerLayout);
    GridData checkFreeSpaceOnSaveContainerLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
    checkFreeSpaceOnSaveContainer.setLayoutData(checkFreeSpaceOnSaveContainerLayoutData);
    
    Composite checkFreeSpaceOnSaveCheckboxContainer = new Composite(checkFreeSpaceOnSaveContainer, SWT.NONE);
    fCheckFreeSpaceOnSave = new BooleanFieldEditor2("checkWorkspaceFreeSpaceOnSave", "Check free space on save", SWT.NONE, checkFreeSpaceOnSaveCheckboxContainer);
    addField(fCheckFreeSpaceOnSave);
    
    // The per-project color editors and their listener are created only here, which is why
    // performOk and performDefaults guard their use with the same check.
    if (EclipseUtils.isEclipse4x()) {
      Composite differentColorsContainer = new Composite(getFieldEditorParent(), SWT.NONE);
      // Factory form of the manual GridData/GridLayout setup used for the rows above.
      GridDataFactory.fillDefaults().span(2, 0).align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(differentColorsContainer);
      GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(0, 0).applyTo(differentColorsContainer);
  
      Composite checkboxDCContainer = new Composite(differentColorsContainer, SWT.NONE);
      
      fDifferentColorsProject = new BooleanFieldEditor2("perProjectColors", "Color editor icons and view labels per project", SWT.NONE, checkboxDCContainer);
      final Button differentColorsChangeControl = fDifferentColorsProject.getChangeControl(checkboxDCContainer);
      addField(fDifferentColorsProject);
      
      fDifferentColorsProjectContainer = new Composite(differentColorsContainer, SWT.NONE);
      
      fDifferentColorsProjectOptions = new ComboFieldEditor("perProjectColorsFgBg",
          "", DIFFERENT_COLORS_OPTIONS, fDifferentColorsProjectContainer);
      // Color mode is editable only while per-project coloring is enabled in the store.
      fDifferentColorsProjectOptions.setEnabled(getPreferenceStore().getBoolean("perProjectColors"), fDifferentColorsProjectContainer);    
      addField(fDifferentColorsProjectOptions);
      
      differentColorsChangeControl.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          fDifferentColorsProjectOptions.setEnabled(differentColorsChangeControl.getSelection(), fDifferentColorsProjectContainer);
        }
      });
    }
    
    fShowQuickViewNotifications = new BooleanFieldEditor("show.notifications",
        "Show Quick View notifications", getFieldEditorParent());
    addField(fShowQuickViewNotifications);
    
    fShowInspectViewNotifications = new BooleanFieldEditor("show.inspect.notifications",
        "Show Inspect View notifications", getFieldEditorParent());
    addField(fShowInspectViewNotifications);
    
    fShowBreadcrumbNotifications = new BooleanFieldEditor("show.breadcrumb.notifications",
        "Show Breadcrumb notifications", getFieldEditorParent());
    addField(fShowBreadcrumbNotifications);
    
    fAutomaticBuildNotifications = new BooleanFieldEditor("show.automatic.build.notifications",
        "Show Build notifications", getFieldEditorParent());
    addField(fAutomaticBuildNotifications);
    
    fContentAssistNotifications = new BooleanFieldEditor("show.content.assist.notifications",
        "Show Content Assist notifications", getFieldEditorParent());
    addField(fContentAssistNotifications);
    
    // The same string serves as the store key and the label.
    fParamRadix = new ComboFieldEditor("Choose radix for parameter actual value",
        "Choose radix for parameter actual value", getRadixOptions(), getFieldEditorParent());    
    addField(fParamRadix);
    
    fSemanticShowAliasName = new BooleanFieldEditor("semantic.show.alias.name",
        "Also show type alias name in semantic errors/warnings", getFieldEditorParent());
    addField(fSemanticShowAliasName);
    
    fInspectViewMaxContextLines = new IntegerFieldEditor("inspect.context.lines",
            "Number of context lines in Inspect View:", getFieldEditorParent());
    // Accepted range for the number of Inspect View context lines is 0 to 1000.
    fInspectViewMaxContextLines.setValidRange(0, 1000);
    addField(fInspectViewMaxContextLines);
    
    fQuickQueryMaxElementsPerCategory =
            new IntegerFieldEditor(
                    "quickQuery.maxElementsPerCategory",
                    "Maximum number of elements per category in Quick Query View:",
                    getFieldEditorParent());
    // Integer.MAX_VALUE as the upper bound leaves the count limited only to non-negative values.
    fQuickQueryMaxElementsPerCategory.setValidRange(0, Integer.MAX_VALUE);
    addField(fQuickQueryMaxElementsPerCategory);
    
    StringFieldEditor copyHierarchyPathSegmentSeparator = new StringFieldEditor("copyHierarchyPathSegmentSeparator", "Copy Hierarchy Path segment separator:", getFieldEditorParent());
    // With empty strings disallowed, clearing this field marks the editor invalid, and the page
    // cannot be applied until a separator is entered.
    copyHierarchyPathSegmentSeparator.setEmptyStringAllowed(false);
    addField(copyHierarchyPathSegmentSeparator);
  }

  /**
   * Builds the label/value table for the radix combo from PrefConst.PARAM_RADIX_VALUE, using each
   * entry as both label and stored value. An array of three entries yields three rows, each
   * holding the same string twice; an empty array yields an empty table.
   */
  private String[][] getRadixOptions() {
    int len = PrefConst.PARAM_RADIX_VALUE.length;
    String[][] result = new String[len][2];
    for (int i = 0; i < len; i++) {
      result[i][0] = PrefConst.PARAM_RADIX_VALUE[i];
      result[i][1] = PrefConst.PARAM_RADIX_VALUE[i];
    }
    return result;
  }

  @Override
  protected Control createContents(Composite parent) {
    final Control contents = super.createContents(parent);
    
    return contents;
  }

  /**
   * Nothing to set up here: the store and description are assigned in the constructor.
   */
  @Override
  public void init(IWorkbench workbench) {
  }
  
  @Override
  public boolean performOk() {
    // super.performOk stores each field editor's value; when it reports failure, the recoloring
    // below is skipped and false is returned.
    if (!super.performOk()) {
      return false;
    }
    
    if (EclipseUtils.isEclipse4x()) {
      // Recolors editor files first and then refreshes views, so the new per-project color
      // settings take effect without a restart.
      ProjectColorUtils.colorFiles();
      ProjectColorUtils.updateViews();
    }
    
    return true;
  }
  
  /**
   * Restoring defaults changes checkbox values in code, and SWT does not send selection events for
   * that, so the listeners never run. The companion combos are therefore re-enabled or disabled
   * here from the editors' new default values.
   */
  protected void performDefaults() {
    super.performDefaults();
    fCheckFreeSpaceInterval.setEnabled(fCheckFreeSpace.getBooleanValue(), fCheckFreeSpaceIntervalContainer);
    fAutoSaveInterval.setEnabled(fAutoSave.getBooleanValue(), fAutoSaveIntervalContainer);
    // fDifferentColorsProject is null outside Eclipse 4.x, so this guard must match the one in
    // createFieldEditors.
    if(EclipseUtils.isEclipse4x())
      fDifferentColorsProjectOptions.setEnabled(fDifferentColorsProject.getBooleanValue(), fDifferentColorsProjectContainer);
  }
  
  public void dispose() {
    super.dispose();
    
    fQuickQueryMaxElementsPerCategory = null;
  }
  
}
