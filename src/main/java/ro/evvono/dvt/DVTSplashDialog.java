/*
 * Non-blocking, resizable window that shows a log. show opens it asynchronously on the UI thread,
 * over the active workbench window's shell. createDialogArea passes the dialog to DFLI.I.m and
 * fills a read-only text from DFLI.I.l(). Each string sent to accept is appended to the text, and
 * disposing the text passes the dialog to DFLI.I.n. Pressing T toggles the static logTrace flag,
 * passes it to DFLI.I.k and updates the title.
 */
package ro.evvono.dvt;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.flclient.DFLI;

public class DVTSplashDialog extends Dialog implements Consumer<String> {

  private static final String TITLE = "DVT License Log";

  /**
   * True only when the variable reads "true", ignoring case. It is static, so a toggle carries
   * over to later dialogs in the same JVM.
   */
  private static boolean logTrace = Boolean.parseBoolean(System.getenv("DVT_LICENSE_LOG_TRACE"));

  private Text text;

  private DVTSplashDialog(Shell parentShell) {
    super(parentShell);
    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
    // Makes open return at once instead of waiting for the window to close.
    setBlockOnOpen(false);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(TITLE);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);

    // Text control
    this.text = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
    GridDataFactory.fillDefaults().grab(true, true).hint(960, 600).applyTo(this.text);
    this.text.setFont(JFaceResources.getTextFont());

    // Control logs level by pressing the 'T' key
    this.text.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // Only an uppercase T matches; a lowercase t does not toggle.
        if (e.character == 'T') {
          DVTSplashDialog.logTrace = !DVTSplashDialog.logTrace;
          DFLI.I.k(DVTSplashDialog.logTrace);
          setTitle();
        }
      }
    });

    // Unregister the listener when disposing
    this.text.addDisposeListener(e -> DFLI.I.n(this));

    // Get, set and listen to the logs
    DFLI.I.m(this);
    // Appends from accept are queued with asyncExec, so any that arrive now run after this
    // setText.
    this.text.setText(DFLI.I.l());

    setTitle();

    return composite;
  }

  private void setTitle() {
    getShell().setText(TITLE + (logTrace ? " - TRACE" : ""));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
  }

  @Override
  public void accept(String newInfo) {
    // asyncExec moves the append to the UI thread, because accept can be called from other
    // threads.
    Display.getDefault().asyncExec(() -> this.text.append(newInfo));
  }

  public static void show() {
    Display.getDefault().asyncExec(() -> new DVTSplashDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).open());
  }
}
