/*
 * Command handler that, once the AIManager future completes, asks the host core to edit the
 * code-completion blueprint; execute returns null immediately.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ai.AIManager;

public class EditCodeCompletionBlueprintHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) {
		AIManager.getInstance().thenAccept(aiManager -> {
			aiManager.getHost().getCore().editCodeCompletionBlueprint();
		});
		return null;
	}
}
