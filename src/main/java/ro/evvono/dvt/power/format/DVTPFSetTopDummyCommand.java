/*
 * Queued command that sets the model's top design when run; scope commands return early until a
 * top design is set.
 */
package ro.evvono.dvt.power.format;

import ro.evvono.dvt.model.reflection.IRfDesignElement;

public class DVTPFSetTopDummyCommand extends DVTPFDummyCommand {

	private IRfDesignElement topDesign;

	public DVTPFSetTopDummyCommand(IRfDesignElement topDesign,DVTPFModel pfModel) {
		super("set_top_design_dummy",pfModel);
		this.topDesign = topDesign;
	}

	@Override
	public void executeCommand() {
		if(pfModel == null){
			return;
		}
		pfModel.setTopDesign(topDesign);
	}

}
