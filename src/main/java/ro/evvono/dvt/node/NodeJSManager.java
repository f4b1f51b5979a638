/*
 * Singleton registry of Node.js runner threads keyed by configuration identifier, used to start a
 * runtime and to reach its log file.
 */
package ro.evvono.dvt.node;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public enum NodeJSManager {

	INSTANCE;

	private Map<String, NodeJSThread> runtimesMap = new HashMap<>();

	public void start(NodeJSConfiguration config) {

		NodeJSThread nodeJSThread = this.runtimesMap.get(config.getId());

		// A dead thread is replaced; a live one makes this call do nothing.
		if (nodeJSThread == null || !nodeJSThread.isAlive()) {
			nodeJSThread = new NodeJSThread(config);

			this.runtimesMap.put(config.getId(), nodeJSThread);

			nodeJSThread.start();
		}
	}

	public File getAndFlushLogFile(String runtimeId) {
		NodeJSThread nodeJSThread = this.runtimesMap.get(runtimeId);

		if (nodeJSThread == null) {
			return null;
		}

		return nodeJSThread.getAndFlushLogFile();
	}

}
