/*
 * Creates the ruler action that selects annotations. Each editor and ruler pair passed in gets its
 * own action, whose text is read from the editor message bundle.
 */
package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.editor.DVTEditorMessages;

public class SelectRulerActionDelegate extends AbstractRulerActionDelegate {

	@Override
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		// "SelectAnnotationRulerAction." is the key prefix the action uses to look up its labels
		// in the bundle.
		return new SelectAnnotationRulerAction(DVTEditorMessages.getResourceBundle(),
				"SelectAnnotationRulerAction.", editor, rulerInfo);
	}
}
