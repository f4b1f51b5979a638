package ro.evvono.dvt.externaltools.ui;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Message dialog containing the result of the external tool run for the error Id detected.
 */
public class ErrorIdMessageDialog extends MessageDialog {

	/*text panel containing the error details*/
	private Text fText;
	/*error message*/
	private String fMessage;
	/*command for the message id*/
	private String fCommandId;
	
	/**
	 * Create the message dialog.
	 *
	 * @param commandId
	 */
	public ErrorIdMessageDialog(String commandId) {
      // The real text goes in the custom area, so the standard message is empty and has no image.
      super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error ID info", null, "",
               MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL }, 0);
		fCommandId = commandId;
		// The command runs synchronously in the constructor under a busy cursor, so the UI thread
		// blocks until the process closes its output.
		BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), new Runnable() {
			public void run() {
				try {
					// exec splits the command string on whitespace and does not use a shell, so
					// pipes and quoting are not interpreted.
					Process process = Runtime.getRuntime().exec(fCommandId);
					StringBuilder sb = new StringBuilder();
					final InputStream err = process.getErrorStream();
					final StringBuilder errSb = new StringBuilder();
					// The error stream is read in parallel so the process never blocks on a full pipe.
					Thread errReader = new Thread(new Runnable() {
						public void run() {
							try {
								BufferedReader ebr = new BufferedReader(new InputStreamReader(err));
								String eline = null;
								while ((eline = ebr.readLine()) != null) {
									errSb.append(eline + "\n");
								}
								err.close();
							} catch (Exception e) {
								// the standard output is still shown
							}
						}
					});
					errReader.start();
					InputStream in = process.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String line = null;
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
					in.close();
					errReader.join();
					sb.append(errSb);
					
					fMessage = sb.toString();
				} catch(Exception e) {
					// A failure to start the command, or to read its output, is reported in the
					// dialog instead of being thrown.
					fMessage = "Cannot run: " + fCommandId + "\n\ndue to\n\n" + e.getMessage() + "\n\nPlease check that you can run it in the shell where you started DVT.";
				}
			}
		});
	}

    @Override
    protected Control createCustomArea(Composite parent) {
       Composite composite = new Composite(parent, SWT.NONE);
       composite.setLayout(new GridLayout());
       Text titleText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
       titleText.setEditable(false);
       // set the same background color for the text as the background 
       DVTColorUtil.INSTANCE.setBackground(titleText,
                                           DVTColorUtil.INSTANCE.getBackground(composite), true);
       titleText.setText("Output of: " + fCommandId);
       
       fText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
       fText.setEditable(false);
       fText.setText(fMessage);
       
       return composite;
    }
    
    @Override
    protected Control createMessageArea(Composite composite) {
      // Returns the composite unchanged, so the default message label and image are not created.
      return composite;
    }
  
}
