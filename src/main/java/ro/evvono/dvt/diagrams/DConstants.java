/*
 * Reads diagram tuning settings once, when the class loads. Each setting comes from an environment
 * variable or a JVM system property, and falls back to a default if neither is set or its text
 * won't parse. getAll lists the value of every declared field, sorted by field name.
 */
package ro.evvono.dvt.diagrams;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 *
 * Global constants for diagram generation package
 */
public abstract class DConstants {
	
	/**
	 * Debug flag for diagram generation
	 */
	public static final boolean DEBUG = is("DVT_DIAGRAMS_DEBUG", "ro.evvono.dvt.diagrams.debug", Boolean.class, false);
	
	/**
	 * The default is 30000, or Integer.MAX_VALUE when the JVM runs in debug mode, so pausing in a
	 * debugger does not trip the timeout.
	 */
	public static final long PHASE_TIMEOUT = is("DVT_DIAGRAMS_PHASE_TIMEOUT", "ro.evvono.dvt.diagrams.phaseTimeout", Long.class, DVTLogger.INSTANCE.isJVMDebugMode()? Integer.MAX_VALUE : 30000L);
	/**
	 * Passed to DGenerator's PhaseMonitor as the extra wait, in milliseconds, between flagging a
	 * timeout and forcing a stop.
	 */
	public static final long PHASE_TIMEOUT_GRACE_TIME = is("DVT_DIAGRAMS_PHASE_TIMEOUT_GRACE_TIME", "ro.evvono.dvt.diagrams.phaseTimeoutGraceTime", Long.class, 3000L);
	
	public static final int LAYOUT_PHASE_RETRIES = is("DVT_DIAGRAMS_LAYOUT_PHASE_RETRIES", "ro.evvono.dvt.diagrams.layoutPhaseRetries", Integer.class, 3);
	
	/**
	 * A malformed number such as "abc" throws NumberFormatException, which is swallowed, so the
	 * default stands. Boolean parsing never fails: any text other than "true", in any case, gives
	 * false.
	 */
	private static final <T> T is(String envKey, String propertyKey, Class<T> valueClass, T defaultValue) {
		T resultValue = defaultValue;
		String stringValue = getKeyValue(envKey, propertyKey);
		if (stringValue != null) {
			try {
				if(valueClass == Integer.class) {
					resultValue = (T) new Integer(stringValue);
				}else if(valueClass == Long.class) {
					resultValue = (T) new Long(stringValue);
				}else if(valueClass == Boolean.class) {
					resultValue = (T) new Boolean(stringValue);
				}else {
					resultValue = (T) stringValue;
				}
			} catch (Exception e) {
				//Ignore
			}
		}
		
		return resultValue;
	}
	
	/**
	 * The environment variable wins over the system property; the result is null when neither is
	 * set.
	 */
	private static final String getKeyValue(String envKey, String propertyKey) {
		String result = null;
		result = System.getenv(envKey);
		if(result != null) {
			return result;
		}
		result = System.getProperty(propertyKey);
		if(result != null) {
			return result;
		}
		return result;
	}
	
	public static Map<String, String> getAll(){
		Map<String, String> result = new TreeMap<>();
		// Field.get(null) works because every declared field here is static; a field that fails to
		// read is left out of the map.
		for (Field field : DConstants.class.getDeclaredFields()) {
			try {
				result.put(field.getName(), String.valueOf(field.get(null)));
			}catch (Exception e) {
			}
		}
		return result;
	}
}
