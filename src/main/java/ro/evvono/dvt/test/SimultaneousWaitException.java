/*
 * Unchecked exception that carries only a caller-supplied message, without cause.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public class SimultaneousWaitException extends RuntimeException {

  public SimultaneousWaitException(String message) {
    super(message);
  }

}
