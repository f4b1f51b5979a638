/*
 * Registers and removes observers of changes to the current test hierarchy names.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public interface ITestHierarchyCurrentStateObservable {

  void subscribe(ITestHierarchyCurrentStateObserver observer);

  void unsubscribe(ITestHierarchyCurrentStateObserver observer);
}
