package ro.evvono.dvt.test;

import java.util.Collections;
import java.util.Set;

@ProductSafe
public enum TestEnvironmentVarNames {
	// @formatter:off
		//used in tests to mark that the test is performed such that the system
		//receives the errors.
	waitingForErrors(true),

	//used in tests access preferences to clean them after each test
	cleaningPrefAfterEachTest(false),

	//used in tests to start the memory monitor.
	usingMemoryMonitorInTests(false),

	//used in tests to immediately execute laziness of nodes. 
	computingLazyTreeNodesFullSize(false),

	//use in tests to compute only needed nodes, as set by the number hereunder.
	computingLazyTreeNodesFixedSize(false),

	//Default project build used in tests will be limited to the project source files.
	buildingOnlyWithAutoconfig(false),
    
	//when set, tests use the maximum int value as the number of semantic issues allowed per file.
	usingMaxIntSemanticIssuesPerFile(false),
    
    //normally tests should not use timeouts; because it depends on the test machine.
	//but if a timeout occurs, this should not prevent the test from completing (otherwise many tests will fail).
    ignoringTimeouts(true),
    
    // no projects are copied in workspace.
    projectCopyMechanismDisabled(false),
    
    //the number of nodes computed when computingLazyTreeNodesFixedSize is set.
    lazyTreeNodesFixedSize(22),

    // See {@link TestEnvironmentVariables}.
    exploratoryWaivers(Collections.emptySet(), Set.class),
    
    // It is true when test is run as performance test.
    performanceTest(false),
    
    // It is enabled when test checks that a problem stores in EInfo "elaborationContext" 
    computeElaborationContextForProblems(false),
    
    //Source parse is tested in parallel (one file per thread)
    parallelParseTesting(false),
    
  //In tests commands are run asynchronously.
    // The value true makes the command run synchronously. 
    jobsSyncCloseFile(false),
    /**
     * Each of these flags independently makes its kind of command run synchronously when true.
     */
    jobsSyncOpenFile(false),
    jobsSyncWriteToFile(false),
    jobsSyncFullBuild(false),
    jobsSyncProjectActions(false),
    jobsSyncSetCursor(false),
    jobsSyncRunLaunchConfig(false);
	// @formatter:on

	public final Object defaultValue;
	public final Class<?> acceptedType;

	/**
	 * The two-argument form is needed when the default's runtime class is narrower than the
	 * accepted values, as with exploratoryWaivers, whose empty set would otherwise restrict values
	 * to that one implementation class.
	 */
	private TestEnvironmentVarNames(Object defaultValue, Class<?> acceptedType) {
		this.acceptedType = acceptedType;
		this.defaultValue = defaultValue;
	}

	/**
	 * The accepted type is the default's runtime class, so a Boolean default accepts only Boolean
	 * values and 22 accepts only Integer values; a null default throws here.
	 */
	private TestEnvironmentVarNames(Object defaultValue) {
		this(defaultValue, defaultValue.getClass());
	}

	/**
	 * A null value is always accepted, whatever the accepted type; any other value must be an
	 * instance of the accepted type or an IllegalArgumentException is thrown.
	 */
	public void checkIfValueIsAccepted(Object newValue) {
		if (newValue != null) {
			if (!acceptedType.isInstance(newValue)) {
				throw new IllegalArgumentException(
						"Value " + newValue + " of type " + newValue.getClass() + " is not a subtype of " + acceptedType);
			}
		}
	}
}
