/*
 * Command handler that copies the selected lines of the active text editor's file into the AI chat
 * prompt as a fenced code block. After the same editor, file and selection checks as the anchor
 * handler, it reads the one-based line range from the file, asks AIProtectManager whether the file
 * is protected, and reindents the snippet through AIExpansionUtils. An AIProtectException stops
 * the command, and a notification is shown when the exception carries a protected file name and a
 * positive line. Otherwise the snippet is wrapped in triple backticks and inserted once the
 * AIManager future completes.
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

import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class SendSelectedLinesToPromptAsCodeBlockHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = DVTUiUtils.getActivePage().getActiveEditor();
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

			if (startLine <= 0 || endLine <= 0) {
				AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
						LogSeverity.ERROR, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE);
				return null;
			}

			// Reads lines startLine through endLine using the one-based numbers computed above;
			// the trailing null argument is passed as-is.
			String contents = DVTFileUtils.getInstance().getLinesFromFile(file, startLine, endLine, null);

			String filePath = file.getLocation().toOSString();
			try {
				// A positive protect line number marks the file as protected; access is then
				// reported with the line of the protect rule.
				int protectNumber = AIProtectManager.INSTANCE.getProtectLineNumber(filePath);				
				if (protectNumber > 0) {
					AIUtils.getInstance().onDidAccessProtectedFile(filePath, protectNumber);
				}
				
				// Indent all lines of the code snippet based on the file's indentation
				contents = AIExpansionUtils.INSTANCE.indentCodeSnippet(contents, filePath);
			} catch (AIProtectException ex) {
				AIProtectExceptionData exceptionData = ex.getData();
				// Without exception data there is nothing to report, so the command ends without
				// inserting anything.
				if (exceptionData == null) {
					return null;
				}
				// Get file name and first line for the protected file that was accessed
				String fileName = exceptionData.getProtectedFileName();
				int fileLine = exceptionData.getProtectFileLine();
				// If the name is missing or the line is not positive, the notification is skipped,
				// but the command still ends without inserting.
				if (fileName != null && fileLine > 0) {
					AIUtils.getInstance().showProtectedFileAccessNotification(fileName, fileLine);
				}
				return null;
			}

			String lineSeparator = System.lineSeparator();
			// trim also strips the first line's indentation and any trailing blank lines; for
			// example, contents of two spaces, a and a newline become three lines: the backtick
			// fence, a, and the fence, joined with the platform separator.
			String text = "```" + lineSeparator + contents.trim() + lineSeparator + "```";

			// Only focusing the chat and the insertion wait for the AIManager future; the block
			// text is already fixed.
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
