package ro.evvono.dvt.test;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Changes an environment variable of the running process as {@link System#getenv(String)} sees
 * it, for tests of code that reads its switches from the environment. The map behind
 * System.getenv() is read only, so it is reached by reflection; on Java 9 and later this needs
 * <code>--add-opens java.base/java.util=ALL-UNNAMED</code>.
 */
@ForTestingOrDebuggingOnly
public final class DVTEnvChanger {

	private DVTEnvChanger() {
	}

	/**
	 * Sets the variable; a <code>null</code> value removes it.
	 */
	@SuppressWarnings("unchecked")
	public static void setenv(String name, String value) {
		Map<String, String> environment = System.getenv();
		try {
			// System.getenv() returns an unmodifiable wrapper whose field m holds the wrapped map.
			// Writes to that map show through the wrapper.
			Field field = environment.getClass().getDeclaredField("m");
			field.setAccessible(true);
			Map<String, String> writable = (Map<String, String>) field.get(environment);
			if (value == null) {
				writable.remove(name);
			} else {
				writable.put(name, value);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Any failure, including the module system refusing access, is rethrown unchecked and
			// names the variable.
			throw new IllegalStateException("Cannot change the environment variable " + name, e);
		}
	}
}
