package ro.evvono.dvt.ui.editor.formatter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Open a dialog in order to display an warning message for forcing
 * the format process for a file that exceed the threshold value
 */
public class ForceFormatterDialog extends MessageDialog {

  private static final String editorPreferencePageId = "ro.evvono.dvt.EditorsPreferencePage"; // NON-NLS-1$

  /*
   * Create the dialog
   * Choose buttons to yes and no and message to question type
   *
   */
  public ForceFormatterDialog(int formatterThreshold) {
    // Button index 0 (Yes) is the default. The "link" href text is not used; any click opens the
    // page.
    super(Utils.getActiveShell(), "Formatter threshold exceeded!", null,
        "You are about to format a file with more than " + formatterThreshold + " lines. Do you want to continue?" + "\n\n"
            + "You can change the threshold value from <a href=\"link\">Editor Preference Page</a>" + "\n"
            + "Hint: To ignore the formatter threshold set the value to 0",
        MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0);
  }

  /*
   * Creates the message area with a link that opens the editor preference page
   *
   */
  @Override
  protected Control createMessageArea(Composite composite) {
    // create image

    Image image = getQuestionImage();
    // With no image the message is not drawn at all and the composite is returned empty.
    if (image == null) {
      return composite;
    }

    imageLabel = new Label(composite, SWT.NULL);
    image.setBackground(imageLabel.getBackground());
    imageLabel.setImage(image);
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);

    // A Link is used in place of the usual message label so the anchor in the message can be
    // clicked.
    final Link linkToPref = new Link(composite, getMessageLabelStyle());
    linkToPref.setText(message);
    DVTUiUtils.setPlatformLinkColor(linkToPref);
    DVTColorUtil.INSTANCE.setForeground(linkToPref,
        JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor"), true);

    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
        .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(linkToPref);
    // This replaces the layout data set just above, so the 300-DLU width hint is lost.
    GridData d1 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    linkToPref.setLayoutData(d1);

    linkToPref.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), editorPreferencePageId, null, null);
        dialog.open();
        // close message dialog as with No (index 1, CANCEL), so the file is not formatted
        setReturnCode(CANCEL);
        close();
      }
    });

    return composite;
  }

}
