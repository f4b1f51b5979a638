/*
 * Records one parsed file's path, its raw line count and a time, and derives a speed in lines per
 * unit of time. Equality and hashing use only the path and the line count, so time and speed play
 * no part in them.
 */
package ro.evvono.dvt.builders;

import ro.evvono.dvt.model.reflection.ParserPath;

public class TopStatsFileInfo {

	private ParserPath parserPath;

	private int nofRawLines;

	private long time;

	/**
	 * Stays at -1 when time is zero or negative, marking that no speed was computed.
	 */
	private float compilationSpeed = -1;

	public TopStatsFileInfo(ParserPath parserPath, int nofRawLines, long time) {
		super();
		this.parserPath = parserPath;
		this.nofRawLines = nofRawLines;
		this.time = time;

		if (time > 0) {
			// The float cast avoids integer division: 1200 lines over a time of 400 gives 3.0.
			this.compilationSpeed = ((float) nofRawLines) / (time);
		}
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public int getNofRawLines() {
		return nofRawLines;
	}

	public long getTime() {
		return time;
	}

	public float getCompilationSpeed() {
		return compilationSpeed;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, keeping hashCode consistent with
		// equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + nofRawLines;
		result = prime * result + ((parserPath == null) ? 0 : parserPath.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TopStatsFileInfo other = (TopStatsFileInfo) obj;
		if (nofRawLines != other.nofRawLines) {
			return false;
		}
		if (parserPath == null) {
			if (other.parserPath != null) {
				return false;
			}
		} else if (!parserPath.equals(other.parserPath)) {
			return false;
		}
		return true;
	}

}
