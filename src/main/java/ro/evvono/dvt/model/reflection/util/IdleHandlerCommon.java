/*
 * Holds the static listener set shared by all handler subclasses; adding a duplicate or removing
 * an absent listener changes nothing, and errors are logged rather than thrown.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class IdleHandlerCommon {
	
	/**
	 * Iterated directly during idle and shutdown notification, in no fixed order.
	 */
	protected static Set<IIdleListener> fIdleListeners = new HashSet<IIdleListener>();
	
	
	public static void addIdleListener(IIdleListener listener) {
		try {
			fIdleListeners.add(listener);
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	
	public static void removeIdleListener(IIdleListener listener) {
		try {
			fIdleListeners.remove(listener);
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
