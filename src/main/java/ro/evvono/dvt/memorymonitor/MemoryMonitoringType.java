/*
 * Names the kinds of activity whose memory use is monitored.
 */
package ro.evvono.dvt.memorymonitor;

public enum MemoryMonitoringType {
	BUILD,
	LINT,
	GEN_DOC_GUI,
	GEN_DOC_BATCH,
	RUNTIME_ELAB, 
	XSIM
}
