/*
 * Tells observers which of the four hierarchy names a notification concerns.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public enum TestHierarchyCurrentStateNameTypes {
	TOPSUITE, SUBSUITE, TESTCLASS, TESTMETHOD;
}
