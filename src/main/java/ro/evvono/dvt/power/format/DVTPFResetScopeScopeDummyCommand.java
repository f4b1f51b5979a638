package ro.evvono.dvt.power.format;

/** DVT dummy command used to mark the points where set_scope in power file was called without arguments or
 * where it could not be resolved */
public class DVTPFResetScopeScopeDummyCommand extends DVTPFDummyCommand {

	public DVTPFResetScopeScopeDummyCommand(DVTPFModel pfModel) {
		super("set_scope_dummy", pfModel);
	}

	/**
	 * Pairs with a set_scope that could not be resolved, so popping here keeps the scope stack
	 * balanced.
	 */
	@Override
	public void executeCommand() {
		if (this.pfModel==null)
			return;
		
		// leave the scope entered by the matching set_scope
		this.pfModel.popScope();
	}

}
