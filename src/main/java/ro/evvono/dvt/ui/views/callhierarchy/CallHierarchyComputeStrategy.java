/*
 * Two values that the call hierarchy input configurator carries to choose how the hierarchy is
 * computed.
 */
package ro.evvono.dvt.ui.views.callhierarchy;

public enum CallHierarchyComputeStrategy {
	CALLER,
	CALLEE 
}
