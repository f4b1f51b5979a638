/*
 * Maps string keys to StringBuilders, which get creates lazily on first request.
 */
package ro.evvono.dvt.cli;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StringBuilderMap {

	private Map<String, StringBuilder> fMap = new HashMap<>();

	public StringBuilder get(String key) {
		StringBuilder result = fMap.get(key);
		if (result != null) {
			return result;
		}
		// On a miss the new builder is stored, so repeated calls with one key share and extend the
		// same instance.
		result = new StringBuilder();
		fMap.put(key, result);
		return result;

	}

	public boolean contains(String build) {
		return fMap.containsKey(build);
	}

	public Set<String> keySet() {
		return fMap.keySet();
	}

}
