/*
 * Serializable pair of a build file path and a line number in that file, fixed in the constructor
 * and read back through getters.
 */
package ro.evvono.dvt.utils;

import java.io.Serializable;

public class BuildFilePathLine implements Serializable {
	private static final long serialVersionUID = 17117l;

	private String buildFilePath;
	private int buildFileLine;

	public BuildFilePathLine(String buildFilePath, int lineNumber) {
		this.buildFilePath = buildFilePath;
		this.buildFileLine = lineNumber;
	}

	public String getPath() {
		return buildFilePath;
	}

	public int getBuildFileLine() {
		return buildFileLine;
	}
}
