/*
 * Command handler that inserts a file reference with a line range for the selection in the active
 * text editor into the AI chat prompt. It requires a text editor on a workspace file with a local
 * location and a selection. It then converts the selection's zero-based start and end lines to
 * one-based numbers, appends them to the prompt insertion for the file path, sanitizes the result
 * and prefixes #file:. The text is inserted after the AIManager future completes, and each failed
 * check instead writes an error to the AI console and returns.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class SendSelectedLinesToPromptAsAnchorHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsAnchor";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = DVTUiUtils.getActivePage().getActiveEditor();
		// Unlike the whole-file handler, this one needs an ITextEditor, because a line selection
		// is read from it.
		if (editor instanceof ITextEditor && editor.getEditorInput() instanceof FileEditorInput) {
			IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
			if (file == null || file.getLocation() == null) {
				AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
						LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
				return null;
			}

			ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(editor);
			if (textSelection == null) {
				AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
						LogSeverity.ERROR, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE);
				return null;
			}

			int startLine = textSelection.getStartLine() + 1;
			int endLine = textSelection.getEndLine() + 1;

			// An invalid selection reports -1 for its lines, which becomes 0 here and is rejected.
			if (startLine <= 0 || endLine <= 0) {
				AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
						LogSeverity.ERROR, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE);
				return null;
			}

			String filePath = file.getLocation().toOSString();
			String insertionVal = AIUtils.getInstance().getPromptInsertionFromFilePath(filePath);
			// Appends the range as :start-end, for example :1-5, before sanitizing, so the
			// sanitizer also sees the range part.
			insertionVal += ":" + startLine + "-" + endLine;

			insertionVal = AIUtils.getInstance().sanitizeSymbolName(insertionVal);

			String referenceFilePrefix = "#file:";
			String text = referenceFilePrefix + insertionVal;
			
			AIManager.getInstance().thenAccept(aiManager -> {
				ChatManager.INSTANCE.focusChat();
				aiManager.getHost().getCore().insertTextInPrompt(new InsertTextInPromptParams(text));
			});
		} else {
			AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
					LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
		}
		return null;
	}
}
