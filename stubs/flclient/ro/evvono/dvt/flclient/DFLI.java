// Stand-in for the licence client: its licence server cannot be had, so every check and checkout is refused.
package ro.evvono.dvt.flclient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The licence client as the plug-in calls it. No licence source is available to this build, so the
 * licence counts as not set, every feature check and checkout answers "not granted", every feature
 * state is LICENSE_NOT_SET, and the log says why.
 */
public enum DFLI {

	I;

	/** The state reported for every feature asked for. */
	private static final String REFUSED_STATE = "LICENSE_NOT_SET"; //$NON-NLS-1$

	private static final String REASON = "no license server or license file is available to this license client stand-in"; //$NON-NLS-1$

	private final StringBuilder log = new StringBuilder();

	private final Map<String, String> states = new TreeMap<>();

	private final List<Consumer<Object>> stateListeners = new CopyOnWriteArrayList<>();

	private final List<Consumer<String>> logListeners = new CopyOnWriteArrayList<>();

	private volatile boolean trace;

	DFLI() {
		log("License client started: license not set (" + REASON + ")."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return whether a licence source is set: never
	 */
	public boolean v() {
		return false;
	}

	/**
	 * @return the state of each feature asked for so far, by feature name
	 */
	public synchronized Map<String, String> o() {
		return new TreeMap<>(states);
	}

	/**
	 * Registers a listener of feature state changes; each change is a String array holding the
	 * feature, the previous state and the new state.
	 */
	public void p(Consumer<Object> listener) {
		stateListeners.add(listener);
	}

	/**
	 * Checks a feature out: refused.
	 */
	public boolean c(String feature) {
		refuse(feature);
		return false;
	}

	/**
	 * Starts a checkout of the features; the returned status never turns to granted.
	 */
	public Supplier<Boolean> b(List<String> features) {
		for (String feature : features) {
			refuse(feature);
		}
		return () -> Boolean.FALSE;
	}

	/**
	 * @return whether the feature is checked out: never
	 */
	public boolean e(String feature) {
		return false;
	}

	/**
	 * Releases a feature; nothing is held, so only the trace log notes it.
	 */
	public void a(String feature) {
		if (trace) {
			log("Release of '" + feature + "': nothing was checked out."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * User activity; it keeps no checkout alive since none exists.
	 */
	public void x() {
	}

	/**
	 * Sets the trace level of the log.
	 */
	public void k(boolean traceOn) {
		trace = traceOn;
		log("Log level: " + (traceOn ? "TRACE" : "INFO")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the log text so far
	 */
	public synchronized String l() {
		return log.toString();
	}

	/**
	 * Adds a listener that receives each new log line.
	 */
	public void m(Consumer<String> listener) {
		logListeners.add(listener);
	}

	/**
	 * Removes a log listener.
	 */
	public void n(Consumer<String> listener) {
		logListeners.remove(listener);
	}

	private void refuse(String feature) {
		String previous;
		synchronized (this) {
			previous = states.put(feature, REFUSED_STATE);
		}
		if (previous == null) {
			String[] change = { feature, "INITIAL", REFUSED_STATE }; //$NON-NLS-1$
			for (Consumer<Object> listener : stateListeners) {
				listener.accept(change);
			}
		}
		if (previous == null || trace) {
			log("Checkout of '" + feature + "' refused: " + REASON + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (previous == null) {
			DVTLogger.INSTANCE.logInfo("License check for feature '" + feature + "' refused: " + REASON + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void log(String message) {
		String line = new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + message + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		synchronized (this) {
			log.append(line);
		}
		for (Consumer<String> listener : logListeners) {
			listener.accept(line);
		}
	}
}
