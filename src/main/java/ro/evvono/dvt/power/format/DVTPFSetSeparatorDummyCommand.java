/*
 * Queued command that changes the model's hierarchy separator when run; later scope commands read
 * it to build and parse paths. Without a model it does nothing.
 */
package ro.evvono.dvt.power.format;

/**
 * Dummy command that just sets the new hierarchy separator specified.
 */
public class DVTPFSetSeparatorDummyCommand extends DVTPFDummyCommand {

	private String hierarchySeparator;

	public DVTPFSetSeparatorDummyCommand(String separator, DVTPFModel pfModel) {
		super("set_separator_dummy",pfModel);
		hierarchySeparator = separator;
	}

	@Override
	public void executeCommand() {
		DVTPFModel pfModel = getPfModel();
		if(pfModel == null){
			return;
		}
		
		pfModel.setHierarchySeparator(hierarchySeparator);
	}
}
