/*
 * Drives the AI chat view. focusChat opens or reveals the view synchronously on the display
 * thread, and the other methods wait on the AIManager future and then call into the host core.
 * showHistory and showConversation also set IS_CONVERSATION_DISPLAYED, whose listeners get the old
 * and new value before the value is stored. showHistory and openNewSession reveal the view first
 * so that the result is visible.
 */
package ro.evvono.dvt.ai;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.model.params.SaveSessionAsBlueprintParams;
import ro.evvono.dvt.ai.model.params.StartNewSessionParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public enum ChatManager {
	INSTANCE;
	
	public void focusChat() {
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				DVTUiUtils.getActivePage().showView("ro.evvono.dvt.ai.eclipse.AIChat");
			} catch (PartInitException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}
	
	public void focusInput() {
		// If the future or this callback fails, the error is logged and swallowed by returning
		// null.
		AIManager.getInstance().thenAccept(aiManager -> {
			aiManager.getHost().getCore().focusInput();
		}).exceptionally(ex -> {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
	}
	
	public void showHistory() {
		INSTANCE.focusChat();
		
		AIManager.getInstance().thenAccept(aiManager -> {
			aiManager.getHost().getCore().browseSessionHistory();
			BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(false);
		}).exceptionally(ex -> {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
	}
	
	public void showConversation() {
		AIManager.getInstance().thenAccept(aiManager -> {
			aiManager.getHost().getCore().showLastChatSession();
			BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(true);
		}).exceptionally(ex -> {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
	}
	
	public void openNewSession() {
		INSTANCE.focusChat();
		AIManager.getInstance().thenAccept(aiManager -> {
			// Unlike the "blueprint" kind used in EditorManager, the "empty" kind is sent without
			// a blueprint name.
			aiManager.getHost().getCore().startNewSession(new StartNewSessionParams("empty"));
		}).exceptionally(ex -> {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
		
	}
	
	public void saveCurrentSessionAsBlueprint() {
		AIManager.getInstance().thenAccept(aiManager -> {
			aiManager.getHost().getCore().saveSessionAsBlueprint(new SaveSessionAsBlueprintParams());
		});
	}
}
