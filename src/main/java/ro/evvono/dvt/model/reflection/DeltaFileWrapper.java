package ro.evvono.dvt.model.reflection;

import java.util.Objects;

/**
 * A file of an incremental build delta: its parser path and whether it changed itself or is part of
 * the delta because of a changed file.
 */
public class DeltaFileWrapper {

	private final ParserPath parserPath;

	private final DeltaFileKind kind;

	public DeltaFileWrapper(ParserPath parserPath, DeltaFileKind kind) {
		this.parserPath = parserPath;
		this.kind = kind;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public DeltaFileKind getKind() {
		return kind;
	}

	@Override
	public int hashCode() {
		return Objects.hash(parserPath, kind);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof, unlike a getClass check, lets a subclass instance equal a base instance.
		if (!(obj instanceof DeltaFileWrapper)) {
			return false;
		}
		DeltaFileWrapper other = (DeltaFileWrapper) obj;
		// The kind takes part in equality, so one file can appear in a set once per kind.
		return Objects.equals(parserPath, other.parserPath) && kind == other.kind;
	}

	@Override
	public String toString() {
		return kind + " " + parserPath;
	}
}
