/*
 * Command handler that, once the AIManager future completes, asks the host core to edit the
 * predefined blueprint; execute returns null without waiting.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ai.AIManager;

public class EditPredefefinedBlueprintHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) {
		AIManager.getInstance().thenAccept(aiManager -> {
			aiManager.getHost().getCore().editPredefinedBlueprint();
		});
		return null;
	}
}
