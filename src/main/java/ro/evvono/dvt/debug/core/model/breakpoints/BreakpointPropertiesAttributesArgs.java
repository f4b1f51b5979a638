/*
 * Lists the breakpoint property options as command-line flags, each long form followed by its
 * short form.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

public enum BreakpointPropertiesAttributesArgs {
	HITCOUNT("--hit-count"),
	HITCOUNT_SHORTHAND("-hc"),
	TRIGGERPOINT("--trigger-point"),
	TRIGGERPOINT_SHORTHAND("-tp"),
	CONDITION_VALUE_CHANGE("--condition-value-change"),
	CONDITION_VALUE_CHANGE_SHORTHAND("-cvc"),
	ACCESS("--access"),
	ACCESS_SHORTHAND("-a"),
	MODIFICATION("--modification"),
	MODIFICATION_SHORTHAND("-m");

	private final String name;       

	private BreakpointPropertiesAttributesArgs(String name){
		this.name = name;
	}

	/**
	 * Returns the flag exactly as declared, for example "-hc" for HITCOUNT_SHORTHAND.
	 */
	public String getName(){
		return this.name;
	}
}
