package ro.evvono.dvt.model.reflection;

/**
 * One name of a hierarchical name (a signal or method name) with the line and offset where it is
 * written.
 */
public class DataTypeChunk {

	private final String name;

	private final int line;

	private final int offset;

	public DataTypeChunk(String name, int line, int offset) {
		this.name = name;
		this.line = line;
		this.offset = offset;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}

	public int getOffset() {
		return offset;
	}

	@Override
	public String toString() {
		// Only the name, so a list of chunks prints as its names, e.g. [top, sig].
		return name;
	}
}
