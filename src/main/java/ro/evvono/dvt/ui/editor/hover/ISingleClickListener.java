/*
 * Callback contract for reacting to one mouse click, given the SWT event.
 */
package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.swt.events.MouseEvent;

public interface ISingleClickListener {
	public void singleClick(MouseEvent mouse);
}
