package ro.evvono.dvt.ui.editor.formatter;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * A dialog to display a list of files.
 * This is used for cases where we need to display some messages regarding a list of files processed/changed
 * E.g. a list of read-only files that are not going to be changed by an action.   
 */
@SuppressWarnings({"WeakerAccess", "unused"})
class FileListDialog extends ListDialog {

  // ###############
  //  Messages
  // ###############
  private static final String TITLE =  "Problems Encountered";
  protected static final String MESSAGE_READ_ONLY_FILES = "The following files are read only and will not be formatted. Continue?";
  protected static final String MESSAGE_DIRTY_FILES     = "The following files are opened and modified but not saved, please save them and try again:";
  protected static final String MESSAGE_PROBLEMS_FILES  = "Problems were encountered while formatting the following files, the code has been reverted to its original value:";
  
  // ############
  //   Fields
  // ############
  // set a custom message for the dialog
  private String fMessage; 
  // set a kind for the dialog 
  private Kind fKind;
  
  // ERROR shows the error icon and removes Cancel; WARNING allows the user to cancel.
  protected enum Kind {
    ERROR, WARNING
  }

  public FileListDialog(Shell parent, String message, Kind kind, Set<IFile> input) {
    super(parent);
    // Input must be a Set of IFile, as the label provider renders only IFile elements.
    super.setInput(input);
    super.setContentProvider(new FileListContentProvider());
    super.setLabelProvider(new FileListLabelProvider());
    super.setTitle(TITLE);
    
    this.fMessage = message;
    this.fKind = kind;
  }
  
  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    // configure the dialog image
    switch (fKind) {
      case ERROR:
        shell.setImage(shell.getDisplay().getSystemImage(SWT.ICON_ERROR));
        break;
      case WARNING:
        shell.setImage(shell.getDisplay().getSystemImage(SWT.ICON_WARNING));
        break;
      default:
        break;
    }
  }
  
  @Override
  protected Control createDialogArea(Composite container) {
    super.setMessage(fMessage);
    // Cancel is removed before super builds the area, so it only works here and not after
    // creation.
    if (fKind == Kind.ERROR) 
      // when we have an error ,no option to continue, just cancel
      super.setAddCancelButton(false);
    return super.createDialogArea(container);
  };

}
