/*
 * Built from a liberty model name and port map; keeps neither.
 */
package ro.evvono.dvt.power.format;

import java.util.Map;

public class DVTPFLibModelInfo {

	public DVTPFLibModelInfo(String libModelName,
			Map<String, String> mappedPorts) {
	}

}
