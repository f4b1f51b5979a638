package ro.evvono.dvt.buildconfig;

/**
 * Values of the hidden +dvt_debug_memory_consumption directive: which memory consumers are traced.
 */
public enum MemoryConsumptionDebugKind {
	TAGS,
	COMMENTS,
	WARNINGS;
}
