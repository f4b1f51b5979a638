/*
 * Runs the active editor's action registered as "FormatSource". It does nothing when there is no
 * active text editor or no such action.
 */
package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Runs the active editor's format source action.
 */
public class FormatSourceActionDelegate extends DVTEditorActionDelegate {

	@Override
	public void run(IAction action) {
		ITextEditor activeTextEditor = getActiveTextEditor();
		if (activeTextEditor == null) {
			return;
		}
		IAction formatAction = activeTextEditor.getAction("FormatSource");
		if (formatAction == null) {
			return;
		}
		formatAction.run();
	}
}
