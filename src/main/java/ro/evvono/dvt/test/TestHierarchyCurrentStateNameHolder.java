/*
 * Tracks the names of the currently running top suite, sub-suite, test class and test method in
 * one shared instance, and notifies subscribed observers whenever a name is set or reset. Each
 * setter passes the old and new value to every observer before storing the new one. Each reset
 * passes the current value and then restores UNKNOWN. Setting the class name also derives a simple
 * name, and setting a method name containing "[" records its parametrized suffix.
 */
package ro.evvono.dvt.test;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

@ForTestingOrDebuggingOnly
public class TestHierarchyCurrentStateNameHolder implements ITestHierarchyCurrentStateObservable {

	@ProductSafe
	public static final TestHierarchyCurrentStateNameHolder INSTANCE = new TestHierarchyCurrentStateNameHolder();

	public static final String UNKNOWN = "Unknown";
	private String topSuiteName = UNKNOWN;
	private String suiteName = UNKNOWN;
	private String testClassName = UNKNOWN;
	private String testMethodName = UNKNOWN;
	/**
	 * Empty until a method name containing "[" is set; emptied again only by resetTestMethodName.
	 */
	private Optional<String> parametrizedName = Optional.empty();
	/**
	 * Holds the last dot-separated segment of the class name, computed in setTestClassName.
	 */
	private String testSimpleName = UNKNOWN;

	/**
	 * A HashSet, so subscribing the same observer twice registers it once, and notification order
	 * is unspecified.
	 */
	private final Set<ITestHierarchyCurrentStateObserver> testHierarchyCurrentStateObservers = new HashSet<>();

	/**
	 * Private, so INSTANCE is the only holder.
	 */
	private TestHierarchyCurrentStateNameHolder() {

	}

	public String getTopSuiteName() {
		return topSuiteName;
	}

	public void setTopSuiteName(String topSuiteName) {
		// Observers run before the field changes, so they see the previous name as the old value,
		// and the getter still returns it inside the callback.
		testHierarchyCurrentStateObservers.forEach(observer -> observer.onNameSet(TestHierarchyCurrentStateNameTypes.TOPSUITE,
				this.topSuiteName, topSuiteName));
		this.topSuiteName = topSuiteName;
	}

	public void resetTopSuiteName() {
		testHierarchyCurrentStateObservers.forEach(observer -> observer.onNameReset(TestHierarchyCurrentStateNameTypes.TOPSUITE,
				topSuiteName));
		topSuiteName = UNKNOWN;
	}

	public String getSuiteName() {
		return suiteName;
	}

	public void setSuiteName(String suiteName) {
		testHierarchyCurrentStateObservers.forEach(observer -> observer.onNameSet(TestHierarchyCurrentStateNameTypes.SUBSUITE,
				this.suiteName, suiteName));
		this.suiteName = suiteName;
	}

	public void resetSuiteName() {
		testHierarchyCurrentStateObservers.forEach(observer -> observer.onNameReset(TestHierarchyCurrentStateNameTypes.SUBSUITE,
				suiteName));
		suiteName = UNKNOWN;
	}

	public @ProductSafe String getTestClassName() {
		return testClassName;
	}

	public void setTestClassName(String testClassName) {
		testHierarchyCurrentStateObservers.forEach(observer -> observer.onNameSet(TestHierarchyCurrentStateNameTypes.TESTCLASS,
				this.testClassName, testClassName));
		this.testClassName = testClassName;

		// For "pkg.sub.FooTest", split gives three segments and "FooTest" is kept. A name made
		// only of dots gives zero segments and leaves the previous simple name.
		String[] testClassNameSegments = this.testClassName.split("\\.");
		if (testClassNameSegments.length > 0) {
			this.testSimpleName = testClassNameSegments[testClassNameSegments.length - 1];
		}
	}

	public void resetTestClassName() {
		testHierarchyCurrentStateObservers.forEach(observer -> observer.onNameReset(TestHierarchyCurrentStateNameTypes.TESTCLASS,
				testClassName));
		testClassName = UNKNOWN;
	}

	public String getTestMethodName() {
		return testMethodName;
	}

	public void setTestMethodName(String testMethodName) {
		testHierarchyCurrentStateObservers.forEach(observer -> observer.onNameSet(TestHierarchyCurrentStateNameTypes.TESTMETHOD,
				this.testMethodName, testMethodName));
		this.testMethodName = testMethodName;

		//check if the test is parametrized and store the variating fields.
		if (testMethodName.contains("[")) {
			// For "testAdd[1: 2+3]" the stored suffix is "[1: 2+3]", from the first "[" to the
			// end.
			parametrizedName = Optional.of(testMethodName.substring(testMethodName.indexOf("[")));
		}
	}

	public Optional<String> getParametrizedName() {
		return parametrizedName;
	}

	public void resetTestMethodName() {
		testHierarchyCurrentStateObservers.forEach(observer -> observer.onNameReset(TestHierarchyCurrentStateNameTypes.TESTMETHOD,
				testMethodName));
		testMethodName = UNKNOWN;
		parametrizedName = Optional.empty();
	}

	public String getTestDisplayName() {
		// For class "pkg.FooTest" and method "testAdd", this gives "pkg.FooTest.testAdd".
		return testClassName + "." + testMethodName;
	}

	public String getTestJUnitID() {
		// With the same names, this gives "testAdd(pkg.FooTest)".
		return testMethodName + "(" + testClassName + ")";
	}

	public String getTestSimpleName() {
		return testSimpleName;
	}

	@Override
	public void subscribe(ITestHierarchyCurrentStateObserver stateObserver) {
		// Subscribing or unsubscribing from inside an observer callback changes the set during
		// forEach, and HashSet then throws ConcurrentModificationException.
		testHierarchyCurrentStateObservers.add(stateObserver);
	}

	@Override
	public void unsubscribe(ITestHierarchyCurrentStateObserver stateObserver) {
		testHierarchyCurrentStateObservers.remove(stateObserver);
	}
}
