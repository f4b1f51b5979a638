/*
 * Callbacks for when a typed test hierarchy name is set or reset; both do nothing by default.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public interface ITestHierarchyCurrentStateObserver {
  
  default void onNameSet(TestHierarchyCurrentStateNameTypes type, String oldName, String newName) {
    // do nothing
  }
  
  default void onNameReset(TestHierarchyCurrentStateNameTypes type, String oldName) {
    // do nothing
  }
}
