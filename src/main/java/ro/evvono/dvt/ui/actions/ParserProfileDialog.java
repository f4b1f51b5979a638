/*
 * Collects parser-profile settings in a dialog: which build report tops to sample, extra file path
 * matchers one per line, the thread dump collection interval, a minimum parse time and a cap on
 * thread dumps. Each input's listener writes its parsed value straight into a field and adds or
 * removes a message in the shared formErrors list, and the OK button is enabled only while that
 * list is empty. The form starts with the selection error raised, since nothing is checked and no
 * matchers are entered. okPressed stores the checked tops and turns a dump cap of 0 into
 * Integer.MAX_VALUE before the caller reads the results through the getters.
 */
package ro.evvono.dvt.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.DVTBuildReportModel;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Parser Profile dialog
 * 
 * Allows the user to provide additional configuration options for building with Parser Profile
 */
public class ParserProfileDialog extends TitleAreaDialog {
  private static final int DEFAULT_MIN_PARSING_TIME = 100;
  private static final int MIN_COLLECTION_INTERVAL = 100; // in milliseconds
  private static final int MIN_PARSING_TIME = 100; // in milliseconds
  /**
   * Both minimum messages are built once from their thresholds, so each reads 100ms; the same
   * String instance is passed to addError and removeError, which find messages with equals through
   * indexOf.
   */
  private static final String INTERVAL_LOWER_THAT_MINIMUM_ERROR = String.format(
      "Thread dump collection interval cannot be lower than %dms", MIN_COLLECTION_INTERVAL);
  private static final String PARSE_TIME_LOWER_THAN_MINIMUM_ERROR = String.format(
      "Minimum parse time cannot be lower than %dms", MIN_PARSING_TIME);
  private static final String SELECT_TOP_OR_SPECIFY_ADDITIONAL_FILES_ERROR = "Select at least one build report top or specify additional files";
  private CheckboxTableViewer checkboxTableViewer;
  private String[] tops;
  /**
   * Filled only in okPressed, so it stays null if the dialog is cancelled.
   */
  private Object[] selectedTops;
  private int collectionInterval = 500;
  private int minimumParsingDuration = DEFAULT_MIN_PARSING_TIME;
  /**
   * Starts at 0, which the form shows to the user as unlimited.
   */
  private int maxNumberOfDumps;
  /**
   * Null while the matchers box is empty.
   */
  private String[] additionalFiles;

  private Text additionalFilesInput;
  private Text intervalInput;
  private Text minimumParsingDurationInput;
  private Text maxDumpsInput;

  private DVTBuildReportModel reportModel;

  /**
   * Messages currently blocking OK, with no duplicates, in the order they were raised; the first
   * one is shown again when a later one is cleared.
   */
  private List<String> formErrors = new ArrayList<>();

  public ParserProfileDialog(Shell parent, String[] tops, IProject project) {
    super(parent);
    this.tops = tops;
    // The console's report model decides whether the tops checklist can be used.
    this.reportModel = DVTBuildConsoleRegistry.getConsole(project).getReportModel();
  }

  @Override
  public void create() {
    super.create();
    setTitleImage(DVTImages.imageCache.getImage(DVTImages.REPORT_ISSUE_TITLE));
    setTitle("Fill in the build with parser profile parameters.");
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setImage(DVTImages.imageCache.getImage(DVTImages.REPORT_ISSUE_IMAGE));
    newShell.setText("Configure Build with Parser Profile");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    GridLayout mainLayout = new GridLayout(1, false);
    container.setLayout(mainLayout);

    Label topsLabel = new Label(container, SWT.WRAP);
    topsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    topsLabel.setText("Build report tops:");
    createCheckboxSelectionTable(container);

    Label additionalFilesLabel = new Label(container, SWT.WRAP);
    additionalFilesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    additionalFilesLabel.setText("Additional file path matchers:");
    createAdditionalFilesInput(container);
    createNumericalInputs(container);
    return container;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    // Raised here and not in createDialogArea because addError disables the OK button, which
    // exists only once the buttons are created; the form starts invalid because no top is checked
    // and no matcher is entered.
    addError(SELECT_TOP_OR_SPECIFY_ADDITIONAL_FILES_ERROR);
  }

  private void createCheckboxSelectionTable(Composite parent) {
    checkboxTableViewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.V_SCROLL);
    Table table = checkboxTableViewer.getTable();
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    checkboxTableViewer.setContentProvider(new ArrayContentProvider());
    checkboxTableViewer.setLabelProvider(new LabelProvider());
    // The checklist is disabled when the report model has no files ranked by compile time, or none
    // ranked by line count.
    if (reportModel.getTopFilesByCompileTime().isEmpty() || reportModel.getTopFilesByNofLines().isEmpty()) {
      checkboxTableViewer.getTable().setEnabled(false);
    }
    checkboxTableViewer.setInput(tops);
    // Checking any top clears the selection error; unchecking the last one raises it again only if
    // the matchers box is also empty.
    checkboxTableViewer.addCheckStateListener(e -> {
      if (checkboxTableViewer.getCheckedElements().length > 0) {
        removeError(SELECT_TOP_OR_SPECIFY_ADDITIONAL_FILES_ERROR);
      } else if (additionalFilesInput.getText().isEmpty()) {
        addError(SELECT_TOP_OR_SPECIFY_ADDITIONAL_FILES_ERROR);
      }
    });
  }

  private void createAdditionalFilesInput(Composite container) {
    additionalFilesInput = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    // The text is set before the modify listener is attached, so this does not trigger validation
    // while the OK button does not yet exist.
    additionalFilesInput.setText("");
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Makes the box five text lines tall.
    gridData.heightHint = 5 * additionalFilesInput.getLineHeight();
    additionalFilesInput.setLayoutData(gridData);
    additionalFilesInput.addModifyListener(e -> {
      Text input = (Text) e.getSource();
      String string = input.getText();
      try {
        if (!string.isEmpty()) {
          // Splits on Unix or Windows line endings, e.g. a CR LF b gives [a, b]; split drops
          // trailing empty lines.
          additionalFiles = string.split("\\r?\\n");
          removeError(SELECT_TOP_OR_SPECIFY_ADDITIONAL_FILES_ERROR);
        } else {
          additionalFiles = null;
          if (checkboxTableViewer.getCheckedElements().length == 0) {
            addError(SELECT_TOP_OR_SPECIFY_ADDITIONAL_FILES_ERROR);
          }
        }
      } catch (NumberFormatException ex) {
        DVTLogger.INSTANCE.logError(ex);
      }
    });
  }

  private void createNumericalInputs(Composite parent) {
    Composite composite = new Composite(parent, SWT.FILL);
    GridLayout gridLayout = new GridLayout(2, false);
    composite.setLayout(gridLayout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    Label intervalLabel = new Label(composite, SWT.NONE);
    intervalLabel.setText("Collection interval (ms)");
    createCollectionIntervalInput(composite);
    Label minimumParsingDurationLabel = new Label(composite, SWT.NONE);
    minimumParsingDurationLabel.setText("Minimum parse time (ms)");
    createMinimumParsingDurationInput(composite);
    Label maxDumpsLabel = new Label(composite, SWT.NONE);
    maxDumpsLabel.setText("Max number of dumps (0 = unlimited)");
    createMaxDumpsInput(composite);
  }

  private void createCollectionIntervalInput(Composite composite) {
    intervalInput = new Text(composite, SWT.BORDER);
    intervalInput.setText(String.valueOf(collectionInterval));
    intervalInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The verify listener rejects non-digit input before the modify listener parses the text.
    intervalInput.addVerifyListener(e -> validateIsDigit(e));
    intervalInput.addModifyListener(e -> {
      Text input = (Text) e.getSource();
      String string = input.getText();
      try {
        if (!string.isEmpty()) {
          // A digit string too large for an int throws NumberFormatException, which is logged and
          // leaves the previous value and the error state unchanged.
          collectionInterval = Integer.valueOf(string);
          removeError(INTERVAL_LOWER_THAT_MINIMUM_ERROR);
          // E.g. typing 50 stores 50 but raises the error and disables OK; typing 100 or more
          // clears the error.
          if (collectionInterval < MIN_COLLECTION_INTERVAL) {
            addError(INTERVAL_LOWER_THAT_MINIMUM_ERROR);
          } else {
            removeError(INTERVAL_LOWER_THAT_MINIMUM_ERROR);
          }
        } else {
          // An empty box keeps the last parsed value in the field and blocks OK with the minimum
          // message.
          addError(INTERVAL_LOWER_THAT_MINIMUM_ERROR);
        }
      } catch (NumberFormatException ex) {
        DVTLogger.INSTANCE.logError(ex);
      }
    });
  }

  private void createMinimumParsingDurationInput(Composite composite) {
    minimumParsingDurationInput = new Text(composite, SWT.BORDER);
    minimumParsingDurationInput.setText(String.valueOf(minimumParsingDuration));
    minimumParsingDurationInput
        .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    minimumParsingDurationInput.addVerifyListener(e -> validateIsDigit(e));
    minimumParsingDurationInput.addModifyListener(e -> {
      Text input = (Text) e.getSource();
      String string = input.getText();
      try {
        if (!string.isEmpty()) {
          // Parsed the same way as the interval: the value is stored even when below the minimum,
          // and OK stays blocked until it reaches 100 again.
          minimumParsingDuration = Integer.valueOf(string);
          removeError(PARSE_TIME_LOWER_THAN_MINIMUM_ERROR);
          if (minimumParsingDuration < MIN_PARSING_TIME) {
            addError(PARSE_TIME_LOWER_THAN_MINIMUM_ERROR);
          } else {
            removeError(PARSE_TIME_LOWER_THAN_MINIMUM_ERROR);
          }
        } else {
          addError(PARSE_TIME_LOWER_THAN_MINIMUM_ERROR);
        }

      } catch (NumberFormatException ex) {
        DVTLogger.INSTANCE.logError(ex);
      }
    });
  }

  private void createMaxDumpsInput(Composite composite) {
    maxDumpsInput = new Text(composite, SWT.BORDER);
    // Shows 0, the field's default.
    maxDumpsInput.setText(String.valueOf(maxNumberOfDumps));
    maxDumpsInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    maxDumpsInput.addVerifyListener(e -> validateIsDigit(e));
    maxDumpsInput.addModifyListener(e -> {
      Text input = (Text) e.getSource();
      String string = input.getText();
      try {
        if (!string.isEmpty()) {
          maxNumberOfDumps = Integer.valueOf(string);
        } else {
          // An empty box counts as 0, which means no limit.
          maxNumberOfDumps = 0;
        }
      } catch (NumberFormatException ex) {
        DVTLogger.INSTANCE.logError(ex);
      }
    });
  }

  @Override
  protected void okPressed() {
    IProject project = RfGUIReferencesUtils.getSelectedProject();
    // With no selected project the dialog stays open and nothing is stored.
    if (project == null) {
      return;
    }
    selectedTops = checkboxTableViewer.getCheckedElements();
    if (maxNumberOfDumps == 0) {
      // A 0 from the form is replaced by Integer.MAX_VALUE, so getMaxNumberOfDumps does not return
      // 0 once OK has succeeded.
      maxNumberOfDumps = Integer.MAX_VALUE;
    }
    super.okPressed();
  }

  public Object[] getSelectedTops() {
    return selectedTops;
  }

  public int getCollectionInterval() {
    return collectionInterval;
  }

  public int getMinimumParsingDuration() {
    return minimumParsingDuration;
  }

  public int getMaxNumberOfDumps() {
    return maxNumberOfDumps;
  }

  public String[] getAdditionalFiles() {
    return additionalFiles;
  }

  private void addError(String message) {
    // The newest message is shown even if it was already pending, and the list keeps one copy of
    // each message.
    this.setErrorMessage(message);
    if (formErrors.indexOf(message) == -1) {
      formErrors.add(message);
    }
    getButton(OK).setEnabled(false);
  }

  private void removeError(String message) {
    int errorIndex = formErrors.indexOf(message);
    if (errorIndex != -1) {
      // E.g. with [selection, interval] pending, clearing interval shows the selection message and
      // OK stays disabled; clearing a message that is not in the list just refreshes the display.
      formErrors.remove(errorIndex);
    }
    if (formErrors.isEmpty()) {
      this.setErrorMessage(null);
      getButton(OK).setEnabled(true);
    } else {
      this.setErrorMessage(formErrors.get(0));
    }
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  public boolean isHelpAvailable() {
    return false;
  }

  private void validateIsDigit(VerifyEvent e) {
    String string = e.text;
    // Only the last character of the inserted text is checked, so each typed key is tested;
    // deletions arrive as empty text and pass.
    if (string.length() > 0 && !Character.isDigit(string.charAt(string.length() - 1))) {
      e.doit = false;
    }
  }
}
