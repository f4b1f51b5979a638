package ro.evvono.dvt.elaboration.core;

/** Contains phases of design elaboration model build for a config. */
public enum ELBuildPhase {
	/**
	 * Default value before any elaboration phase of the config build has started.
	 */
	NONE,
	ELABORATION_MAIN,
	ELABORATION_SANITIZE,
	POST_ELABORATION
}
