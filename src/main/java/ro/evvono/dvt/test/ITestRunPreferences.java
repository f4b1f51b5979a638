/*
 * Exposes read-only test-run settings as nine boolean getters, one int size and a set of waiver
 * strings, with no setters or default values declared here.
 */
package ro.evvono.dvt.test;

import java.util.Set;

/**
 * Interface for accessing preference values, usable in tests. 
 */
@ForTestingOrDebuggingOnly
public interface ITestRunPreferences {

	public boolean isWaitingForErrors();
	
	public boolean getCleaningPrefAfterEachTest();
	
	public boolean getUsingMemoryMonitorInTests();
	
	public boolean isComputingLazyTreeNodesFixedSize();
	
	public boolean isComputingLazyTreeNodesFullSize();
	
	public boolean isBuildingOnlyWithAutoconfig();
	
	public boolean isUsingMaxIntSemanticIssuesPerFile();
	
	public int getLazyTreeNodesFixedSize();
	
	public boolean isIgnoringTimeouts();
	
	/**
	 * Being a Set, the result holds each waiver string at most once.
	 */
	public Set<String> getExploratoryWaivers();
	
	public boolean isProjectCopyMechanismDisabled();
	
}
