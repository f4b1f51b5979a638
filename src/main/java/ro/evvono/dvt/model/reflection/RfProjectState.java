/*
 * States of a reflection project; changeBuildConfig sets NEW before it restores, then tests for
 * NOT_RESTORED.
 */
package ro.evvono.dvt.model.reflection;

public enum RfProjectState {

	NEW,
	PRE_RESTORED,
	RESTORED,
	NOT_RESTORED,
	BUILT,
	CLEANED,
	BC_FAILED
	
}
