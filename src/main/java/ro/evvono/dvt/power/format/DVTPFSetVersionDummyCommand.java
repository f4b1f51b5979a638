package ro.evvono.dvt.power.format;

public class DVTPFSetVersionDummyCommand extends DVTPFDummyCommand {

	private DVTPFModel.UPFVersionType newVersion;

	public DVTPFSetVersionDummyCommand(DVTPFModel.UPFVersionType newVersion,DVTPFModel pfModel) {
		super("set_version_dummy",pfModel);
		this.newVersion = newVersion;
	}

	/**
	 * Changes the current UPF version in the pf model.
	 * The version is set only if the current version is v1_0, v2_0 or v2_1.
	 */
	@Override
	public void executeCommand() {
		
		if(pfModel == null){
			return;
		}
		
		// Any other current version, including null, leaves the version unchanged.
		DVTPFModel.UPFVersionType currVersion = pfModel.getUPFVersion();
		
		if(currVersion == DVTPFModel.UPFVersionType.v1_0 || 
		currVersion == DVTPFModel.UPFVersionType.v2_0 ||
		currVersion == DVTPFModel.UPFVersionType.v2_1){
			pfModel.setUpfVersion(newVersion);
		}
	}
}
