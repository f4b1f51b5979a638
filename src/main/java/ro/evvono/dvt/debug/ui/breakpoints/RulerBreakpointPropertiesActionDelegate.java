/*
 * Supplies the ruler action: AbstractRulerActionDelegate calls createAction with the editor and
 * its ruler info, and each call builds a new RulerBreakpointPropertiesAction.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class RulerBreakpointPropertiesActionDelegate extends AbstractRulerActionDelegate {

	protected IAction createAction(ITextEditor editor, final IVerticalRulerInfo rulerInfo) {
		return new RulerBreakpointPropertiesAction(editor, rulerInfo);
	}
}
