package ro.evvono.dvt.ui.custompragma;

import java.io.Serializable;

/**
 * This class represents a usage of a pragma in a file
 * 
 */
public class CustomPragmaUsage implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Kind {
		START, END
	};

	private Kind kind;
	private int line;
	private CustomPragma pragma;
	private boolean valid;
	private boolean isInsideEncrypted;

	/**
	 * Constructor
	 * 
	 * @param kind
	 *            <code>Kind</code> kind
	 * @param line
	 *            <code>int</code> line
	 * @param pragma
	 *            <code>CustomPragma</code> pragma
	 * @param isInsideEncrypted
	 *            <code>boolean</code> is inside encryption
	 */
	public CustomPragmaUsage(Kind kind, int line, CustomPragma pragma, boolean isInsideEncrypted) {
		this.kind = kind;
		this.line = line;
		this.pragma = pragma;
		// Every usage starts invalid and becomes valid only through setValid.
		valid = false;
		this.isInsideEncrypted = isInsideEncrypted;
	}

	/**
	 * @return <code>Kind</code> kind
	 */
	public Kind getKind() {
		return kind;
	}

	/**
	 * @return <code>int</code> line
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @return <code>String</code> pragma name
	 */
	public String getPragmaName() {
		if (pragma == null)
			return "";

		return pragma.getName();
	}

	/**
	 * @return <code>CustomPragma</code> pragma object
	 */
	public CustomPragma getPragma() {
		return pragma;
	}

	/**
	 * Mark this usage as valid.
	 */
	public void setValid() {
		valid = true;
	}

	/**
	 * @return <code>boolean</code> true if this usage is valid
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @return <code>boolean</code> is inside encryption
	 */
	public boolean isInsideEncrypted() {
		return isInsideEncrypted;
	}

}
