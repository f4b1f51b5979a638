/*
 * Command handler for SmartCopy paste. It is enabled only after something has been copied. It
 * resolves the active editor, using the selected page for multi-page editors, maps the command's
 * "operation" parameter to a SmartCopyOperation, and runs an end action for it. Exceptions raised
 * during execution are logged rather than propagated, and execute always returns null.
 */
package ro.evvono.dvt.ui.smartcopy;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.MultiPageEditorPart;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class SmartCopyEditorPasteActionHandler extends AbstractHandler{

	@Override
	public boolean isEnabled() {
		return SmartCopyPrincipal.INSTANCE.isOrdered();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
			// With no active editor there is nothing to paste into.
			if (activeEditor == null) {
				return null;
			}
			// Extract the DVT Editor from a multi-page editor
			if (activeEditor instanceof MultiPageEditorPart) {
			    Object selectedPage = ((MultiPageEditorPart) activeEditor).getSelectedPage();
			    // A multi-page editor whose current page is not a DVT editor is ignored.
			    if(!(selectedPage instanceof DVTEditor)) {
			        return null;
			    }
			    else {
			        activeEditor = (DVTEditor) selectedPage;
			    }
			}

			String operation = event.getParameter("operation");

			// A missing operation parameter defaults to pasting as an instance, and an
			// unrecognized value matches no branch, so nothing happens.
			if (operation == null) {
				(new SmartCopyEditorEndAction(activeEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_AS_INSTANCE)).run();
			}
			if ((operation != null) && operation.equals("pasteAsInstance")) {
				(new SmartCopyEditorEndAction(activeEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_AS_INSTANCE)).run();
			}
			if ((operation != null) && operation.equals("pasteAsSignals")) {
				(new SmartCopyEditorEndAction(activeEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_AS_SIGNALS)).run();
			}
			if ((operation != null) && operation.equals("pasteAsLogicSignals")) {
				(new SmartCopyEditorEndAction(activeEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_AS_LOGIC_SIGNALS)).run();
			}
			if ((operation != null) && operation.equals("pasteAsTestbench")) {
				(new SmartCopyEditorEndAction(activeEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_AS_TESTBENCH)).run();
			}
			if ((operation != null) && operation.equals("pasteAsComponent")) {
				(new SmartCopyEditorEndAction(activeEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_AS_COMPONENT)).run();
			}
			if ((operation != null) && operation.equals("pasteAsWaveDromDiagram")) {
                (new SmartCopyEditorEndAction(activeEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_AS_WAVEDROM_DIAGRAM)).run();
            }
			// A template paste needs the templatePath parameter, as built by
			// getSCPasteFromTemplateCommandParameters. The path is recorded as most recently used
			// before the paste runs, and without it nothing runs.
			if ((operation != null) && operation.equals("pasteFromTemplate")) {
				String templatePath = event.getParameter("templatePath");
				if (templatePath != null) {
					SmartCopyPickTemplateHandler.injectMru(templatePath);
					(new SmartCopyEditorEndAction(activeEditor, ISmartCopyConstants.SmartCopyOperation.PASTE_FROM_TEMPLATE))
							.setTemplatePath(templatePath).run();
				}
			}
		} catch (Exception e) {
			// This also catches the IllegalArgumentException thrown when an end action fails to
			// initialize.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

}
