package ro.evvono.dvt.utils;

import ro.evvono.dvt.startup.core.DVTLogger;

/** 
* This is a Runnable implementation that takes care of the exceptions thrown in the {@link Runnable#run()} method
* by logging them. Use this {@link Runnable} implementation instead of {@link Runnable}
* when you're dealing with stuff that knows how to throw exceptions. 
*/
public abstract class SafeRunnable implements Runnable {
	
	/**
	 * Override this method with the logic you need to have in the run. Anything it throws is logged.
	 */
	abstract public void safeRun() throws Throwable;

	/**
	 * Runs {@link #safeRun()} and logs any thrown exception.
	 */
    @Override
    public void run() {
    	try {
			safeRun();
		} catch (Throwable e) {
			// Catching Throwable also logs Errors, so nothing thrown from safeRun ever propagates
			// out of run.
			DVTLogger.INSTANCE.logError(e);
		}
    }

}
