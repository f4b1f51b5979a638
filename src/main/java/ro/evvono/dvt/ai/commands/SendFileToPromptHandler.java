/*
 * Command handler that inserts a reference to the active editor's file into the AI chat prompt. It
 * takes the file's OS path, turns it into a prompt insertion through AIUtils, sanitizes it and
 * prefixes #file:, then focuses the chat and inserts the text once the AIManager future completes.
 * When there is no file-backed editor, or the file has no local location, it writes a
 * NO_EDITOR_FOUND error to the AI console instead and inserts nothing.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class SendFileToPromptHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.SendFileToPrompt";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = DVTUiUtils.getActivePage().getActiveEditor();

		if (editor != null && editor.getEditorInput() instanceof FileEditorInput) {
			IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
			// A missing file or a null location leaves no OS path to build the reference from, so
			// this is reported the same way as a missing editor.
			if (file == null || file.getLocation() == null) {
				AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
						LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
				return null;
			}
			String filePath = file.getLocation().toOSString();
			String insertionVal = AIUtils.getInstance().getPromptInsertionFromFilePath(filePath);

			// Sanitizing runs on the whole insertion value before the #file: prefix is added, so
			// the prefix itself is never altered.
			insertionVal = AIUtils.getInstance().sanitizeSymbolName(insertionVal);

			String referenceFilePrefix = "#file:";
			String text = referenceFilePrefix + insertionVal;

			// The text is fixed before this point; only focusing the chat and the insertion wait
			// for the AIManager future.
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
