package ro.evvono.dvt.buildconfig;

/**
 * Ids of the semantic checks that +dvt_disable_checks can turn off.
 */
public enum CheckIdKind {
	ELABORATION_WIDTH_MISMATCH,
	REDUNDANT_OTHERS_CHOICE;
}
