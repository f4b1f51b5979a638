/*
 * Checked exception holding only a message, declared by ObjectionManager.watchForExpected.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public class ObjectionNeverClearedException extends Exception {

  public ObjectionNeverClearedException(String message) {
    super(message);
  }

}
