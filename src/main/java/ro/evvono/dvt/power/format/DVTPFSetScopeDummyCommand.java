/*
 * Queued command that resolves a scope name against the top design and the model's current scope,
 * then pushes the result as the new scope.
 */
package ro.evvono.dvt.power.format;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;

public class DVTPFSetScopeDummyCommand extends DVTPFDummyCommand {
	String scopeName;
		
	 public DVTPFSetScopeDummyCommand(String scopeName,DVTPFModel pfModel) {
		super("set_scope_dummy",pfModel);
		this.scopeName = scopeName;
	}

	@Override
	public void executeCommand() {
		if(pfModel == null){
			return;
		}
		
		IRfDesignElement top = pfModel.getTopDesign();
		ElementPath currScope = pfModel.getScope();
		String hierarchySeparator = pfModel.getHierarchySeparator();
		// Without a top design, current scope or separator, the scope stack is left unchanged.
		if(top == null || currScope == null || hierarchySeparator == null){
			return;
		}

		// Rebuilds the current scope from its string form, so resolution works on its own path
		// object rather than the model's.
		ElementPath scopeCopy = ElementPath.from(currScope.toString(hierarchySeparator), hierarchySeparator);
		
		ElementPath newScope = DVTPFUtils.resolveScopeString(scopeName,top,scopeCopy,pfModel);
		pfModel.addScope(newScope);
	}
}
