package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.language.TablePreferencePage;
import ro.evvono.dvt.ui.preferences.language.TableSymbol;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Waveform viewer preference page.
 */
public class WaveformViewerPreferencePage extends TablePreferencePage {
  private Label tableDescriptionLabel;
  private SymbolDialog symbolDialog;

  private Composite symbolDialogComposite;
  private Label formatTextLabel;
  private Combo formatCombo;
  private Label conversionTypeLabel;
  private Combo conversionTypeCombo;

  private Composite newFormatComposite;
  private GridData newFormatCompositeGD;
  private Label newFormatLabel;
  private Text newFormatText;
  private Button newFormatOKButton;
  private Button newFormatCancelButton;
  private Button newFormatButton;

  private Text conversionScriptText;

  private Composite conversionCommandComposite;
  private Label conversionCommandPathLabel;
  private Text conversionCommandPath;
  private Button conversionCommandBrowseButton;
  private Label conversionCommandArgsLabel;
  private Text conversionCommandArgsText;

  static private final int CONVERSION_TYPE_COMMAND = 0;
  static private final int CONVERSION_TYPE_SCRIPT = 1;

  /**
   * The constructor. Initializing table column names and their widths.
   */
  public WaveformViewerPreferencePage() {
    fType = "Format";
    // The column order is also the order of the stored lists: format, conversion, type, read
    // through getColumnText(0 to 2).
    fColumnNames  = new String[] {"Format", "VCD conversion", "Type"};
    fColumnWidths = new Integer[] {90, 450, 90};
  }

  @Override
  public void init(IWorkbench workbench) {
    setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
  }

  @Override
  protected void initGUI() {
    // The table is refilled from the store each time the page is built, which discards any unsaved
    // rows.
    updateFromStore();
    fTableViewer.setInput(fTableSymbols);
  }

  @Override
  protected void contributeButtons(Composite parent) {
    super.contributeButtons(parent);
  }

  @Override
  protected void performDefaults() {
    updateFromStoreDefaults();
    fTableViewer.setInput(fTableSymbols);
  }

  @Override
  public boolean performOk() {
    updateStore();
    return true;
  }

  @Override
  protected void performApply() {
    updateStore();
  }

  /**
   * Initializing fTableSymbols with information from preference store.
   */
  private void updateFromStore() {
    if (fTableSymbols == null) {
      fTableSymbols = new ArrayList<>();
    } else {
      fTableSymbols.clear();
    }
    String[] waveformViewerExtensions       = PrefConst.getWaveformViewerExtensions();
    String[] waveformViewerConversion       = PrefConst.getWaveformViewerVcdConversion();
    String[] waveformViewerConversionType   = PrefConst.getWaveformViewerConversionType();

    // If the three stored lists disagree in length, the table is left empty rather than pairing up
    // mismatched columns.
    if (waveformViewerExtensions.length != waveformViewerConversion.length ||
        waveformViewerExtensions.length != waveformViewerConversionType.length) {
      return;
    }

    for (int i = 0; i < waveformViewerExtensions.length; i++) {
      fTableSymbols.add(
          new TableSymbol(waveformViewerExtensions[i], waveformViewerConversion[i],
              waveformViewerConversionType[i]));
    }
  }

  /**
   * Creating section description.
   */
  @Override
  protected void createTableDescription(Composite composite) {
    Label description = tableDescriptionLabel = new Label(composite, SWT.NONE);

    GridDataFactory.fillDefaults()
      .align(SWT.LEFT, SWT.CENTER)
      .grab(true, false)
      .span(3, 1)
      .applyTo(description);

    description.setText("Map waveform dump formats to their corresponding vcd " +
            "conversion executables to enable fully-automated conversion to dst.\n\n"
            + "Defined waveform dump file formats:");
  }

  /**
   * Initializing fTableSymbols with information from the predefined configurations.
   */
  private void updateFromStoreDefaults() {
    if (fTableSymbols == null) {
      fTableSymbols = new ArrayList<>();
    } else {
      fTableSymbols.clear();
    }
    String[] extensions         = PrefConst.getWaveformViewerPredefinedExtensionItems();
    String[] configurationTypes = PrefConst.getWaveformViewerPredefinedConfigurationTypes();
    String[] configurations     = PrefConst.getWaveformViewerPredefinedConfigurations();

    // Same rule as updateFromStore: predefined lists of unequal length produce an empty table.
    if (extensions.length != configurationTypes.length ||
        extensions.length != configurations.length) {
      return;
    }

    for (int i = 0; i < extensions.length; i++) {
      fTableSymbols.add(new TableSymbol(extensions[i], configurations[i], configurationTypes[i]));
    }
  }

  /**
   * Updating the preference store with the information from fTableSymbols.
   */
  private void updateStore() {
    // make sure that fTableSymbols is initialized even if
    // there is no entry to save and replace old data with empty
    if (fTableSymbols == null) {
      fTableSymbols = new ArrayList<>();
    }
    StringBuilder formatsSB         = new StringBuilder();
    StringBuilder conversionSB      = new StringBuilder();
    StringBuilder conversionTypeSB  = new StringBuilder();

    // Each value is written with a leading ";", for example ";vcd;fsdb". The first delimiter is
    // then removed below, which leaves "vcd;fsdb". A ";" inside a value is written as "\;", so it
    // does not split the value when read back.
    for (TableSymbol conversionConfiguration : fTableSymbols) {
      formatsSB.append(new StringBuilder(";")
          .append(conversionConfiguration.getColumnText(0)
              .replace(";", PrefConst.WAVEFORM_VIEWER_ESCAPED_SEPARATOR)).toString());

      conversionSB.append(new StringBuilder(";")
          .append(conversionConfiguration.getColumnText(1)
              .replace(";", PrefConst.WAVEFORM_VIEWER_ESCAPED_SEPARATOR)).toString());

      conversionTypeSB.append(new StringBuilder(";")
          .append(conversionConfiguration.getColumnText(2)
              .replace(";", PrefConst.WAVEFORM_VIEWER_ESCAPED_SEPARATOR)).toString());
    }

    // The three strings must stay parallel entry by entry. updateFromStore loads nothing when
    // their lengths differ.
    String formatsString = DVTStringUtil.replaceFirst(PrefConst.FIRST_DELIMITER,
                                                      formatsSB.toString(),
                                                      "");
    String conversionString = DVTStringUtil.replaceFirst(PrefConst.FIRST_DELIMITER,
                                                         conversionSB.toString(),
                                                         "");
    String conversionTypeString = DVTStringUtil.replaceFirst(PrefConst.FIRST_DELIMITER,
                                                             conversionTypeSB.toString(),
                                                             "");

    getPreferenceStore().setValue("waveformViewerExtensions", formatsString);
    getPreferenceStore().setValue("waveformViewerPathsToVcdConversions",
                                  conversionString);
    getPreferenceStore().setValue("waveformViewerConversionType", conversionTypeString);
  }

  /**
   * Fill the symbol dialog with dialog controls.
   */
  @Override
  protected void createControls(Composite parent,
                                SymbolDialog symbolDialog) {
    this.symbolDialog = symbolDialog;
    symbolDialogComposite = new Composite(parent, SWT.NONE);

    GridLayoutFactory.fillDefaults()
      .numColumns(5)
      .margins(5, 5)
      .applyTo(symbolDialogComposite);

    GridDataFactory.fillDefaults()
      .align(SWT.FILL, SWT.CENTER)
      .grab(true, true)
      .applyTo(symbolDialogComposite);

    // The creation order fixes the placement within the five-column grid: format row, then the
    // hidden new-format row, then the script field or the command composite.
    createFormatControls(symbolDialogComposite);
    createNewFormatButton(symbolDialogComposite);
    createConversionTypeControls(symbolDialogComposite);
    createNewFormatComposite(symbolDialogComposite);
    createConversionScriptControl(symbolDialogComposite);
    createConversionCommandComposite(symbolDialogComposite);

    applyDialogFont(symbolDialogComposite);
    parent.layout(true, true);
  }

  private void createFormatControls(Composite composite) {
    formatTextLabel = new Label(composite, SWT.NONE);
    formatTextLabel.setText("Format: ");
    GridDataFactory.fillDefaults()
      .align(SWT.LEFT, SWT.CENTER)
      .applyTo(formatTextLabel);

    formatCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    formatCombo.setItems(PrefConst.getWaveformViewerPredefinedExtensionItems());

    GridDataFactory.fillDefaults()
      .align(SWT.FILL, SWT.CENTER)
      .grab(true, true)
      .applyTo(formatCombo);

    formatCombo.addModifyListener(e -> handleFormatComboModify(e));
  }

  private void createNewFormatButton(Composite composite) {
    newFormatButton = new Button(composite, SWT.NONE);
    newFormatButton.setImage(DVTImages.NEW_CONFIG.createImage());
    newFormatButton.setToolTipText("New");
    newFormatButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        toggleNewFormat();
      }
    });
  }

  private void createConversionTypeControls(Composite composite) {
    // Controls related to conversion type
    conversionTypeLabel = new Label(composite, SWT.NONE);
    conversionTypeLabel.setText("Run as a ");
    GridDataFactory.fillDefaults()
      .align(SWT.RIGHT, SWT.CENTER)
      .applyTo(conversionTypeLabel);

    conversionTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridDataFactory.fillDefaults()
      .align(SWT.LEFT, SWT.CENTER)
      .applyTo(conversionTypeCombo);
    conversionTypeCombo.setItems(PrefConst.WAVEFORM_VIEWER_CONVERSION_TYPE_VAL);
    conversionTypeCombo.select(CONVERSION_TYPE_COMMAND);
    conversionTypeCombo.addListener(SWT.Selection, e -> {
      handleConversionTypeComboSelection();
      symbolDialog.getOkButton().setEnabled(checkAndSetErrorMessageForInvalidText());
    });
  }

  private void createConversionScriptControl(Composite composite) {
    conversionScriptText = new Text(composite, SWT.MULTI
                                             | SWT.BORDER
                                             | SWT.WRAP
                                             | SWT.V_SCROLL);
    // The script field starts hidden and excluded, because the conversion type defaults to
    // command.
    conversionScriptText.setVisible(false);
    GridDataFactory.fillDefaults()
      .grab(true, true)
      .span(5, 20)
      .exclude(true)
      .applyTo(conversionScriptText);
    conversionScriptText.addModifyListener(e -> {
      // This check only guards the listener; validation reads the fields directly.
      if (!(e.widget instanceof Text)) {
        return;
      }
      updateOkButtonValidity();
    });
  }

  /**
   * Creating a composite containing the controls
   * conversionCommandPath, conversionCommandBrowseButton
   * and conversionCommandArgsText.
   */
  private void createConversionCommandComposite(Composite composite) {
    // Disabling a Composite does not grey out its children, so this override passes the state on
    // to the path, arguments and browse controls. The null checks cover calls made before those
    // controls exist.
    conversionCommandComposite = new Composite(composite, SWT.BORDER) {
      @Override
      public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (conversionCommandArgsText != null) {
          conversionCommandArgsText.setEnabled(enabled);
        }

        if (conversionCommandPath != null) {
          conversionCommandPath.setEnabled(enabled);
        }

        if (conversionCommandBrowseButton != null) {
          conversionCommandBrowseButton.setEnabled(enabled);
        }
      }
    };

    GridLayoutFactory.fillDefaults()
      .numColumns(5)
      .margins(5, 5)
      .applyTo(conversionCommandComposite);

    GridDataFactory.fillDefaults()
      .grab(true, true)
      .span(5, 1)
      .applyTo(conversionCommandComposite);

    conversionCommandPathLabel = new Label(conversionCommandComposite, SWT.NONE);
    GridDataFactory.fillDefaults()
      .align(SWT.RIGHT, SWT.CENTER)
      .grab(false, true)
      .applyTo(conversionCommandPathLabel);
    conversionCommandPathLabel.setText("Path:");

    conversionCommandPath = new Text(conversionCommandComposite, SWT.BORDER);
    GridDataFactory.fillDefaults()
      .grab(true, true)
      .span(3, 1)
      .applyTo(conversionCommandPath);
    conversionCommandPath.setToolTipText("Path to the conversion command");

    conversionCommandBrowseButton = new Button(conversionCommandComposite, SWT.PUSH | SWT.BORDER);
    conversionCommandBrowseButton.setText("Browse...");
    conversionCommandBrowseButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        selectFile();
      }
    });

    conversionCommandPath.addModifyListener(e -> {
      updateOkButtonValidity();
    });

    conversionCommandArgsLabel = new Label(conversionCommandComposite, SWT.NONE);
    conversionCommandArgsLabel.setText("Args:");
    conversionCommandArgsText = new Text(conversionCommandComposite, SWT.BORDER);
    GridDataFactory.fillDefaults()
      .grab(true, true)
      .span(4, 1)
      .applyTo(conversionCommandArgsText);
    conversionCommandArgsText.setToolTipText("Arguments for the conversion command");
  }

  /**
   * Handling text and selection changes of the format Combo.
   * If a selection is done it changes other controls to reflect
   * the selection. If text is inserted checks for its validity.
   */
  private void handleFormatComboModify(ModifyEvent e) {
    Button okButton = symbolDialog.getOkButton();
    // The OK button does not exist until the dialog buttons are created. Modify events that fire
    // earlier, such as those from setItems, are ignored here.
    if (!(e.widget instanceof Combo) || okButton == null) {
      return;
    }

    okButton.setEnabled(checkAndSetErrorMessageForInvalidText());

    int index = formatCombo.getSelectionIndex();
    // Position 0 holds the extra entry added by initializeControls or handleNewFormatOK, so
    // predefined items sit one position later than in the predefined arrays. Subtracting one maps
    // them back, and selecting position 0 gives -1. For example, with three predefined items and
    // one extra, selecting position 2 reads predefined entry 1.
    if (formatCombo.getItemCount() > PrefConst.getWaveformViewerPredefinedExtensionItems().length) {
      // If an user defined configuration is selected, the item in
      // the drop down menu will have the (user-defined) caption and
      // don't have a corresponding entry in predefined settings list.
      // In this case, index is decremented, as selectionIndex is
      // one off-set to predefined settings list.

      index -= 1;
    }

    // An index of -1 also results when nothing is selected.
    if (index < 0) { // This index appears if the format is not one of the predefined ones.
      handleCustomFormatSelection();
    } else { // This means that the format selected is one of the predefined formats.
      handlePredefinedFormatSelection(index);
    }
  }

  /**
   * Setting the values of the command path, arguments and script for
   * the user defined configuration.
   */
  private void handleCustomFormatSelection() {
    TableSymbol tableSymbol = symbolDialog.getTableSymbol();
    if (tableSymbol == null) {
      return;
    }
    String configuration = tableSymbol.getColumnText(1);
    String conversionType = tableSymbol.getColumnText(2);

    if ("command".equals(conversionType)) {
      // The limit of 2 splits only at the first space. For "conv -a -b ${dump_file}" the path is
      // "conv" and the arguments are "-a -b ${dump_file}". A path containing spaces is therefore
      // split at its first space.
      String[] commandAndArgs = configuration.split(" ", 2);
      conversionCommandPath.setText(commandAndArgs[0]);
      if (commandAndArgs.length > 1) {
        conversionCommandArgsText.setText(commandAndArgs[1]);
      }

      conversionTypeCombo.select(0);
    } else {
      conversionTypeCombo.select(1);
      conversionScriptText.setText(configuration);
    }
  }

  /**
   * Setting the values of the command path, arguments and script for
   * the predefined configuration.
   */
  private void handlePredefinedFormatSelection(int index) {
    // The index comes from the predefined list after the offset correction, so it must stay within
    // the predefined configuration arrays.
    String predefinedConfigurationType = PrefConst.getWaveformViewerPredefinedConfigurationTypes()
                                                                                  [index];
    conversionTypeCombo.select(predefinedConfigurationType.equals("command")
                                 ? CONVERSION_TYPE_COMMAND
                                 : CONVERSION_TYPE_SCRIPT);

    if (conversionTypeCombo.getSelectionIndex() == CONVERSION_TYPE_COMMAND) {
      String[] commandAndArgs = PrefConst.getWaveformViewerPredefinedConfigurations()[index]
          .split(" ", 2);
      conversionCommandPath.setText(commandAndArgs[0]);
      conversionCommandArgsText.setText(commandAndArgs.length > 1 ? commandAndArgs[1] : "");
    } else {
      conversionScriptText.setText(PrefConst.getWaveformViewerPredefinedConfigurations()[index]);
    }

    handleConversionTypeComboSelection();
  }

  /**
   * Creating an composite for entering a name for new format.
   */
  private void createNewFormatComposite(Composite composite) {
    newFormatComposite = new Composite(composite, SWT.NONE);

    GridLayoutFactory.fillDefaults()
      .numColumns(5)
      .margins(5, 5)
      .applyTo(newFormatComposite);

    newFormatCompositeGD = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
    newFormatComposite.setLayoutData(newFormatCompositeGD);

    newFormatLabel = new Label(newFormatComposite, SWT.NONE);
    newFormatLabel.setText("Enter new format:");

    newFormatText = new Text(newFormatComposite, SWT.BORDER);

    newFormatOKButton = new Button(newFormatComposite, SWT.PUSH);
    newFormatOKButton.setText("OK");
    newFormatOKButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        handleNewFormatOK();
      }
    });

    newFormatCancelButton = new Button(newFormatComposite, SWT.PUSH);
    newFormatCancelButton.setText("Cancel");
    newFormatCancelButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        toggleNewFormat();
        updateOkButtonValidity();
      }
    });

    newFormatCompositeGD.exclude = true;
    newFormatComposite.setVisible(false);
    composite.getParent().layout(true, true);
  }

  private void handleNewFormatOK() {
    String newFormatString = newFormatText.getText();
    if (!newFormatString.trim().isEmpty()) {
      // Only one extra entry is kept at the top. A previous one is removed before the new name is
      // inserted, so the offset of one assumed in handleFormatComboModify stays correct.
      if (formatCombo.getItemCount()
          > PrefConst.getWaveformViewerPredefinedExtensionItems().length) {
        formatCombo.remove(0);
      }
      formatCombo.add(newFormatString, 0);
    }

    // Position 0 is selected even when the entered name was blank. In that case this picks
    // whatever item is already first.
    formatCombo.select(0);
    toggleNewFormat();
    updateOkButtonValidity();
  }

  /**
   * Changes visibility of the composite for entering the name of the new format
   * and accordingly the state of controls from the main dialog.
   */
  private void toggleNewFormat() {
    // toggling visibility of the newFormat composite.
    newFormatCompositeGD.exclude = !newFormatCompositeGD.exclude;
    newFormatComposite.setVisible(!newFormatComposite.getVisible());

    symbolDialogComposite.layout(true, true);
    Shell shell = symbolDialog.getShell();
    resizeShellHeight(shell);

    // While the newFormat composite is visible, newFormatOKButton
    // is the default button instead of the main dialog's OK button
    Button symbolDialogOkButton = symbolDialog.getOkButton();
    boolean isVisible = newFormatComposite.isVisible();
    // While the name entry is open, Enter confirms the new name instead of closing the whole
    // dialog.
    if (isVisible) {
      newFormatText.setFocus();
      shell.setDefaultButton(newFormatOKButton);
    } else {
      shell.setDefaultButton(symbolDialogOkButton);
    }

    // enable/disable controls from main dialog depending on visibility of
    // newFormatComposite
    setMainControlsEnabled(!isVisible);
  }

  private void setMainControlsEnabled(boolean enabled) {
    // Disable the controls from the wave dialog main window if the new window is active.
    formatTextLabel.setEnabled(enabled);
    formatCombo.setEnabled(enabled);
    newFormatButton.setEnabled(enabled);
    conversionTypeCombo.setEnabled(enabled);
    conversionScriptText.setEnabled(enabled);
    conversionCommandComposite.setEnabled(enabled);
    // The main OK button is re-enabled here without validation. The callers that close the entry
    // run updateOkButtonValidity afterwards to correct this.
    symbolDialog.getOkButton().setEnabled(enabled);
  }

  /**
   * Display and hide controls depending on which option
   * is selected: Command or Script.
   */
  private void handleConversionTypeComboSelection() {
    String selectedType = conversionTypeCombo.getItem(conversionTypeCombo.getSelectionIndex());

    if ("script".equals(selectedType)) {
      showScriptInput();
    } else {
      showCommandInput();
    }
  }

  private void showScriptInput() {
    setVisible(conversionCommandComposite, false);
    setVisible(conversionScriptText, true);
    resizeShellHeight(symbolDialog.getShell());
  }

  private void showCommandInput() {
    setVisible(conversionCommandComposite, true);
    setVisible(conversionScriptText, false);
    resizeShellHeight(symbolDialog.getShell());
  }
  /**
   * Set the visible and exclude property of a control to be consistent.
   *
   * GridLayoutFactory GridData exclude property must be manipulated
   * in conjunction with the corresponding Control's visible property.
   */
  private void setVisible(Control control, boolean visible) {
    // The layout data is cast to GridData; controls here only receive GridData. Without it,
    // exclude cannot be updated and the control keeps its space.
    control.setVisible(visible);
    GridData gd = (GridData) control.getLayoutData();
    if (gd == null) {
      return;
    }
    gd.exclude = !visible;
  }

  /**
   * Checks if the text entered by the user on the main window is valid.
   *
   * Controls and checks fields in the format, conversion type and conversion
   * script or command path and sets an error message if a field is invalid.
   * @return a boolean value representing the validity of the data input by the user.
   */
  private boolean checkAndSetErrorMessageForInvalidText() {
    // Checks run in order: empty format, duplicate format, then empty conversion field. Only the
    // first failure is reported.
    String formatText = formatCombo.getText();
    if (formatText.isEmpty()) {
      symbolDialog.setMessage("Format cannot be an empty field.", IMessageProvider.ERROR);
      return false;
    }

    if (isDuplicate(formatText)) {
      symbolDialog.setMessage("Format already set.", IMessageProvider.ERROR);
      return false;
    }

    int conversionTypeIndex = conversionTypeCombo.getSelectionIndex();
    // The selected conversion type decides which field must be non-empty. The other field's
    // contents are ignored.
    String conversionText = (conversionTypeIndex == CONVERSION_TYPE_SCRIPT)
                              ? conversionScriptText.getText()
                              : conversionCommandPath.getText();
    // Valid input shows usage guidance at INFORMATION level instead of clearing the message.
    if (!conversionText.isEmpty()) {
      symbolDialog.setMessage(new StringBuilder(
            "Use ${dump_file} within the ").append(conversionTypeCombo
                .getItem(conversionTypeIndex)).append(" to reference the selected input file.\n")
             .append(" The ").append(conversionTypeCombo.getItem(conversionTypeIndex))
             .append(" must write the resulting VCD to Standard Output (stdout).").toString(),
          IMessageProvider.INFORMATION);
      return true;
    }

    String fieldName = (conversionTypeIndex == CONVERSION_TYPE_COMMAND)
                        ? "Command path"
                        : "Script";
    symbolDialog.setMessage(new StringBuilder(fieldName)
        .append(" cannot be an empty field.").toString(), IMessageProvider.ERROR);
    return false;
  }

  /**
   * Enables the dialog's OK button only if the entered data is valid.
   */
  private void updateOkButtonValidity() {
    if (symbolDialog.getOkButton() == null) {
      return;
    }

    symbolDialog.getOkButton().setEnabled(checkAndSetErrorMessageForInvalidText());
  }

  /**
   * Opens a FileDialog that will be used to select the path
   * for the 'Command path'. The selection is then written into
   * the Text 'Command path'.
   */
  private void selectFile() {
    FileDialog dialog = new FileDialog(getShell(), SWT.SHEET);
    dialog.setText("Executable selection");

    String result = dialog.open();

    if (result == null) {
      return;
    }

    // The chosen path is made absolute and converted to the platform's separator form.
    String variableValue = new Path(result).makeAbsolute().toOSString();

    // Notify the modify listeners explicitly so the dialog state is revalidated.
    Event modifyEvent = new Event();
    modifyEvent.widget = conversionCommandPath;
    conversionCommandPath.setText(variableValue);
    conversionCommandPath.notifyListeners(SWT.Modify, modifyEvent);
  }

  /**
   * Instructing the dialog to check for existing values and checking this information.
   */
  @Override
  protected void buttonsCreated(SymbolDialog symbolDialog) {
    updateOkButtonValidity();
  }

  /**
   * Updating the dialog with the fields of the element selected in the viewer table.
   *
   * @param symbol TableSymbol element corresponding to the selected item
   */
  @Override
  protected void initializeControls(TableSymbol symbol) {
    // Initialize formatCombo
    String format = symbol.getColumnText(0);
    // The entry being edited is always inserted at position 0. If its name matches a predefined
    // item, a " (user-defined)" copy is added, so the list then has one more item than the
    // predefined list. handleFormatComboModify relies on that count to shift indexes back by one.
    int formatIndex = formatCombo.indexOf(format);
    if (formatIndex == -1) {
      formatCombo.add(format, 0);
    } else {
      formatCombo.add(format + " (user-defined)", 0);
    }
    formatCombo.select(formatIndex = 0);

    // Initialize conversionType option
    String conversionType = symbol.getColumnText(2);
    // The selection event is sent by hand because select() does not fire listeners. The listener
    // shows the matching input controls and revalidates the OK button.
    conversionTypeCombo.select(conversionTypeCombo.indexOf(conversionType));
    // Trigger conversionTypeCombo listener manually
    Event event = new Event();
    event.widget = conversionTypeCombo;
    conversionTypeCombo.notifyListeners(SWT.Selection, event);

    // Initialize conversionType associated controls
    int conversionTypeIndex = conversionTypeCombo.getSelectionIndex();
    if (conversionTypeIndex == CONVERSION_TYPE_COMMAND) {
      initializeCommandFields(symbol.getColumnText(1));
    } else {
      conversionScriptText.setText(symbol.getColumnText(1));
    }
  }

  /**
   * Functional helper of 'initializeControl'.
   *
   * @param configuration the vcd conversion command as read from the
   *                      preference store, that initializes the values
   *                      in the command fields
   */
  private void initializeCommandFields(String configuration) {
    String[] commandAndArgs = configuration.split(" ", 2);
    if (commandAndArgs.length < 1) {
      return;
    }
    conversionCommandPath.setText(commandAndArgs[0]);
    if (commandAndArgs.length < 2) {
      return;
    }
    conversionCommandArgsText.setText(commandAndArgs[1]);
  }

  /**
   * Gathering information from dialog into a TableSymbol object.
   * @return the TableSymbol which is created
   */
  @Override
  protected TableSymbol getSymbol() {
    // The combo text may carry the " (user-defined)" suffix added by initializeControls; only the
    // first space-separated token is kept, so "vpd (user-defined)" yields "vpd". A format name
    // containing spaces is therefore cut at its first space.
    String format = formatCombo.getText().trim().split(" ")[0];
    String conversion = buildConversionString();

    // A null result means the dialog data is rejected. The duplicate check runs against the
    // current table, including the row being edited.
    if (format.isEmpty() || conversion.isEmpty() || isDuplicate(format)) {
      return null;
    }

    return new TableSymbol(format, conversion,
                           conversionTypeCombo.getItem(conversionTypeCombo.getSelectionIndex()));
  }

  /**
   * Gets the text contained by the fields of the controls and joins them
   * into a String according to how the corresponding option is treated
   * as stored in PrefConst.
   * @return a String version of the fields of either script or command.
   */
  private String buildConversionString() {
    int selectionIndex = conversionTypeCombo.getSelectionIndex();
    // The command is stored as path, one space, then arguments, which is the form split again on
    // loading. With empty arguments the result still ends in a space, so it is never empty, even
    // when the path is blank.
    return (selectionIndex == CONVERSION_TYPE_COMMAND)
             ? new StringBuilder(conversionCommandPath.getText().trim()).append(" ")
                 .append(conversionCommandArgsText.getText().trim()).toString()
             : conversionScriptText.getText().trim();
  }

  /**
   * Checks if a given string is already used as a format in the table.
   *
   * @param text the string which is subject to the check.
   * @return a boolean value that represents the result of the check:
   *          true if text is a duplicate of an existing format and false otherwise.
   */
  private boolean isDuplicate(String text) {
    // An empty name is never reported as a duplicate, so the empty-field check handles it.
    if (text.isEmpty()) {
      return false;
    }

    for (TableSymbol symbol : fTableSymbols) {
      // compare symbol format column with old contents
      if (text.equals(symbol.getColumnText(0))) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void createCustomContents(Composite composite) {
    GridLayoutFactory.fillDefaults()
      .margins(5, 5)
      .applyTo(composite);
    GridDataFactory.fillDefaults()
      .align(SWT.LEFT, SWT.CENTER)
      .grab(true, false)
      .applyTo(composite);
  }

  @Override
  protected String getSymbolDialogTitle() {
    return "conversion configuration";
  }
}
