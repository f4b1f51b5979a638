/*
 * Exit policy for linked mode that acts only when Enter is pressed. The caret must be inside one
 * of the model's positions. It saves the target editor if it is dirty and activates the trigger
 * editor. It then moves the caret to a position worked out from the configuration: after a
 * matching bracket or semicolon, at the start of a line, or at a fixed offset. Every path returns
 * null, so the policy itself never supplies exit flags.
 */
package ro.evvono.dvt.ui.refactor.linkedpositions;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.swt.events.VerifyEvent;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;

public class DVTExitPolicyProvider implements LinkedModeUI.IExitPolicy {

	DVTExitPolicyConfig configuration;
	private final char CLOSING_BRACKET = ')';
	private final char OPENING_BRACKET = '(';
	private final char SEMI_COLON = ';';

	private DVTExitPolicyProvider(DVTExitPolicyConfig config) {
		configuration = config;
	}

	public static LinkedModeUI.IExitPolicy createExitPolicy(DVTExitPolicyConfig config) {
		return new DVTExitPolicyProvider(config);
	}

	public LinkedModeUI.ExitFlags doExit(LinkedModeModel model, VerifyEvent event, int offset, int length) {

		try {
			if (event.character == '\r') {
				DVTEditor targetEditor = configuration.getTargetEditor();
				LinkedModeModel linkedModel = configuration.getLinkedModeModel();
				DVTEditor triggerEditor = configuration.getTriggerEditor();
				IDocument document = targetEditor.getDocument();
				int cursorOffset = targetEditor.getCursor();

				// If the caret is outside every linked position, Enter is left to the default
				// handling.
				if (!linkedModel.anyPositionContains(cursorOffset)) {
					return null;
				}

				if (targetEditor.isDirty()) {
					targetEditor.doSave(null);
				}

				// Activate editor where trigger is located
				DVTUiUtils.getActivePage().activate(triggerEditor);
				int exitPosition = -1;

				int configOffset = configuration.getOffset();
				String partitioning = configuration.getPartitioning();

				if (configuration.isSearch()) {
					// The ')' case finds a '(' from the configured offset, then asks for its
					// matching right bracket to get the exit offset.
					if (configuration.getCharacter() == CLOSING_BRACKET) {
						int openingBracketOffset = DVTDocumentUtils.getCharOffset(OPENING_BRACKET, configOffset, true,
								1000, document, partitioning);
						exitPosition = DVTDocumentUtils.getMatchingRightBracketOffset(openingBracketOffset, targetEditor,
								document);
					} else if (configuration.getCharacter() == SEMI_COLON) {
						// The +1 puts the caret just past the semicolon. For example, a ';' found
						// at offset 40 gives an exit position of 41.
						exitPosition = DVTDocumentUtils.getCharOffset(configuration.getCharacter(), configOffset, true,
								1000, document, partitioning) + 1;
					}
				} else {
					if (configuration.isReturnToLine()) {
						// A line index that is out of range makes this throw BadLocationException,
						// which is caught and logged below.
						exitPosition = document.getLineOffset(configuration.getLine());
					} else if (configuration.isReturnToOffset()) {
						exitPosition = configOffset;
					}
				}
				// A value of -1 means no mode picked a position, so the caret is not moved.
				if (exitPosition != -1) {
					triggerEditor.selectAndReveal(exitPosition, 0);
				}

				return null;
			}

		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;

	}
}
