/*
 * JFace action behind a toolbar button and keyboard shortcut that jumps to the next or previous
 * signal change. It uses its display text as the action type read by jumpToEdge and shows a
 * warning dialog when the search times out.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class JumpToEdgeAction extends Action implements IJumpToEdgeAction
{
  private WaveViewerSignalTableView signalsView;

  public JumpToEdgeAction(WaveViewerSignalTableView signalsView, String actionType)
  {
    super(actionType);
    this.signalsView = signalsView;

    // Only the two known labels get a tooltip, an icon and a Ctrl+] or Ctrl+[ accelerator; any
    // other label gets none of these.
    if ("Next Change".equals(actionType))
    {
      setToolTipText(actionType + "\t( Ctrl+] )");
      setImageDescriptor(DVTImages.ARROW_LEFT_RIGHT_IMG);
      setAccelerator(SWT.CTRL | ']');
    }
    else if ("Prev Change".equals(actionType))
    {
      setToolTipText(actionType + "\t( Ctrl+[ )");
      setImageDescriptor(DVTImages.ARROW_RIGHT_LEFT_IMG);
      setAccelerator(SWT.CTRL | '[');
    }
  }

  @Override
  public void run()
  {
    if (!DVTVCDUtils.getInstance().hasLicense(signalsView.getCanvas()))
    {
      return;
    }
    jumpToEdge(signalsView);
  }

  @Override
  public String getActionType()
  {
    return getText();
  }

  @Override
  public void notifyTimeout()
  {
    // asyncExec queues the dialog on the UI thread, so notifyTimeout can be called from any
    // thread.
    Display.getDefault().asyncExec( () -> {
      Shell activeShell = Display.getDefault().getActiveShell();
      MessageDialog.open(MessageDialog.WARNING, activeShell, "Jump To Change", "Jump To Change canceled due to time out!", 32);
    });
  }
}
