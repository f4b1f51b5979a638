package ro.evvono.dvt.power.format;

import ro.evvono.dvt.tcl.model.IDVTTclExecCommand;

/**
 * Common super class for power format commands that hold a name and a
 * reference to the power format model.
 */
public abstract class DVTPFDummyCommand implements IDVTTclExecCommand {
	
	/**
	 * Command name, fixed at construction and exposed through getName.
	 */
	protected String name;
	/**
	 * Model the command belongs to; subclasses use it to act on the power format model.
	 */
	protected DVTPFModel pfModel;
	
	public DVTPFDummyCommand(String name, DVTPFModel pfModel){
		this.name = name;
		this.pfModel = pfModel;
	}
	
	public String getName() {
		return name;
	}
	
	public DVTPFModel getPfModel() {
		return pfModel;
	}

}
