package ro.evvono.dvt.ui.refactor.connect;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/* This class is used for each content adaption for the connect tables of each column.
 */
public class CustomTextContentAdapter extends TextContentAdapter {
  @Override
  public void insertControlContents(Control control, String text, int cursorPosition) {
    ((Text) control).setText("");
    super.insertControlContents(control, text, cursorPosition);
  }
}
