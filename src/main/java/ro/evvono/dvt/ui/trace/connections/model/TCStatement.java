package ro.evvono.dvt.ui.trace.connections.model;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Reflects a statement of a specific type from the code that represents a connection between to TCPathPoint instances
 *
 *
 */
public class TCStatement {

	public final TCStatementKind kind;

	public final GoToInfo goToInfo;

	private final GoToInfo detailedGoToInfo;

	public final IHidOperator cacheImplicitPortConnection;

	/**
	 * Kinds of statements that can exist at connection points
	 *
	 *
	 */
	public enum TCStatementKind {
		PORT_CONNECTION, ASSIGN, ALIAS, PORT_EXPRESSION, 
		CONCURRENT_ALWAYS_BLOCK, SEQUENTIAL_ALWAYS_BLOCK, WRITER, READER
	}

	public static TCStatement of(TCStatementKind kind, GoToInfo goToInfo) {
		return new TCStatement(kind, goToInfo, null, null);
	}

	public static TCStatement of(TCStatementKind kind, GoToInfo goToInfo, IHidOperator cachePortConnection) {
		// Only this factory rejects a null kind or goToInfo and returns null; the others build a
		// statement whatever they are given.
		if (kind == null || goToInfo == null) {
			return null;
		}

		return new TCStatement(kind, goToInfo, cachePortConnection, null);
	}

	public static TCStatement of(TCStatementKind kind) {
		return new TCStatement(kind, null, null, null);
	}

	public static TCStatement of(TCStatementKind kind, GoToInfo goToInfo, GoToInfo detailedGoToInfo) {
		return new TCStatement(kind, goToInfo, null, detailedGoToInfo);
	}

	private TCStatement(TCStatementKind kind, GoToInfo goToInfo, IHidOperator cachePortConnection,
			GoToInfo detailedGoToInfo) {
		this.kind = kind;
		this.goToInfo = goToInfo;
		this.cacheImplicitPortConnection = cachePortConnection;
		this.detailedGoToInfo = detailedGoToInfo;
	}

	public String getFilePath() {
		if (goToInfo == null) {
			// Statements without navigation info report this placeholder path and -1 positions, so
			// such statements with the same kind compare equal.
			return "[dummy]";
		}

		return goToInfo.filePath;
	}

	public int getOffset() {
		if (goToInfo == null) {
			return -1;
		}

		return goToInfo.offset;
	}

	public int getVirtualOffset() {
		if (goToInfo == null) {
			return -1;
		}

		return goToInfo.virtualOffset;
	}

	public int getLine() {
		if (goToInfo == null) {
			return -1;
		}

		return goToInfo.line;
	}

	public String getText() {
		if (goToInfo == null) {
			return "";
		}

		return goToInfo.text;
	}

	/**
	 * Returns the goToInfo that can be used to navigate to the location of this statement presumed that the navigation
	 * information provided by this statement is coarse and there exists one with more details.
	 *
	 * @return
	 *         <ol>
	 *         <li>the more detailed GoToInfo if it exists
	 *         <li>otherwise returns the regular goToInfo
	 *         </ol>
	 */
	public GoToInfo getNavigationGoToInfo() {
		// Navigation prefers the finer location, but equality and hashing use only the coarse
		// goToInfo.
		return (detailedGoToInfo != null) ? detailedGoToInfo : goToInfo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		// Identity is kind plus offset, virtual offset, line and file path; detailed info and the
		// cached operator are ignored.
		result = prime * result + getOffset();
		result = prime * result + getVirtualOffset();
		result = prime * result + getLine();
		result = prime * result + ((getFilePath() == null) ? 0 : getFilePath().hashCode());
		return result;
	}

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
		TCStatement other = (TCStatement) obj;
		if (kind != other.kind) {
			return false;
		}
		if (getOffset() != other.getOffset()) {
			return false;
		}
		if (getVirtualOffset() != other.getVirtualOffset()) {
			return false;
		}
		if (getLine() != other.getLine()) {
			return false;
		}
		// A null file path from a non-null goToInfo would throw here, though hashCode tolerates
		// it.
		if (!getFilePath().equals(other.getFilePath())) {
			return false;
		}
		return true;
	}

	public String toString() {
		return new StringBuilder("(").append(getOffset()).append(", ").append(getVirtualOffset()).append(", ")
				.append(getLine()).append(", ").append(getFilePath()).append(", ").append(kind).append(")").toString();
	}
}
