package ro.evvono.dvt.power.format;

/**
 * Dummy command that saves the current pf file that is being parsed 
 */
public class DVTPFSetCurrentFileDummyCommand extends DVTPFDummyCommand {

	private String currParsedPfFile;

	public DVTPFSetCurrentFileDummyCommand(String currentFile,DVTPFModel pfModel) {
		super("set_current_file_dummy",pfModel);
		currParsedPfFile = currentFile;
	}

	@Override
	public void executeCommand() {
		if(pfModel == null){
			return;
		}
		pfModel.setCurrentParsedPfFile(currParsedPfFile);
	}
}
