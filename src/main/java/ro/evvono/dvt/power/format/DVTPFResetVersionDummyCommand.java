/*
 * Queued command that pops the model's UPF version when executed; without a model it does nothing.
 */
package ro.evvono.dvt.power.format;

public class DVTPFResetVersionDummyCommand extends DVTPFDummyCommand {

	public DVTPFResetVersionDummyCommand(DVTPFModel pfModel) {
		super("set_version_dummy", pfModel);
	}

	@Override
	public void executeCommand() {
		if(pfModel == null){
			return;
		}
		pfModel.popUpfVersion();
	}
}
