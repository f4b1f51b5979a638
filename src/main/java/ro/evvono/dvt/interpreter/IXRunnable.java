/*
 * Runnable subtype that adds no members of its own.
 */
package ro.evvono.dvt.interpreter;

public interface IXRunnable extends Runnable {

}
